/*
 * Both methods build an OldifyModel: create passes a new bitmap, its face points, effect and sex
 * along with the folder, while load passes only the folder.
 */
package ly.appt.blazar;

import android.app.Activity;
import android.graphics.Bitmap;

import ly.appt.model.Effect;
import ly.appt.model.FaceVectors;
import ly.appt.oldify.OldifyModel;

/**
 * Makes the app's model for the effects screen: a new face, or a photo kept in a folder.
 */
public class AppModelFactory {
    public static Model create(Activity activity, String dir, Bitmap bitmap, FaceVectors faceVectors,
                               Effect effect, boolean isMale) {
        return new OldifyModel(activity, dir, bitmap, faceVectors, effect, isMale);
    }

    public static Model load(Activity activity, String dir) {
        return new OldifyModel(activity, dir);
    }
}
