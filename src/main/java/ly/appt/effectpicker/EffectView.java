/*
 * Inflates the effect button layout into itself and fills the image, title and badge from an
 * Effect; calling setEffect again with the same effect refreshes the badge.
 */
package ly.appt.effectpicker;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ly.appt.R;
import ly.appt.model.Effect;

/**
 * One button of an effect strip: the effect's image and title, a badge while a paid effect is not
 * bought, and a selection mark the models show or hide.
 */
public class EffectView extends LinearLayout {
    private Effect mEffect;
    private ImageView mImageView;
    private ImageView mBadgeView;
    private TextView mTextView;

    public EffectView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.effect_view, this, true);
        mImageView = (ImageView) findViewById(R.id.effect_image);
        mBadgeView = (ImageView) findViewById(R.id.effect_image_badge);
        mTextView = (TextView) findViewById(R.id.effect_text);
    }

    public void setEffect(Effect effect) {
        mEffect = effect;
        mTextView.setText(effect.getTitle());
        mImageView.setImageResource(effect.getImageResource());
        // A paid effect not yet bought shows the badge; once IABSupport reports it bought, the
        // next setEffect hides it.
        mBadgeView.setVisibility(!effect.isFree() && !effect.isPurchased() ? View.VISIBLE : View.GONE);
    }

    public Effect getEffect() {
        return mEffect;
    }

    /**
     * Changes only the picture; the stored effect and the badge stay, and setEffect restores the
     * effect's own image.
     */
    public void setEffectButtonImage(int resId) {
        mImageView.setImageResource(resId);
    }
}
