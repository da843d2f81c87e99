/*
 * Describes a paid sweat effect: isFree returns false and getSKU gives "oldsweat", next to a
 * drawable, a fixed English title and OldifyModel.SWEAT as the mode.
 */
package ly.appt.oldify.effects;

import ly.appt.IAB.PurchasableEffect;
import ly.appt.model.FreeEffectException;
import ly.appt.oldify.OldifyModel;
import ly.appt.oldify.R;

public class Sweat extends PurchasableEffect {
	@Override
	public String getSKU() {
		return "oldsweat";
	}

	@Override
	public int getImageResource() {
		return R.drawable.oldify_sweat_off_i5;
	}

	@Override
	public int getEffectMode(boolean isMale) {
		// isMale is ignored here, so both genders get the same mode.
		return OldifyModel.SWEAT;
	}

	@Override
	public String getTitle() {
		return "Sweat";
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
