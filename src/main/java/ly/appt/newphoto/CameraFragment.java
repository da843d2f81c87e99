/*
 * Shows a camera preview where the user can capture a photo, switch cameras, or pick an image from
 * the gallery, and turns either result into a scaled and cropped bitmap for NewPhotoActivity
 * before moving on to EyesAndMouthFragment. The camera is opened shortly after onResume and
 * released in onPause and at the start of each flip. mActiveCameraId records which camera is in
 * use. A captured frame is rotated by a fixed angle chosen from the camera's facing, while a
 * gallery image is rotated by its MediaStore orientation. Both paths end in addNextFragment.
 */
package ly.appt.newphoto;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import java.io.FileNotFoundException;
import java.io.InputStream;

import ly.appt.ALAppController;
import ly.appt.ZaldatixApplication;
import ly.appt.R;
import ly.appt.helper.ByteImageToSquareBitmapConverter;

/**
 * The host activity must be a NewPhotoActivity, because addNextFragment casts getActivity() to it.
 */
public class CameraFragment extends LargeViewFragment {

    @BindView(R.id.cameraFragment) RelativeLayout cameraFragment;

    private static final String TAG = CameraFragment.class.getSimpleName();

    private static final int CAMERA_FROM_GALLERY = -1;

    /**
     * Request code for the image chooser; onActivityResult ignores results that do not carry it.
     */
    private static final int SELECT_IMAGE = 1;

    @BindView(R.id.preview) Preview mPreview;

