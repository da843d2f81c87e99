/*
 * Fills a horizontal scroll strip with one EffectView per effect and passes taps to a listener
 * that can be set at any time, since each click reads the field when it happens. Selection marks
 * and badges are refreshed by walking the container's children.
 */
package ly.appt.effectpicker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import ly.appt.R;
import ly.appt.model.Effect;

/**
 * A strip of effect buttons: one EffectView an effect in a horizontal row, a tap handed to the
 * OnEffectClickListener.
 */
public class EffectsHorizontalScrollView extends HorizontalScrollView {
    private LinearLayout mContainer;
    private OnEffectClickListener mListener;

    public interface OnEffectClickListener {
        boolean onEffectClick(Effect effect, EffectView effectView);
    }

    public EffectsHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A HorizontalScrollView holds a single child, so all buttons go into this row.
        mContainer = new LinearLayout(context);
        mContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(mContainer);
    }

    public LinearLayout getContainer() {
        return mContainer;
    }

    public void addEffects(Effect[] effects) {
        // Cleared first, so repeated calls replace the buttons instead of adding to them.
        mContainer.removeAllViews();
        for (Effect effect : effects) {
            final EffectView effectView = new EffectView(getContext());
            effectView.setEffect(effect);
            effectView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        // The listener's boolean result is not used here.
                        mListener.onEffectClick(effectView.getEffect(), effectView);
                    }
                }
            });
            mContainer.addView(effectView);
        }
    }

    public void setOnEffectClickListener(OnEffectClickListener listener) {
        mListener = listener;
    }

    /**
     * Marks the button of the effect's class and clears the others.
     */
    public void setSelectedEffect(Effect effect) {
        for (int i = 0; i < mContainer.getChildCount(); i++) {
            EffectView effectView = (EffectView) mContainer.getChildAt(i);
            // Compared by class, so any instance of the same effect type is marked; a null effect
            // clears every mark.
            boolean selected = effect != null && effectView.getEffect().getClass() == effect.getClass();
            effectView.findViewById(R.id.selectionView).setVisibility(selected ? View.VISIBLE : View.GONE);
        }
    }

    public void update() {
        for (int i = 0; i < mContainer.getChildCount(); i++) {
            EffectView effectView = (EffectView) mContainer.getChildAt(i);
            // Reapplies the same effect so each badge follows the current purchase state, for
            // example after a purchase.
            effectView.setEffect(effectView.getEffect());
        }
    }
}
