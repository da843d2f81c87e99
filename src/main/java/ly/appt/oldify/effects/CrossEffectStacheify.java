/*
 * Describes a free tile giving a drawable, a hard-coded English title and a mode that is a bare
 * literal rather than an OldifyModel constant.
 */
package ly.appt.oldify.effects;

import ly.appt.IAB.PurchasableEffect;
import ly.appt.model.FreeEffectException;
import ly.appt.oldify.R;

public class CrossEffectStacheify extends PurchasableEffect {
	@Override
	public String getSKU() {
		return "";
	}

	@Override
	public int getImageResource() {
		return R.drawable.effectify_stacheify_136x136_bttn_iap;
	}

	@Override
	public int getEffectMode(boolean isMale) {
		// isMale is not consulted, so both genders share this value.
		return 3;
	}

	@Override
	public String getTitle() {
		return "Stacheify";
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
