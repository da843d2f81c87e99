/*
 * Tests the home screen against folders saved through DataManager. The new-photo button starts
 * NewPhotoActivity for a result with no image extra. Tapping a saved row passes that photo's
 * folder path, newest first. Any returning result re-reads the list and scrolls to the top unless
 * shouldScrollToTop was cleared, and that same result sets the flag back to true.
 */
package ly.appt.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import java.io.File;

import ly.appt.datamanager.DataManager;
import ly.appt.newphoto.NewPhotoActivity;
import ly.appt.oldify.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void newPhotoButtonStartsNewPhoto() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.new_photo_button).performClick();

        Intent started = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(NewPhotoActivity.class.getName(), started.getComponent().getClassName());
        // The missing image extra is what tells this start apart from reopening a saved photo.
        assertFalse(started.hasExtra(NewPhotoActivity.EXTRA_KEY_IMAGE));
    }

    @Test
    public void tapOpensSavedPhotoWithItsFolderNewestFirst() throws Exception {
        savePhoto();
        // Of the two saves the second is newest, so row 0 must open it.
        File newest = savePhoto();
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = home.findViewById(R.id.saved_images_list);
        assertEquals(2, list.getCount());

        shadowOf(list).performItemClick(0);
        Intent started = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(NewPhotoActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(newest.getAbsolutePath(), started.getStringExtra(NewPhotoActivity.EXTRA_KEY_IMAGE));
    }

    @Test
    public void resultRereadsListAndScrollsToTopUnlessCleared() throws Exception {
        for (int i = 0; i < 10; i++) {
            savePhoto();
        }
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = home.findViewById(R.id.saved_images_list);
        // Selecting row 8 of 10 and letting the looper lay out the list moves the first visible
        // row off 0.
        list.setSelection(8);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(list.getFirstVisiblePosition() > 0);

        // An eleventh photo saved while the screen is open shows up only after the result re-reads
        // the list, so the count goes from 10 to 11.
        savePhoto();
        // With the flag cleared the list keeps its place; the result sets the flag back to true,
        // so the second return scrolls to row 0.
        MainActivity.shouldScrollToTop = false;
        returnFromNewPhoto(home);
        assertEquals(11, list.getCount());
        assertTrue(list.getFirstVisiblePosition() > 0);
        assertTrue(MainActivity.shouldScrollToTop);

        returnFromNewPhoto(home);
        assertEquals(0, list.getFirstVisiblePosition());
    }

    /**
     * Clicks the button to get the started intent, then hands back RESULT_CANCELED; even a
     * cancelled result makes the list reload.
     */
    private static void returnFromNewPhoto(MainActivity home) {
        home.findViewById(R.id.new_photo_button).performClick();
        ShadowActivity.IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
        shadowOf(home).receiveResult(started.intent, Activity.RESULT_CANCELED, new Intent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static File savePhoto() throws InterruptedException {
        // Saved folders are named by the time of saving.
        Thread.sleep(2);
        // Element 0 is taken as the folder just written, which relies on getSavedImages listing
        // the newest first.
        DataManager.saveWorkingImage();
        return DataManager.getSavedImages()[0];
    }
}