    /**
     * The rotation is chosen from the facing of the camera that mActiveCameraId names when the
     * picture arrives: 270 degrees for a front camera and 90 for any other, so a back camera frame
     * is turned 90 degrees while it is scaled and cropped.
     */
    private Camera.PictureCallback mPicture = new Camera.PictureCallback() {
        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(mActiveCameraId, info);
            Bitmap resizeCroppedBitmap = ByteImageToSquareBitmapConverter.scaleCropAndRotateBytes(info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT ? 270 : 90, data);
            addNextFragment(resizeCroppedBitmap);
        }
    };

    @BindView(R.id.btn_photo_capture) ImageButton mButtonPhotoCapture;
    @BindView(R.id.btn_photo_flip_camera) ImageButton mButtonFlipCamera;
    @BindView(R.id.btn_back) ImageButton mBackButton;
    @BindView(R.id.btn_gallery) ImageButton mButtonGallery;
    @BindView(R.id.view_window) View mPictureBox;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_camera, container, false);
        ButterKnife.bind(this, v);
        // Only the id is stored here; the camera itself is opened later by the delayed task posted
        // in onResume.
        mActiveCameraId = mPreview.getCameraId(Camera.CameraInfo.CAMERA_FACING_FRONT, 0);
        // With a single camera the flip button is hidden, so flipCamera cannot be reached from it.
        mButtonFlipCamera.setVisibility(Camera.getNumberOfCameras() > 1 ? View.VISIBLE: View.GONE);
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // A height under 100 also covers the negative MATCH_PARENT and WRAP_CONTENT values; then
        // 120 dp is used, e.g. 240 px at density 2.0, leaving a 1680 px preview limit on a 1920 px
        // screen.
        float captureButtonHeight = mButtonPhotoCapture.getLayoutParams().height;
        if (captureButtonHeight < 100) {
            captureButtonHeight = 120 * getResources().getDisplayMetrics().density; //default;
        }
        mPreview.setMaxHeight(getResources().getDisplayMetrics().heightPixels - (int) captureButtonHeight);

        PackageManager pm = ZaldatixApplication.context().getPackageManager();
        boolean hasFrontCamera = pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT);
        boolean hasRearCamera = pm.hasSystemFeature(PackageManager.FEATURE_CAMERA);
        // With neither camera feature, capture and flip are hidden and the gallery chooser opens
        // straight away.
        if(!hasFrontCamera && !hasRearCamera){
            mButtonPhotoCapture.setVisibility(View.INVISIBLE);
            mButtonFlipCamera.setVisibility(View.INVISIBLE);
            galleryClicked();
        }
        // For these gen mode values the root gets a fixed background color; otherwise the
        // activity's camera_text view is made black, so the activity layout must contain that
        // view.
        if (ALAppController.getGenMode() == 15
                || ALAppController.getGenMode() == 5
                || ALAppController.getGenMode() == 13
                || ALAppController.getGenMode() == 17
                || ALAppController.getGenMode() == 18)
        {
            cameraFragment.setBackgroundColor(Color.parseColor("#ff1d1b1b"));
        }
        else
        {
            TextView cameraText = (TextView) getActivity().findViewById(R.id.camera_text);
            cameraText.setTextColor(Color.BLACK);

        }
    }

    /**
     * Set in onCreateView and flipCamera, and read by the delayed open in onResume and by
     * mPicture.
     */
    private int mActiveCameraId;

    /**
     * Shared by all instances; it runs the delayed camera open and sets or clears the
     * touch-blocking window flag.
     */
    static final private Handler handler = new Handler();

    @Override
    public void onResume() {
        super.onResume();
        // The camera opens 100 ms after resume, unless the fragment was paused by then: onPause
        // has released the camera already, and the next resume posts this again. This is posted
        // even when the activity finishes just below, whose pause then keeps the camera closed.
        // A failure to open is told to the user, and the preview stays without a camera.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isResumed()) {
                    return;
                }
                try {
                    mPreview.setCameraId(mActiveCameraId);
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(getActivity(), "Camera is inaccessible. If the problem persists, restart your device.", Toast.LENGTH_LONG).show();
                }
            }
        }, 100);
        // The flag is cleared before finishing, so only one resume acts on it.
        if (NewPhotoActivity.shouldGoHome) {
            NewPhotoActivity.shouldGoHome = false;
            getActivity().finish();
            return;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Released on every pause so the camera is free for other apps; the next onResume opens it
        // again.
        mPreview.releaseCamera();
    }

    /**
     * The chooser offers ACTION_GET_CONTENT apps plus the MediaStore picker as an extra entry; the
     * pick comes back through onActivityResult with SELECT_IMAGE.
     */
    @OnClick(R.id.btn_gallery)
    public void galleryClicked(){
        try {
            Intent galleryIntent = new Intent(Intent.ACTION_GET_CONTENT);
            galleryIntent.setType("image/*");

            Intent photoPicker = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            photoPicker.setType("image/*");

            Intent chooser = Intent.createChooser(galleryIntent, "Select Image");
            chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[] { photoPicker });

            startActivityForResult(chooser, SELECT_IMAGE);
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(getActivity(), "No gallery found", Toast.LENGTH_LONG).show();
        }
    }

    @OnClick(R.id.btn_back)
    public void backClicked(){
        // Finishes the whole activity, not only this fragment.
        getActivity().finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks leave the camera screen unchanged.
        if (requestCode == SELECT_IMAGE && resultCode == Activity.RESULT_OK) {
            try {
                InputStream imageStream = getActivity().getContentResolver().openInputStream(data.getData());
                byte[] bytes = ByteImageToSquareBitmapConverter.readBytesFromInputStream(imageStream);
                Bitmap resizeCroppedBitmap = ByteImageToSquareBitmapConverter.scaleAndCropBytes(bytes);

                // The orientation is read after scaling and cropping and is applied to the cropped
                // bitmap; it is 0 when the URI yields no single MediaStore row.
                int rotation = getOrientation(getActivity(), data.getData());
                resizeCroppedBitmap = rotateBitmap(resizeCroppedBitmap, rotation);
                addNextFragment(resizeCroppedBitmap);
            } catch (FileNotFoundException e) {
                // Only logged, so the user stays on the camera screen.
                Log.e(TAG, "Could not find file at URI: " + data.getData(), e);
            }
        }
    }

    /**
     * Returns a rotated copy and recycles source, so callers must only use the returned bitmap. An
     * immutable source turned by 0 degrees comes back itself, unrecycled. On OutOfMemoryError the
     * unrotated source is returned unrecycled. Any other exception returns null.
     */
    public static Bitmap rotateBitmap(Bitmap source, int angle)
    {
        Bitmap retVal;

        try
        {
            Matrix matrix = new Matrix();
            matrix.postRotate(angle);
            retVal = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
            if(retVal != source && !source.isRecycled())
            {
                source.recycle();
            }
        }
        catch (OutOfMemoryError outOfMemoryError)
        {
            retVal = source;
        }
        catch (Exception exception)
        {
            retVal = null;
        }

        return retVal;
    }

    /**
     * Reads the MediaStore orientation column for the URI. Returns 0 (upright) when the query
     * yields null or anything other than exactly one row.
     */
    static int getOrientation(Context context, Uri photoUri) {
        Cursor cursor = context.getContentResolver().query(photoUri,
                new String[] { MediaStore.Images.ImageColumns.ORIENTATION }, null, null, null);

        if (cursor == null || cursor.getCount() != 1) {
            if (cursor != null) {
                cursor.close();
            }
            return 0;
        }

        cursor.moveToFirst();
        int orientation = cursor.getInt(0);
        cursor.close();
        return orientation;
    }

    /**
     * The bitmap is stored on the activity and not passed to the next fragment, which replaces the
     * whole content view. The back stack entry lets Back return here, and onResume then reopens
     * the camera.
     */
    private void addNextFragment(Bitmap resizeCroppedBitmap) {
        ((NewPhotoActivity) getActivity()).setCurrentBitmap(resizeCroppedBitmap);

        getFragmentManager().beginTransaction().
                replace(android.R.id.content, new EyesAndMouthFragment()).
                addToBackStack(CameraFragment.class.getName()).commit();
    }

    @OnClick(R.id.btn_photo_capture)
    public void takePicture() {
        try {
            // Touches are blocked before capture so a second tap cannot start another capture;
            // only the failure path below lifts the block.
            disableUI();
            mPreview.takePicture(mPicture);
        } catch (Exception e) {
            Toast.makeText(getActivity(), "Camera is inaccessible. If the problem persists, restart your device.", Toast.LENGTH_LONG).show();
            enableUI();
        }
    }

    @OnClick(R.id.btn_photo_flip_camera)
    public void flipCamera() {
        try {
            // The current camera is released first, so the new id can be opened.
            mPreview.releaseCamera();

            Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
            Camera.getCameraInfo(mActiveCameraId, cameraInfo);
            // Picks the opposite facing: back becomes front, and anything else becomes back. The
            // current id is passed as the second argument, e.g. from a back camera it asks for a
            // front one.
            mActiveCameraId = mPreview.getCameraId(cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK
                    ? Camera.CameraInfo.CAMERA_FACING_FRONT
                    : Camera.CameraInfo.CAMERA_FACING_BACK,
                    mActiveCameraId);

            // If this throws, mActiveCameraId already holds the new id and the toast is shown.
            mPreview.setCameraId(mActiveCameraId);
        } catch (Exception e) {
            Toast.makeText(getActivity(), "Unable to flip the camera", Toast.LENGTH_LONG).show();
        }
    }

    void disableUI() {
        // FLAG_NOT_TOUCHABLE makes the whole window ignore touches until enableUI clears it; both
        // changes are posted to the handler rather than made directly.
        handler.post(new Runnable() {

            @Override
            public void run() {
                getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            }
        });
    }

    void enableUI() {
        handler.post(new Runnable() {

            @Override
            public void run() {
                getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            }
        });
    }
}
