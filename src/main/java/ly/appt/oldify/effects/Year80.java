/*
 * Describes a free aging step: the tile carries a drawable, a fixed English label and the
 * OldifyModel.YEAR_80 mode.
 */
package ly.appt.oldify.effects;

import ly.appt.IAB.PurchasableEffect;
import ly.appt.model.FreeEffectException;
import ly.appt.oldify.OldifyModel;
import ly.appt.oldify.R;

public class Year80 extends PurchasableEffect {
	@Override
	public String getSKU() {
		return "";
	}

	@Override
	public int getImageResource() {
		return R.drawable.oldify_age80_i5;
	}

	@Override
	public int getEffectMode(boolean isMale) {
		// Same mode for both genders; isMale is not read.
		return OldifyModel.YEAR_80;
	}

	@Override
	public String getTitle() {
		return "+80 years";
	}

	@Override
	public boolean isFree() {
		return true;
	}
	
	@Override
	public double getPrice() throws FreeEffectException {
		return 0;
	}
}
