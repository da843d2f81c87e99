/*
 * Forwards to OldifyEffectFactory with the resource id of the effects string-array and the label
 * "Effect".
 */
package ly.appt.model;

import ly.appt.oldify.OldifyEffectFactory;
import ly.appt.oldify.R;

/**
 * The main effects list, built from the string-array "effects".
 */
public class AppEffectFactory {
    public static Effect[] getEffects() {
        return OldifyEffectFactory.getEffects(R.array.effects, "Effect");
    }
}
