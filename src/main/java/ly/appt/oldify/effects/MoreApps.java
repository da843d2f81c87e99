/*
 * Describes a free tile whose getEffectMode returns the literal 10000 whatever isMale is, with an
 * image drawable and a title read from string resources.
 */
package ly.appt.oldify.effects;

import ly.appt.ZaldatixApplication;
import ly.appt.IAB.PurchasableEffect;
import ly.appt.model.FreeEffectException;
import ly.appt.oldify.R;

public class MoreApps extends PurchasableEffect {
	@Override
	public String getSKU() {
		return "";
	}

	@Override
	public int getImageResource() {
		// Zombify
		return R.drawable.effectify_zombify_136x136_bttn_off;
	}

	@Override
	public boolean isFree() {
		return true;
	}
	
	@Override
	public int getEffectMode(boolean isMale) {
		return 10000;
	}
	
	@Override
	public String getTitle() {
		// Looked up through the application context each time, so the label is localized.
		return ZaldatixApplication.context().getString(R.string.action_more_apps);
	}
	
	@Override
	public double getPrice() throws FreeEffectException {
		return 0;
	}
}
