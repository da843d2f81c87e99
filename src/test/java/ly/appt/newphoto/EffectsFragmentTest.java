/*
 * Tests the effects screen that NewPhotoActivity hosts, using EffectsScreen to build it, tap strip
 * buttons by effect class and play the GL thread's part. Results are read back from the working or
 * saved folder through effectFile. In its array, index 0 holds the effect, index 1 a number that
 * the age taps change, and index 2 the cross effects. Most tests start from newFace, whose default
 * is Year60 at 2.
 */
package ly.appt.newphoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import ly.appt.R;
import ly.appt.blazar.Model;
import ly.appt.datamanager.DataManager;
import ly.appt.oldify.effects.CrossEffectFatify;
import ly.appt.oldify.effects.Edit;
import ly.appt.oldify.effects.VideoBurp;
import ly.appt.oldify.effects.Year20;
import ly.appt.oldify.effects.Year40;
import ly.appt.oldify.effects.Year60;
import ly.appt.oldify.effects.Year80_99;

/**
 * The effects screen as NewPhotoActivity joins it: a new face, its effect strips and reopening a
 * kept photo. The GL thread's part is played by {@link EffectsScreen#drawFrame}.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EffectsFragmentTest {
    /**
     * Built fresh in mount for each test; newFace is left to each test.
     */
    private EffectsScreen screen;

    @Before
    public void mount() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        screen = new EffectsScreen();
    }

    @Test
    public void newFaceIsSetUpAndWritten() throws Exception {
        screen.newFace();
        File dir = new File(DataManager.getWorkingImagePath());
        // Worked from the existing note: x = 128/512 = 0.25 and y = 1 - 192/512 = 0.625. The file
        // has six lines, and the first reads "5".
        List<String> points = Files.readAllLines(new File(dir, "FaceCoordinates.txt").toPath());
        // left eye (128, 192) of a 512 bitmap, y counted from the bottom
        assertEquals("5", points.get(0));
        assertEquals("0.25 0.625", points.get(1));
        assertEquals(6, points.size());
        // The face image is written 512 pixels wide.
        assertEquals(512, BitmapFactory.decodeStream(new FileInputStream(new File(dir, "face.png"))).getWidth());
        Object[] effect = EffectsScreen.effectFile(dir);
        assertTrue(effect[0] instanceof Year60);
        assertEquals(2, effect[1]);
        // a second call keeps the first model
        screen.fragment.mGlView.initRenderer(null);
        // Drawing a frame after the second initRenderer call must not fail.
        screen.drawFrame();
    }

    @Test
    public void ageEffectChangesLevelAndIsKept() throws Exception {
        screen.newFace();
        // Tapping Year40 rewrites the working folder's effect file with Year40 and 1, and the
        // button's label turns bold.
        screen.tap(R.id.effects_scroll_view, Year40.class);
        Object[] effect = EffectsScreen.effectFile(new File(DataManager.getWorkingImagePath()));
        assertTrue(effect[0] instanceof Year40);
        assertEquals(1, effect[1]);
        TextView label = (TextView) screen.view(R.id.effects_scroll_view, Year40.class).findViewById(R.id.effect_text);
        assertEquals(Typeface.BOLD, label.getTypeface().getStyle());
    }

    @Test
    public void paidEffectOpensInterstitialAndStaysLocked() throws Exception {
        screen.newFace();
        // The back-stack size is taken before the tap, because the paid effect's interstitial adds
        // an entry that must be gone after the yes button.
        int entries = screen.activity.getFragmentManager().getBackStackEntryCount();
        screen.tap(R.id.effects_scroll_view, Year80_99.class);
        assertTrue(screen.fragment.getModel().isShowingProductInterstitial());
        screen.activity.findViewById(R.id.yesbutton).performClick();
        screen.idle();
        assertFalse(screen.fragment.getModel().isShowingProductInterstitial());
        // its back-stack entry is gone too, so it swallows no Back
        assertEquals(entries, screen.activity.getFragmentManager().getBackStackEntryCount());
        assertEquals(View.VISIBLE, screen.view(R.id.effects_scroll_view, Year80_99.class)
                .findViewById(R.id.effect_image_badge).getVisibility());
        // The paid effect was not applied, so the working folder still holds newFace's Year60.
        assertTrue(EffectsScreen.effectFile(new File(DataManager.getWorkingImagePath()))[0] instanceof Year60);
    }

    @Test
    public void mixEffectOffersStoreOrTogglesAndIsSaved() throws Exception {
        screen.newFace();
        // Switches from the age strip to the mix strip.
        screen.fragment.crossEffectRadioButton.performClick();
        screen.activity.hideProgressBar(); // the new face's
        // With the app not installed, tapping shows a dialog whose positive button opens that
        // app's market page. After the 200 ms wait, the progress bar is hidden.
        screen.tap(R.id.mix_scroll_view, CrossEffectFatify.class);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Thread.sleep(200);
        screen.idle();
        assertEquals(View.INVISIBLE, screen.activity.findViewById(R.id.progressbarLoadFace).getVisibility());
        assertEquals("market://details?id=ly.appt.fatify",
                shadowOf(screen.activity).getNextStartedActivity().getDataString());

        // Once the package counts as installed, taps toggle the first cross effect: the first tap
        // sets it to 0 and the second to -1.
        screen.install("ly.appt.fatify");
        screen.tap(R.id.mix_scroll_view, CrossEffectFatify.class);
        File dir = new File(DataManager.getWorkingImagePath());
        assertEquals(0, ((Model.CrossEffects) EffectsScreen.effectFile(dir)[2]).crossEffects[0]);
        screen.tap(R.id.mix_scroll_view, CrossEffectFatify.class);
        assertEquals(-1, ((Model.CrossEffects) EffectsScreen.effectFile(dir)[2]).crossEffects[0]);
    }

    @Test
    public void videoEffectRunsItsAction() throws Exception {
        screen.newFace();
        screen.fragment.videoEffectRadioButton.performClick();
        screen.tap(R.id.video_scroll_view, VideoBurp.class);
        // currentVideoAction is private, so it is read by reflection; after tapping VideoBurp it
        // holds 5.
        Field action = Model.class.getDeclaredField("currentVideoAction");
        action.setAccessible(true);
        assertEquals(5, action.get(screen.fragment.getModel()));
        assertEquals(View.VISIBLE, screen.view(R.id.video_scroll_view, VideoBurp.class)
                .findViewById(R.id.selectionView).getVisibility());
    }

    @Test
    public void turnedScreenKeepsTheNewFace() {
        screen.newFace();
        // Both permissions are granted first, so the recreated activity is checked with nothing
        // left to ask for.
        shadowOf(screen.activity.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // recreate returns a new activity instance, so the screen's reference is replaced before
        // it is used.
        screen.activity = screen.controller.recreate().get();
        screen.idle();
        // the effects screen is back, and not the camera
        screen.fragment = (EffectsFragment) screen.activity.getFragmentManager().findFragmentById(android.R.id.content);
        // The fragment in android.R.id.content must be the very object the activity keeps as
        // mEffectsFragment.
        assertSame(screen.fragment, screen.activity.mEffectsFragment);
        screen.drawFrame();
    }

    @Test
    public void reopenedPhotoKeepsItsEffectAndNoticesAChange() throws Exception {
        screen.newFace();
        screen.tap(R.id.effects_scroll_view, Year40.class);
        File saved = screen.save();

        // Reopening restores Year40 and counts it as unchanged until a different effect is tapped.
        screen.open(saved);
        Model model = screen.fragment.getModel();
        assertTrue(model.getEffect() instanceof Year40);
        assertFalse(model.didChangeEffect());
        screen.tap(R.id.effects_scroll_view, Year20.class);
        assertTrue(model.didChangeEffect());
        // Back on a changed reopened photo writes into the same saved folder: there is still one
        // saved image, and its effect file now holds Year20.
        screen.activity.onBackPressed();
        screen.drawUntilFinishing();
        assertEquals(1, DataManager.getSavedImages().length);
        assertTrue(EffectsScreen.effectFile(saved)[0] instanceof Year20);
    }

    @Test
    public void editDragMovesTheNearestPointOfAReopenedPhoto() throws Exception {
        screen.newFace();
        File saved = screen.save();
        screen.open(saved);
        screen.tap(R.id.effects_scroll_view, Edit.class);
        assertEquals(View.VISIBLE, screen.activity.findViewById(R.id.edit_control_view).getVisibility());

        // the left eye lies at (0.25, 0.625) counted from the bottom; drag it right by a tenth
        View glView = screen.fragment.mGlView;
        // y is 1 - 0.625 = 0.375 of the height from the top. Dragging right by 0.1 of the width
        // moves x from 0.25 to 0.35, and Apply writes that into the saved folder's coordinates
        // file.
        float x = 0.25f * glView.getWidth(), y = 0.375f * glView.getHeight();
        glView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        glView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x + 0.1f * glView.getWidth(), y, 0));
        screen.fragment.editApplyButton.performClick();
        screen.idle();
        assertEquals("0.35 0.625", Files.readAllLines(new File(saved, "FaceCoordinates.txt").toPath()).get(1));
    }
}
