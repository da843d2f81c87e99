/*
 * Describes a free tile that reports a drawable, a hard-coded English title and a mode written as
 * a plain literal rather than an OldifyModel constant.
 */
package ly.appt.oldify.effects;

import ly.appt.IAB.PurchasableEffect;
import ly.appt.model.FreeEffectException;
import ly.appt.oldify.R;

public class CrossEffectBaldify extends PurchasableEffect {
	@Override
	public String getSKU() {
		return "";
	}

	@Override
	public int getImageResource() {
		return R.drawable.effectify_baldify_136x136_bttn_iap;
	}

	@Override
	public int getEffectMode(boolean isMale) {
		// The isMale argument plays no part in the result.
		return 1;
	}

	@Override
	public String getTitle() {
		return "Baldify";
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
