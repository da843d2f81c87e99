/*
 * Checks the launch screen under Robolectric in three cases. On a first launch it copies the
 * bundled engine data into the app's files folder behind a progress dialog, then opens the home
 * screen after a wait. Once the "ISFIRSTLAUNCH" preference is set, it skips both the copy and the
 * dialog. A copy that fails leaves that preference unset, so the next launch copies again. Each
 * test builds the activity and then polls with waitForNextActivity, because the copy and the wait
 * finish off the main thread.
 */
package com.zaldatix.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;

import java.io.File;

import ly.appt.home.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    /**
     * Paths relative to getFilesDir() that the first launch must leave as non-empty files; a
     * missing or empty entry fails the test with its own path as the message.
     */
    private static final String[] BUNDLED = {"library_image/face_mesh.bin", "library_image/brft_mesh.bin",
            "library_image/age_mrph_mesh.bin", "library_image/mrph_point.txt", "library_image/teeth.tga",
            "library_image/teeth_old.tga", "library_image/face_modify", "videosound/yawnsm.mp4",
            "videosound/sneeze22050m.mp4", "videosound/onara.mp4", "videosound/o2cough22050m.mp4",
            "videosound/o2clear_throat22050m.mp4", "videosound/o2sigh22050m.mp4", "videosound/geppu2.mp4"};

    @Before
    public void mountStorage() {
        // Every test starts with external storage reported as mounted, so none depends on the
        // shadow's default storage state.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @Test
    public void firstLaunchCopiesBundledFilesShowsDialogAndOpensHomeAfterWait() throws Exception {
        // The clock is read before the activity is built, so the at-least-2000 ms check below
        // measures the whole launch, copy and wait included.
        long start = System.currentTimeMillis();
        Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
        // The latest dialog is taken to be the copy's progress dialog; if it is any other kind,
        // the cast fails the test.
        ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());

        Intent home = waitForNextActivity(launcher);
        assertTrue(System.currentTimeMillis() - start >= 2000);
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertFalse(dialog.isShowing());
        assertTrue(launcher.isFinishing());
        for (String path : BUNDLED) {
            assertTrue(path, new File(launcher.getFilesDir(), path).length() > 0);
        }
    }

    @Test
    public void laterLaunchSkipsCopyAndOpensHome() throws Exception {
        // Writing the preference before the activity is built makes this run count as a later
        // launch.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("ISFIRSTLAUNCH", "true").commit();
        Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
        // No dialog at all is shown when the copy is skipped.
        assertNull(ShadowDialog.getLatestDialog());

        Intent home = waitForNextActivity(launcher);
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        // Not even the top folder of the engine data is created, which shows the copy did not
        // start.
        assertFalse(new File(launcher.getFilesDir(), "library_image").exists());
    }

    @Test
    public void failedCopyIsTriedAgainOnNextLaunch() throws Exception {
        // a plain file where the engine data's folder goes makes the copy fail
        assertTrue(new File(RuntimeEnvironment.getApplication().getFilesDir(), "library_image").createNewFile());
        // The launch still moves on to the next screen after the failed copy; only the preference
        // shows that it failed.
        Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
        waitForNextActivity(launcher);
        assertNull(PreferenceManager.getDefaultSharedPreferences(launcher).getString("ISFIRSTLAUNCH", null));
    }

    // The copy runs on its own thread and the wait on a java.util.Timer; both post to the main looper.
    private static Intent waitForNextActivity(Launcher launcher) throws InterruptedException {
        // 200 rounds of 50 ms allow about ten seconds. Each round first drains the main looper, so
        // work posted from the other threads runs before the started-activity check.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(launcher).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            Thread.sleep(50);
        }
        fail("no screen started");
        // fail throws, so this return is never reached; Java requires a return on every path.
        return null;
    }
}
