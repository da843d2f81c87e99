/*
 * Builds or reopens a NewPhotoActivity under Robolectric and steps its effects screen by hand.
 * newFace or open must run first, because every other method reads the activity and fragment they
 * set. Each drawFrame runs the GLView's renderer once on the test thread against the proxy GL10,
 * then drains the main looper so that work the frame posted is done before the caller checks. save
 * and drawUntilFinishing alternate frames with 50 ms sleeps so the screen's other threads can move
 * on, and effectFile reads back what a save wrote.
 */
package ly.appt.newphoto;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.widget.LinearLayout;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.ByteBuffer;

import javax.microedition.khronos.opengles.GL10;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import ly.appt.GLView;
import ly.appt.datamanager.DataManager;
import ly.appt.effectpicker.EffectView;
import ly.appt.effectpicker.EffectsHorizontalScrollView;
import ly.appt.model.FaceVectors;

/**
 * Test driver for the effects screen: opens it as NewPhotoActivity does and plays the GL thread,
 * whose frames read back red in their upper half and blue in their lower half.
 */
class EffectsScreen {
    ActivityController<NewPhotoActivity> controller;
    NewPhotoActivity activity;
    EffectsFragment fragment;

    /**
     * Only glReadPixels does anything. It fills the buffer passed as args[6] for the width args[2]
     * and height args[3], following GL10's glReadPixels(x, y, width, height, format, type,
     * pixels). Every other call returns null and draws nothing.
     */
    private final GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(),
            new Class[]{GL10.class}, (proxy, method, args) -> {
                if (method.getName().equals("glReadPixels")) {
                    ByteBuffer pixels = (ByteBuffer) args[6];
                    int w = (Integer) args[2], h = (Integer) args[3];
                    // Each pixel puts four RGBA bytes, so the buffer needs w * h * 4 bytes left.
                    // With h = 4, rows 0 and 1 are blue and rows 2 and 3 are red, and rows 0 and 1
                    // are the bottom of the picture.
                    for (int row = 0; row < h; row++) {
                        for (int i = 0; i < w; i++) {
                            // GL rows come bottom-up
                            pixels.put(row < h / 2 ? new byte[]{0, 0, (byte) 255, (byte) 255}
                                    : new byte[]{(byte) 255, 0, 0, (byte) 255});
                        }
                    }
                }
                return null;
            });

    /** A new face placed on a 512 px photo, as EyesAndMouthFragment hands it on, and its first frame. */
    void newFace() {
        controller = Robolectric.buildActivity(NewPhotoActivity.class).setup();
        activity = controller.get();
        // Drains every Intent started during setup, so later getNextStartedActivity checks see
        // only what the effects screen starts.
        while (shadowOf(activity).getNextStartedActivity() != null) {
            // the camera's permission request
        }
        Bitmap photo = Bitmap.createBitmap(512, 512, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.GRAY);
        activity.setCurrentBitmap(photo);
        FaceVectors faceVectors = new FaceVectors(new PointF(64, 96), new PointF(32, 112),
                new PointF(192, 96), new PointF(224, 112), new PointF(128, 192));
        faceVectors.scale(256, 512);
        activity.setCurrentFaceVectors(faceVectors);
        activity.setIsMale(true);
        fragment = new EffectsFragment();
        activity.setEffectsFragment(fragment);
        // commit() only schedules the transaction; idle() below runs it before the first frame is
        // drawn.
        activity.getFragmentManager().beginTransaction()
                .replace(android.R.id.content, fragment).addToBackStack(null).commit();
        idle();
        drawFrame();
    }

    /** Reopens a kept photo from the home screen, and its first frame. */
    void open(File saved) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewPhotoActivity.class)
                .putExtra(NewPhotoActivity.EXTRA_KEY_IMAGE, saved.getPath());
        activity = Robolectric.buildActivity(NewPhotoActivity.class, intent).setup().get();
        // This is the fragment the activity made itself during setup; none is built here.
        fragment = activity.mEffectsFragment;
        idle();
        drawFrame();
    }

    /** Saves the new face with the Save button; answers its folder. */
    File save() {
        fragment.buttonSave.performClick();
        drawUntilFinishing();
        // Takes the first saved folder; with none saved this throws
        // ArrayIndexOutOfBoundsException.
        return DataManager.getSavedImages()[0];
    }

    void drawFrame() {
        try {
            // The renderer is a private field of GLView, so one frame runs on the test thread
            // instead of a GL thread. A missing field fails the test as an AssertionError.
            Field renderer = GLView.class.getDeclaredField("mRenderer");
            renderer.setAccessible(true);
            ((GLSurfaceView.Renderer) renderer.get(fragment.mGlView)).onDrawFrame(gl);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        idle();
    }

    /** Draws frames while the screen's worker threads run, until the activity finishes. */
    void drawUntilFinishing() {
        // At most 100 rounds of a frame and a 50 ms sleep, about 5 s. It returns quietly when time
        // runs out, so callers must assert the outcome themselves.
        for (int i = 0; i < 100 && !activity.isFinishing(); i++) {
            drawFrame();
            sleep();
        }
    }

    void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void sleep() {
        try {
            Thread.sleep(50);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    EffectView view(int stripId, Class<?> effectClass) {
        LinearLayout strip = ((EffectsHorizontalScrollView) activity.findViewById(stripId)).getContainer();
        for (int i = 0; i < strip.getChildCount(); i++) {
            // Matches the exact class only, so a subclass of effectClass is not found. Every child
            // is cast to EffectView.
            EffectView view = (EffectView) strip.getChildAt(i);
            if (view.getEffect().getClass() == effectClass) {
                return view;
            }
        }
        throw new AssertionError("no " + effectClass.getSimpleName() + " in the strip");
    }

    void tap(int stripId, Class<?> effectClass) {
        view(stripId, effectClass).performClick();
        idle();
    }

    void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(activity.getPackageManager()).installPackage(info);
    }

    /** The effect file's effect, age level and mix effects. */
    static Object[] effectFile(File dir) throws Exception {
        // A missing file, or one holding fewer values, throws, which fails the calling test.
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(new File(dir, "effect")))) {
            return new Object[]{in.readObject(), in.readInt(), in.readObject()};
        }
    }
}
