/*
 * Describes a free tile with a drawable, a hard-coded English title and a mode given as a bare
 * literal instead of an OldifyModel constant.
 */
package ly.appt.oldify.effects;

import ly.appt.IAB.PurchasableEffect;
import ly.appt.model.FreeEffectException;
import ly.appt.oldify.R;

public class CrossEffectBeardify extends PurchasableEffect {
	@Override
	public String getSKU() {
		return "";
	}

	@Override
	public int getImageResource() {
		return R.drawable.effectify_beardify_136x136_bttn_iap;
	}

	@Override
	public int getEffectMode(boolean isMale) {
		// Returned for both genders; isMale is ignored.
		return 6;
	}

	@Override
	public String getTitle() {
		return "Beardify";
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
