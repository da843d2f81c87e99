/*
 * Builds the effect strip with no attributes and loads the full effect list, then a list of two.
 * It checks that only the second list's buttons remain, that only the paid one shows its badge,
 * and that update() hides the badge once the purchase flag is set.
 */
package ly.appt.effectpicker;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ly.appt.ALAppController;
import ly.appt.R;
import ly.appt.model.AppEffectFactory;
import ly.appt.model.Effect;
import ly.appt.oldify.effects.Year20;
import ly.appt.oldify.effects.Year80_99;

/**
 * The strip's own rules: new effects replace the old buttons, and a paid effect wears its badge
 * until it is bought.
 */
@RunWith(RobolectricTestRunner.class)
public class EffectsHorizontalScrollViewTest {
    @Test
    public void addEffectsReplacesButtonsAndBadgesPaidEffectsUntilBought() {
        EffectsHorizontalScrollView strip = new EffectsHorizontalScrollView(RuntimeEnvironment.getApplication(), null);
        strip.addEffects(AppEffectFactory.getEffects());
        // The second call replaces the first list, so the row ends with just Year20 and Year80_99.
        strip.addEffects(new Effect[]{new Year20(), new Year80_99()});
        LinearLayout row = strip.getContainer();
        assertEquals(2, row.getChildCount());
        assertEquals(View.GONE, badge(row, 0));
        assertEquals(View.VISIBLE, badge(row, 1));

        // The flag is written before update(), which re-reads the purchase state of the buttons
        // already shown.
        ALAppController.getSharedPreference().edit().putBoolean("ultraold", true).commit();
        strip.update();
        assertEquals(View.GONE, badge(row, 1));
    }

    /**
     * Returns the visibility of the badge inside the button at the given index of the row.
     */
    private static int badge(LinearLayout row, int index) {
        return row.getChildAt(index).findViewById(R.id.effect_image_badge).getVisibility();
    }
}
