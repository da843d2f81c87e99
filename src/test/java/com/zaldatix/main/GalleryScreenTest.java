/*
 * Robolectric tests for GalleryScreen. setUp wipes the faces folder under FileUtil's root and
 * writes two faces, "1" and "2", as the six files FACE_FILES names, each holding the same tiny
 * TGA, then builds the activity. The tests tap grid cells with synthetic touches, answer the
 * delete dialogs through ShadowAlertDialog, and drive the GLLibraryView renderer with a proxy GL10
 * that records texture uploads and draw calls.
 */
package com.zaldatix.main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.opengl.GLSurfaceView;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

import com.zaldatix.glJni.GLLibraryView;
import com.zaldatix.util.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

import ly.appt.oldify.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GalleryScreenTest {

    /**
     * Each pattern gets the face name for %s and is relative to the faces folder, so one face is
     * six files in five folders.
     */
    private static final String[] FACE_FILES = {"%s.tga", "thumb/%s.tga", "thumb/%s.txt", "org/%s.tga",
            "thumbUltra/%s.tga", "wig/%s.tga"};
    // 1 x 2 32-bit TGA, bottom row first: bottom pixel BGRA 1 2 3 4, top pixel 5 6 7 8.
    private static final byte[] THUMB = {0, 0, 2, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 0, 2, 0, 32, 8, 1, 2, 3, 4, 5, 6, 7, 8};

    private String faces;
    private GalleryScreen screen;
    private GLLibraryView library;
    private ImageButton trash;
    private SharedPreferences preferences;

    @Before
    public void setUp() throws Exception {
        // External storage is reported mounted before any FileUtil path is used.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        faces = FileUtil.getInstance().getRootPath() + "faces/";
        // Removing the old tree keeps faces from earlier runs out of the counts; the writes below
        // need the thumb, org, thumbUltra and wig folders to exist.
        FileUtil.getInstance().deleteRecursive(new File(faces));
        FileUtil.getInstance().createFilePath();
        for (String face : new String[]{"1", "2"}) {
            for (String file : FACE_FILES) {
                FileOutputStream out = new FileOutputStream(faces + String.format(file, face));
                out.write(THUMB);
                out.close();
            }
        }
        // setup runs create, start and resume, so the views below are laid out and live.
        screen = Robolectric.buildActivity(GalleryScreen.class).setup().get();
        library = screen.findViewById(R.id.gallery_list);
        trash = screen.findViewById(R.id.trash_button);
        preferences = PreferenceManager.getDefaultSharedPreferences(screen);
    }

    @Test
    public void tapPicksFaceForFaceView() {
        assertEquals(2, library.getFaceNum());
        assertEquals(View.VISIBLE, trash.getVisibility());

        // Column 1 of the first row is the second face, "2"; the tap stores its name and closes
        // the screen.
        tapCell(1);
        assertEquals("2", preferences.getString("fileName", null));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void deleteModeAsksThenDeletesFacesAndHidesTrashWhenNoneLeft() {
        // Preset to face "1" so the test can check that deleting that face clears the stored name
        // to "".
        preferences.edit().putString("fileName", "1").commit();
        // The trash click enters delete mode and switches the icon to trash_close.
        trash.performClick();
        assertTrue(screen.deleteMode);
        assertEquals(R.drawable.trash_close, shadowOf(trash.getDrawable()).getCreatedFromResId());

        tapCell(0);
        // The negative button keeps both faces.
        answerAlert(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(2, library.getFaceNum());

        tapCell(0);
        answerAlert(DialogInterface.BUTTON_POSITIVE);
        // After the deletion the remaining face moves into column 0, which is why the next tap
        // also hits column 0.
        assertEquals(1, library.getFaceNum());
        for (String file : FACE_FILES) {
            assertFalse(file, new File(faces + String.format(file, "1")).exists());
        }
        assertEquals("", preferences.getString("fileName", null));
        assertEquals(View.VISIBLE, trash.getVisibility());
        // The screen stays open and in delete mode while faces remain.
        assertFalse(screen.isFinishing());

        tapCell(0);
        answerAlert(DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, library.getFaceNum());
        // With the last face gone, the trash hides, delete mode ends and the plain icon returns.
        assertEquals(View.INVISIBLE, trash.getVisibility());
        assertFalse(screen.deleteMode);
        assertEquals(R.drawable.trash, shadowOf(trash.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void thumbnailsAreUploadedUprightAsRgba() throws Exception {
        final List<byte[]> uploads = new ArrayList<byte[]>();
        final int[] draws = {0};
        // The proxy implements GL10 by returning null from every call; it copies glTexImage2D's
        // pixel buffer, argument 8, and counts glDrawArrays.
        GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[]{GL10.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("glTexImage2D")) {
                        ByteBuffer pixels = (ByteBuffer) args[8];
                        byte[] bytes = new byte[pixels.remaining()];
                        pixels.get(bytes);
                        uploads.add(bytes);
                    } else if (method.getName().equals("glDrawArrays")) {
                        draws[0]++;
                    }
                    return null;
                });
        // The renderer is a private field, so it is read through reflection.
        Field field = GLLibraryView.class.getDeclaredField("mRenderer");
        field.setAccessible(true);
        GLSurfaceView.Renderer renderer = (GLSurfaceView.Renderer) field.get(library);
        // Called in the order GLSurfaceView would use: create, a 300x400 size change, then one
        // frame.
        renderer.onSurfaceCreated(gl, null);
        renderer.onSurfaceChanged(gl, 300, 400);
        renderer.onDrawFrame(gl);

        assertEquals(2, draws[0]);
        assertEquals(2, uploads.size());
        // The file holds the bottom pixel B1 G2 R3 A4 first and the top pixel B5 G6 R7 A8 second,
        // so the upright RGBA upload is the top pixel 7 6 5 8 followed by the bottom pixel 3 2 1
        // 4.
        assertArrayEquals(new byte[]{7, 6, 5, 8, 3, 2, 1, 4}, uploads.get(0));
    }

    private void tapCell(int column) {
        // The centre of a column in a three-column grid, so with a width of 300, column 1 gives x
        // = 150; y = 5 stays in the first row.
        float x = (column + 0.5f) * library.getWidth() / 3;
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same time and place form one tap.
        library.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 5, 0));
        library.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, 5, 0));
    }

    private static void answerAlert(int button) {
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        alert.getButton(button).performClick();
        // Running the main looper lets the work posted by the dialog click finish before the
        // assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
