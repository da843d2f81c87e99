/*
 * Describes the free face-adjustment tile: it returns a drawable, the OldifyModel.EDIT mode and a
 * title taken from string resources rather than a literal.
 */
package ly.appt.oldify.effects;

import ly.appt.ZaldatixApplication;
import ly.appt.IAB.PurchasableEffect;
import ly.appt.model.FreeEffectException;
import ly.appt.oldify.OldifyModel;
import ly.appt.oldify.R;

public class Edit extends PurchasableEffect {
	@Override
	public String getSKU() {
		return "";
	}

	@Override
	public int getImageResource() {
		return R.drawable.effect_edit_bttn;
	}

	@Override
	public String getTitle() {
		// Resolved through the application context on every call, so the text follows the device
		// locale.
		return ZaldatixApplication.context().getString(R.string.adjust_face);
	}

	@Override
	public boolean isFree() {
		return true;
	}

	@Override
	public int getEffectMode(boolean isMale) {
		// Both genders get the same mode; isMale is ignored.
		return OldifyModel.EDIT;
	}
	
	@Override
	public double getPrice() throws FreeEffectException {
		return 0;
	}
}
