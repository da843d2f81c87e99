/*
 * Tests saving, sharing and deleting on the effects screen, each starting from a new face on a
 * fresh EffectsScreen. Saving finishes the activity and fills the returned folder, and writes a
 * snapshot named by the model into the export path. Sharing opens a popup only after frames are
 * drawn. Its photo and video items show a dialog of apps and an intent whose stream points at the
 * exported file. Deleting a reopened photo needs a confirmation and then finishes the activity.
 */
package ly.appt.newphoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.widget.ListView;
import android.widget.PopupMenu;

import java.io.File;
import java.io.FileInputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowPopupMenu;

import ly.appt.R;
import ly.appt.datamanager.DataManager;

/**
 * Saving, sharing and deleting on the effects screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EffectsFragmentSaveShareTest {
    /**
     * Rebuilt in mount before every test, so no test sees another's state.
     */
    private EffectsScreen screen;

    @Before
    public void mount() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        screen = new EffectsScreen();
        screen.newFace();
    }

    @Test
    public void saveWritesTheSnapshotAndKeepsThePhoto() throws Exception {
        File saved = screen.save();
        assertTrue(screen.activity.isFinishing());
        // The progress dialog shown while saving is closed by the time the activity finishes.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(new File(saved, "face.png").exists());
        assertTrue(new File(saved, "effect").exists());
        assertTrue(new File(saved, "FaceCoordinates.txt").exists());
        // The snapshot's file name comes from the model's currentJpegName, under the export path.
        Bitmap snapshot = BitmapFactory.decodeStream(new FileInputStream(
                new File(DataManager.getExportPath(), screen.fragment.getModel().currentJpegName)));
        // upright: the frame's upper half is red
        assertTrue(Color.red(snapshot.getPixel(0, 0)) > 200);
        // Blue in the bottom row, together with red at the top, shows the snapshot is not flipped
        // vertically.
        assertTrue(Color.blue(snapshot.getPixel(0, snapshot.getHeight() - 1)) > 200);
    }

    @Test
    public void shareOffersPhotoAndVideo() throws Exception {
        // Registers a share target whose icon resource 1 resolves to an 8x8 bitmap. Its
        // ACTION_SEND filter takes the default category and any data type, so it answers both the
        // photo and the video share.
        ComponentName app = new ComponentName("com.example.share", "com.example.share.Send");
        ShadowPackageManager pm = shadowOf(screen.activity.getPackageManager());
        pm.addActivityIfNotPresent(app).icon = 1;
        pm.addDrawableResolution(app.getPackageName(), 1, new BitmapDrawable(
                screen.activity.getResources(), Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("*/*");
        pm.addIntentFilterForActivity(app, filter);
        // an app whose icon is no bitmap, found first and left off the list
        ComponentName adaptive = new ComponentName("com.example.adaptive", "com.example.adaptive.Send");
        // The same filter is used, but the icon resolves to a ColorDrawable, which is not a
        // bitmap.
        pm.addActivityIfNotPresent(adaptive).icon = 1;
        pm.addDrawableResolution(adaptive.getPackageName(), 1, new ColorDrawable(Color.GRAY));
        pm.addIntentFilterForActivity(adaptive, filter);

        // The popup appears only after frames are drawn, so each round draws one, sleeps and
        // drains the looper, giving up after 100 rounds.
        screen.fragment.shareButton.performClick();
        PopupMenu popup = null;
        for (int i = 0; i < 100 && popup == null; i++) {
            screen.drawFrame();
            EffectsScreen.sleep();
            screen.idle();
            popup = ShadowPopupMenu.getLatestPopupMenu();
        }
        assertNotNull(popup);

        screen.fragment.onMenuItemClick(popup.getMenu().findItem(R.id.action_share));
        assertShared("image/*", screen.fragment.getModel().currentJpegName);
        // the listed row shares to its own app
        ((ListView) shadowOf(screen.fragment.shareDialog).getView()).performItemClick(null, 0, 0);
        // Row 0 is the bitmap-icon app, so leaving out the other app leaves no gap in the list.
        assertEquals(app.getPackageName(), screen.fragment.shareIntent.getPackage());

        screen.fragment.onMenuItemClick(popup.getMenu().findItem(R.id.action_share_video));
        for (int i = 0; i < 100 && !"video/*".equals(screen.fragment.shareIntent.getType()); i++) {
            screen.drawFrame();
            EffectsScreen.sleep();
        }
        assertShared("video/*", screen.fragment.getModel().currentVideoName);
    }

    /**
     * Passes if the dialog is showing, the intent has the given type, and its EXTRA_STREAM path is
     * that file under the export path and exists.
     */
    private void assertShared(String type, String fileName) {
        assertTrue(screen.fragment.shareDialog.isShowing());
        assertEquals(type, screen.fragment.shareIntent.getType());
        Uri stream = screen.fragment.shareIntent.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(new File(DataManager.getExportPath(), fileName), new File(stream.getPath()));
        assertTrue(new File(stream.getPath()).exists());
    }

    @Test
    public void deleteRemovesAReopenedPhoto() {
        // Delete is tried on a saved photo opened again, because the confirmation is reached from
        // that state.
        File saved = screen.save();
        screen.open(saved);
        screen.fragment.buttonDelete.performClick();
        screen.idle();
        // The confirmation is found by its fragment tag, and its positive button performs the
        // delete.
        DialogFragment confirm = (DialogFragment) screen.activity.getFragmentManager()
                .findFragmentByTag("confirm_delete_dialog");
        ((AlertDialog) confirm.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        screen.idle();
        assertFalse(saved.exists());
        assertTrue(screen.activity.isFinishing());
    }
}
