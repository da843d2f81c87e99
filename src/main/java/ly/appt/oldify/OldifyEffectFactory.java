/*
 * Builds arrays of effects by loading each class name listed in an Android string-array resource,
 * reflectively and through its public no-argument constructor. The cross and video getters differ
 * only in the resource and the label used in warnings. Each call builds a new array and stores it
 * in the matching static field.
 */
package ly.appt.oldify;

import android.util.Log;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

import ly.appt.ZaldatixApplication;
import ly.appt.model.Effect;

public class OldifyEffectFactory {
    private static Effect[] video_effects = null;
    private static Effect[] cross_effects = null;

    /**
     * Rebuilds the array on every call rather than reusing cross_effects.
     */
    public static Effect[] getCrossEffects() {
        cross_effects = getEffects(R.array.cross_effects, "CrossEffect");
        return cross_effects;
    }

    public static Effect[] getVideoEffects() {
        video_effects = getEffects(R.array.video_effects, "VideoEffect");
        return video_effects;
    }

    /**
     * One new instance for each class named in the string-array arrayId.
     */
    public static Effect[] getEffects(int arrayId, String kind) {
        String[] effect_records = ZaldatixApplication.context().getResources().getStringArray(arrayId);
        List<Effect> list = new ArrayList<Effect>(10);
        for (String effect_record : effect_records) {
            try {
                // Entries must be fully qualified class names; a missing class, absent public
                // no-argument constructor or non-Effect type is logged and skipped, so the result
                // may be shorter than the resource array.
                Class cls = Class.forName(effect_record);
                Constructor cons = cls.getConstructor();
                Effect effect = (Effect)cons.newInstance();
                list.add(effect);
            } catch (Exception e) {
                Log.w("OldifyEffectFactory", "Implementation for " + kind + " " + effect_record + " not found or is not correct", e);
            }
        }
        // Sized to the successful instances only; an empty resource or all failures yields a
        // zero-length array.
        Effect[] effects = new Effect[list.size()];
        list.toArray(effects);
        return effects;
    }
}
