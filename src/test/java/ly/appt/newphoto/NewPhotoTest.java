/*
 * Drives NewPhotoActivity under Robolectric with native graphics through its first screens.
 * addCameras gives every test a back camera 0 and a front camera 1 in both camera APIs. start
 * grants the camera and storage permissions before setup, then lets a second of main-looper time
 * pass so that delayed work has run. Gallery tests answer the picker Intent with a PNG served from
 * a registered content URI. The build model set by a test decides whether the old Camera API or
 * the device's own camera app is used. The last test hands the activity to EffectsScreen to reach
 * saving.
 */
package ly.appt.newphoto;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.hardware.Camera;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.MotionEvent;
import android.view.WindowManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;

import ly.appt.EyesAndMouthView;
import ly.appt.R;
import ly.appt.datamanager.DataManager;
import ly.appt.model.FaceVectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowResolveInfo;
import org.robolectric.shadows.ShadowToast;

/** The new-photo screens: camera, gallery pick and placing the face points. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NewPhotoTest {

    /**
     * Granted by start() before setup; the permission test instead reads back what the activity
     * itself asked for.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private final Application app = RuntimeEnvironment.getApplication();

    /** A back and a front camera, for camera2 and for the old API. */
    @Before
    public void addCameras() {
        CameraManager manager = (CameraManager) app.getSystemService(Context.CAMERA_SERVICE);
        int[] facings2 = {CameraCharacteristics.LENS_FACING_BACK, CameraCharacteristics.LENS_FACING_FRONT};
        int[] facings = {Camera.CameraInfo.CAMERA_FACING_BACK, Camera.CameraInfo.CAMERA_FACING_FRONT};
        // Id 0 is the back camera and id 1 the front one in both APIs, which is why the tests
        // expect id "1" and camera 1.
        for (int id = 0; id < 2; id++) {
            CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
            ((ShadowCameraCharacteristics) Shadow.extract(characteristics)).set(CameraCharacteristics.LENS_FACING, facings2[id]);
            shadowOf(manager).addCamera(String.valueOf(id), characteristics);
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = facings[id];
            ShadowCamera.addCameraInfo(id, info);
        }
    }

    private ActivityController<NewPhotoActivity> controller;

    private NewPhotoActivity start() {
        shadowOf(app).grantPermissions(PERMISSIONS);
        // Kept in the field so tests can pause, resume or recreate this same activity.
        controller = Robolectric.buildActivity(NewPhotoActivity.class).setup();
        // Lets one second of main-looper time pass, so delayed work such as opening the camera has
        // run before the test goes on.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        return controller.get();
    }

    /** Picks an 800x600 image with the camera screen's gallery button. */
    private void pickFromGallery(NewPhotoActivity activity) {
        activity.findViewById(R.id.btn_gallery2).performClick();
        pick(activity, 800, 600);
    }

    /** Answers the open picker with an image, red at the sides and blue in its centre square. */
    private void pick(NewPhotoActivity activity, int width, int height) {
        Bitmap image = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        image.eraseColor(Color.RED);
        Canvas canvas = new Canvas(image);
        // For 800x600 the clip runs from x 100 to x 700, giving a 600 px blue square between two
        // 100 px red bands.
        canvas.clipRect((width - height) / 2, 0, (width + height) / 2, height);
        canvas.drawColor(Color.BLUE);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.PNG, 100, png);

        // The picker must already have been started; otherwise the shadow returns null and this
        // line throws.
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        Uri uri = Uri.parse("content://ly.appt.test.gallery/images/7");
        // Any read of this URI through the content resolver gets these PNG bytes.
        shadowOf(app.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png.toByteArray()));
        // Delivers RESULT_OK with the URI to the activity as the answer to the picker Intent taken
        // above.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(uri));
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void galleryPickBecomesSquareBitmapOnEyesAndMouthScreen() {
        NewPhotoActivity activity = start();
        pickFromGallery(activity);

        assertTrue(activity.getFragmentManager().findFragmentById(android.R.id.content) instanceof EyesAndMouthFragment);
        Bitmap square = activity.getCurrentBitmap();
        assertEquals(512, square.getWidth());
        assertEquals(512, square.getHeight());
        // Blue in both corners shows that the centre 600 px square was kept and scaled to 512.
        // Scaling the whole 800x600 would have left red at x = 0.
        assertEquals(Color.BLUE, square.getPixel(0, 0));
        assertEquals(Color.BLUE, square.getPixel(511, 511));
    }

    @Test
    public void pickThatNeedsNoScalingOrTurnKeepsItsBitmap() {
        NewPhotoActivity activity = start();
        // a 512 px square: the camera screen's picker, then the activity's own
        activity.findViewById(R.id.btn_gallery2).performClick();
        pick(activity, 512, 512);
        // Each picker path is checked on its own; the bitmap it leaves must not be recycled.
        assertFalse(activity.getCurrentBitmap().isRecycled());
        activity.galleryClicked();
        pick(activity, 512, 512);
        assertFalse(activity.getCurrentBitmap().isRecycled());
    }

    @Test
    public void nextHandsScaledFaceVectorsToEffectsScreen() {
        NewPhotoActivity activity = start();
        pickFromGallery(activity);
        EyesAndMouthView view = (EyesAndMouthView) activity.findViewById(R.id.eyes_and_mouth_touch_view);
        PointF mouth = view.getMouthPoint();
        PointF leftEye = view.getLeftEyePoint();
        // Dragged below the view, the mouth marker stays on its bottom edge.
        touch(view, MotionEvent.ACTION_DOWN, mouth.x + 3, mouth.y);
        touch(view, MotionEvent.ACTION_MOVE, mouth.x + 3, view.getHeight() + 50);
        touch(view, MotionEvent.ACTION_UP, mouth.x + 3, view.getHeight() + 50);

        activity.findViewById(R.id.btn_next).performClick();

        // The view shows the 512 px square at its own height. With height 1024, scale is 0.5, so a
        // left eye at (100, 200) must arrive as (50, 100), and the mouth, held at y 1024, as y
        // 512.
        float scale = 512f / view.getHeight();
        FaceVectors faceVectors = activity.getCurrentFaceVectors();
        assertEquals(leftEye.x * scale, faceVectors.getLeftEye().x, 0.01);
        assertEquals(leftEye.y * scale, faceVectors.getLeftEye().y, 0.01);
        // The touch x is truncated to int before scaling, so a touch at 100.7 is expected as 100 *
        // scale.
        assertEquals((int) (mouth.x + 3) * scale, faceVectors.getMouth().x, 0.01);
        assertEquals(512, faceVectors.getMouth().y, 0.01);
        // Runs the fragment transaction that Next scheduled before the shown fragment is compared.
        shadowOf(getMainLooper()).idle();
        assertSame(activity.mEffectsFragment, activity.getFragmentManager().findFragmentById(android.R.id.content));
    }

    private static void touch(EyesAndMouthView view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    @Test
    public void refusedPermissionLeavesCameraClosedWhileGrantedOpensIt() {
        // Built without granting the permissions, so setup itself requests them.
        NewPhotoActivity activity = Robolectric.buildActivity(NewPhotoActivity.class).setup().get();
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;

        // With both denied, nothing is put in the content view.
        activity.onRequestPermissionsResult(NewPhotoActivity.ZALDATIX_PERMISSIONS_REQUEST, asked,
                new int[] {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        shadowOf(getMainLooper()).idle();
        assertNull(activity.getFragmentManager().findFragmentById(android.R.id.content));

        // The shadow app is granted them too, so permission checks made after the result agree
        // with it.
        shadowOf(app).grantPermissions(asked);
        activity.onRequestPermissionsResult(NewPhotoActivity.ZALDATIX_PERMISSIONS_REQUEST, asked,
                new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        shadowOf(getMainLooper()).idle();
        CameraFragment2 camera = (CameraFragment2) activity.getFragmentManager().findFragmentById(android.R.id.content);
        // Id "1" is the front camera added in addCameras, so a granted start opens the front
        // camera.
        assertEquals("1", camera.mCameraDevice.getId());
    }

    @Test
    public void capturedBytesThatAreNoImageAskToRetakePhoto() {
        // A device on the camera2 block list gets the old-API camera, front camera first.
        ShadowBuild.setModel("RCA 10");
        // With the front-camera feature present, the old-API path opens camera 1, the front one.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FRONT, true);
        NewPhotoActivity activity = start();
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());

        // The shadow camera hands over an empty picture.
        activity.findViewById(R.id.btn_photo_capture).performClick();
        // One second of looper time lets the capture answer, and the toast it leads to, be posted
        // and run.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertEquals("Please retake photo", ShadowToast.getTextOfLatestToast());
        // the camera screen takes touches again
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

    @Test
    public void cameraPausedWithinItsOpeningDelayStaysClosedTillResumed() throws Exception {
        ShadowBuild.setModel("RCA 10");
        Preview preview = (Preview) start().findViewById(R.id.preview);
        Field camera = Preview.class.getDeclaredField("mCamera");
        camera.setAccessible(true);
        // Pause, resume, pause in a row: the last pause falls within the delay the resume started,
        // and after a second the camera must still be closed. Only the final resume may open it.
        controller.pause().resume().pause();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(camera.get(preview));
        controller.resume();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNotNull(camera.get(preview));
    }

    private static void takePhoto(String path) throws Exception {
        try (FileOutputStream out = new FileOutputStream(path)) {
            // An 800x600 JPEG written where the activity asked the camera app to put its photo.
            Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    /** Takes a photo with the device's own camera app, as a device whose name sends it there. */
    private NewPhotoActivity photoFromDeviceCameraApp() throws Exception {
        // FileProvider caches its roots statically, and each test has other folders.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        ShadowBuild.setModel("Stylo 2");
        // Without a handler for ACTION_IMAGE_CAPTURE the capture Intent resolves to no app; this
        // registers one.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE),
                ShadowResolveInfo.newResolveInfo("Camera", "com.example.camera", "com.example.camera.Capture"));
        NewPhotoActivity activity = start();
        Intent capture = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());

        takePhoto(activity.mCurrentPhotoPath);
        // The result carries no data; the test relies on the photo that takePhoto wrote at
        // mCurrentPhotoPath.
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, new Intent());
        shadowOf(getMainLooper()).idle();
        return activity;
    }

    @Test
    public void deviceCameraAppPhotoOpensEyesAndMouthScreen() throws Exception {
        NewPhotoActivity activity = photoFromDeviceCameraApp();
        assertTrue(activity.getFragmentManager().findFragmentById(android.R.id.content) instanceof EyesAndMouthFragment);
        assertEquals(512, activity.getCurrentBitmap().getWidth());

        // again, with the app ended while the camera app is open; it comes back for the photo
        takePhoto(start().mCurrentPhotoPath);
        activity = controller.recreate().get();
        // onActivityResult is called directly with REQUEST_TAKE_PHOTO, because the recreated
        // instance never started the capture itself.
        activity.onActivityResult(NewPhotoActivity.REQUEST_TAKE_PHOTO, Activity.RESULT_OK, new Intent());
        shadowOf(getMainLooper()).idle();
        assertEquals(512, activity.getCurrentBitmap().getWidth());
    }

    @Test
    public void backFromEffectsScreenAfterDeviceCameraAppPhotoSavesAndCloses() throws Exception {
        // newFace() is not used here. The activity comes from the camera-app path and the fields
        // are filled by hand.
        EffectsScreen screen = new EffectsScreen();
        screen.activity = photoFromDeviceCameraApp();
        screen.activity.findViewById(R.id.btn_next).performClick();
        shadowOf(getMainLooper()).idle();
        screen.fragment = screen.activity.mEffectsFragment;
        screen.drawFrame();

        screen.activity.onBackPressed();
        // The back press on the effects screen starts the save. Frames are drawn until the
        // activity finishes, and then exactly one folder must be saved with the result RESULT_OK.
        screen.drawUntilFinishing();
        assertEquals(1, DataManager.getSavedImages().length);
        assertEquals(Activity.RESULT_OK, shadowOf(screen.activity).getResultCode());
    }
}
