/*
 * Describes a paid aging tile: getSKU gives "ultraold" and isFree returns false, with a drawable
 * and OldifyModel.YEAR_80_99 as the mode.
 */
package ly.appt.oldify.effects;

import ly.appt.IAB.PurchasableEffect;
import ly.appt.model.FreeEffectException;
import ly.appt.oldify.OldifyModel;
import ly.appt.oldify.R;

public class Year80_99 extends PurchasableEffect {
	@Override
	public String getSKU() {
		return "ultraold";
	}

	@Override
	public int getImageResource() {
		return R.drawable.oldify_age80and99_i5;
	}

	@Override
	public int getEffectMode(boolean isMale) {
		return OldifyModel.YEAR_80_99;
	}

	@Override
	public String getTitle() {
		// Fixed English text rather than a string resource, so it is not localized.
		return "+80 & +99 yrs";
	}

	@Override
	public boolean isFree() {
		return false;
	}
	
	@Override
	public double getPrice() throws FreeEffectException {
		return 0;
	}
}
