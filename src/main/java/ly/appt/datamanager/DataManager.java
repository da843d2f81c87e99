/*
 * Builds the app's folder paths from the application context, creating user folders on every
 * lookup. It copies whole photo folders between the single working folder and the time-named saved
 * folders, logging copy failures instead of throwing them.
 */
package ly.appt.datamanager;

import android.os.Environment;
import android.util.Log;

import com.zaldatix.util.FileUtil;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;

import ly.appt.ZaldatixApplication;

/**
 * Where the app keeps its files. The engine's bundled data lies in the files dir. The user's data
 * lies in the external files dir: "working" holds the face being edited and "saved/<time in ms>"
 * each kept photo (face textures, FaceCoordinates.txt, effect). Snapshots and videos for the
 * gallery go to the external pictures dir.
 */
public class DataManager {
    private static final String TAG = "DataManager";

    public static String getBlazarPath() {
        // Ends with a slash so Engine can append its file paths.
        return ZaldatixApplication.context().getFilesDir() + "/";
    }

    public static String getExportPath() {
        return ZaldatixApplication.context().getExternalFilesDir(Environment.DIRECTORY_PICTURES).getPath();
    }

    /**
     * Creates the folder when it is missing.
     */
    public static String getWorkingImagePath() {
        return getUserDataDir("working").getPath();
    }

    public static void mkdirsForUserData() {
        getUserDataDir("working");
        getUserDataDir("saved");
        new File(getExportPath()).mkdirs();
    }

    /**
     * The saved photos' folders, newest first.
     */
    public static File[] getSavedImages() {
        File[] saved = getUserDataDir("saved").listFiles();
        // Files compare by path name; names of equal length made only of digits sort like numbers,
        // so reverse order puts the largest time first.
        Arrays.sort(saved, Collections.reverseOrder());
        return saved;
    }

    public static void loadWorkingImage(String savedDir) {
        File working = new File(getWorkingImagePath());
        // Cleared first so that files missing from the saved folder don't remain from the previous
        // face.
        FileUtil.getInstance().deleteRecursive(working);
        copy(new File(savedDir), working);
    }

    public static void saveWorkingImage() {
        // Each call copies into a new folder named by the current time.
        copy(new File(getWorkingImagePath()),
                new File(getUserDataDir("saved"), String.valueOf(System.currentTimeMillis())));
    }

    public static void saveWorkingImage(File savedDir) {
        // Replaces the folder's contents instead of merging into them.
        FileUtil.getInstance().deleteRecursive(savedDir);
        copy(new File(getWorkingImagePath()), savedDir);
    }

    public static void saveWorkingFeaturePoints(File savedDir) {
        // Copies only the points file into the given saved folder.
        copy(new File(getWorkingImagePath(), "FaceCoordinates.txt"), new File(savedDir, "FaceCoordinates.txt"));
    }

    private static File getUserDataDir(String name) {
        File dir = new File(ZaldatixApplication.context().getExternalFilesDir(null), name);
        // Called on every lookup, so callers always get an existing folder; mkdirs does nothing
        // when the folder is already there.
        dir.mkdirs();
        return dir;
    }

    private static void copy(File source, File target) {
        try {
            FileUtil.getInstance().copyDirectory(source, target);
        } catch (Exception e) {
            Log.e(TAG, "Could not copy " + source + " to " + target, e);
        }
    }
}
