/*
 * Describes a free video effect: getEffectMode always returns OldifyModel.VIDEO_SIGH without
 * reading isMale, and the button pairs a drawable with a title loaded from string resources.
 */
package ly.appt.oldify.effects;

import ly.appt.ZaldatixApplication;
import ly.appt.IAB.PurchasableEffect;
import ly.appt.model.FreeEffectException;
import ly.appt.oldify.OldifyModel;
import ly.appt.oldify.R;

public class VideoSigh extends PurchasableEffect {
	@Override
	public String getSKU() {
		return "";
	}

	@Override
	public int getImageResource() {
		return R.drawable.fobb_video_sigh_bttn;
	}

	@Override
	public String getTitle() {
		// Fetched through the application context on every call, so the title tracks the active
		// locale.
		return ZaldatixApplication.context().getString(R.string.video_sigh);
	}

	@Override
	public int getEffectMode(boolean isMale) {
		return OldifyModel.VIDEO_SIGH;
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
