/*
 * Describes a paid beard effect: isFree returns false and getSKU gives a non-empty SKU, next to a
 * drawable, a fixed English title and the OldifyModel.BEARD mode.
 */
package ly.appt.oldify.effects;

import ly.appt.IAB.PurchasableEffect;
import ly.appt.model.FreeEffectException;
import ly.appt.oldify.OldifyModel;
import ly.appt.oldify.R;

public class Beard extends PurchasableEffect {
	@Override
	public String getSKU() {
		return "ripvanwinkle";
	}

	@Override
	public int getImageResource() {
		return R.drawable.oldify_beard_locked_i5;
	}

	@Override
	public int getEffectMode(boolean isMale) {
		// isMale is not read, so both genders get the same mode.
		return OldifyModel.BEARD;
	}

	@Override
	public String getTitle() {
		return "Aging Beard";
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
