/*
 * Drives a camera2 capture screen. onCreateView picks the front camera, else the first id;
 * onResume opens it, and onPause closes the session, device and reader. startPreview is called
 * from both the camera's onOpened and the TextureView's surface callback, and it proceeds only
 * once both exist, building the ImageReader and a session with the preview and JPEG surfaces. A
 * capture or a gallery pick becomes a square bitmap through ByteImageToSquareBitmapConverter, is
 * handed to NewPhotoActivity, and EyesAndMouthFragment replaces the content on the back stack. All
 * camera callbacks are posted to one Handler, so they run in order on the thread that built the
 * fragment.
 */
package ly.appt.newphoto;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.Image;
import android.media.ImageReader;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.util.Size;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.Arrays;

import ly.appt.R;
import ly.appt.helper.ByteImageToSquareBitmapConverter;

/**
 * CameraFragment on the camera2 API: a TextureView preview, a JPEG capture through an
 * ImageReader, a front/back flip and a gallery pick. Both routes end in addNextFragment with a
 * square bitmap.
 */
public class CameraFragment2 extends LargeViewFragment {

    private static final String TAG = CameraFragment2.class.getSimpleName();

    /**
     * Request code of the gallery chooser; onActivityResult acts only on this code with RESULT_OK.
     */
    private static final int SELECT_IMAGE = 1;

    /**
     * ButterKnife fills these in onCreateView, so they are null before it runs.
     */
    @BindView(R.id.cameraFragment2) FrameLayout cameraFragment2;
    @BindView(R.id.btn_photo_capture2) ImageButton mButtonPhotoCapture;
    @BindView(R.id.btn_photo_flip_camera2) ImageButton mButtonFlipCamera;
    @BindView(R.id.btn_back2) ImageButton mBackButton;
    @BindView(R.id.btn_gallery2) ImageButton mButtonGallery;
    @BindView(R.id.view_window2) View mPictureBox;

    private TextureView mTextureView;
    private CameraManager mCameraManager;
    private String mActiveCameraId;
    /**
     * Non-null only between onOpened and closeCamera; startPreview and takePicture rely on that.
     */
    CameraDevice mCameraDevice;
    /**
     * Set only in onConfigured, so a capture before the session is ready fails and goes to
     * takePicture's catch.
     */
    private CameraCaptureSession mSession;
    private ImageReader mImageReader;
    private final Handler handler = new Handler();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_camera2, container, false);
        ButterKnife.bind(this, v);
        mTextureView = (TextureView) v.findViewById(R.id.texture2);
        mTextureView.setSurfaceTextureListener(mSurfaceTextureListener);
        mCameraManager = (CameraManager) getActivity().getSystemService(Context.CAMERA_SERVICE);
        try {
            // The front camera first, else the first camera. It is opened in onResume.
            String[] cameraIds = mCameraManager.getCameraIdList();
            // getCameraId falls back to the first id, and with no cameras at all this leaves null.
            mActiveCameraId = getCameraId(CameraCharacteristics.LENS_FACING_FRONT,
                    cameraIds.length > 0 ? cameraIds[0] : null);
            // The flip button is shown only when there is a second camera to flip to.
            mButtonFlipCamera.setVisibility(cameraIds.length > 1 ? View.VISIBLE : View.GONE);
        } catch (CameraAccessException e) {
            // On an access failure mActiveCameraId stays null, which onViewCreated treats as
            // having no camera.
            e.printStackTrace();
        }
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Without a camera only the gallery is left.
        if (mActiveCameraId == null) {
            mButtonPhotoCapture.setVisibility(View.INVISIBLE);
            mButtonFlipCamera.setVisibility(View.INVISIBLE);
            galleryClicked();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Opened on every resume because onPause always closes it.
        openCamera();
        // NewPhotoActivity.shouldGoHome is read once and cleared, so each time it is set it
        // finishes the activity a single time.
        if (NewPhotoActivity.shouldGoHome) {
            NewPhotoActivity.shouldGoHome = false;
            getActivity().finish();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Closing on pause frees the camera for other apps while this screen is hidden.
        closeCamera();
    }

    /** Answers the first camera with that facing, else currentId. */
    private String getCameraId(int facing, String currentId) throws CameraAccessException {
        for (String id : mCameraManager.getCameraIdList()) {
            // getFacing's Integer is unboxed to compare with facing; the first matching id wins.
            if (getFacing(id) == facing) {
                return id;
            }
        }
        return currentId;
    }

    private Integer getFacing(String cameraId) throws CameraAccessException {
        return mCameraManager.getCameraCharacteristics(cameraId).get(CameraCharacteristics.LENS_FACING);
    }

    /** Failures are told to the user and leave the preview without a camera, as in CameraFragment. */
    private void openCamera() {
        try {
            // Opening is asynchronous, and its outcome arrives through this callback on handler.
            mCameraManager.openCamera(mActiveCameraId, new CameraDevice.StateCallback() {
                @Override
                public void onOpened(CameraDevice camera) {
                    // A pause may have come first; then the camera is not kept.
                    if (!isResumed()) {
                        camera.close();
                        return;
                    }
                    mCameraDevice = camera;
                    startPreview();
                }

                @Override
                public void onDisconnected(CameraDevice camera) {
                    // After a disconnect or error everything is closed and nothing reopens until
                    // the next onResume.
                    closeCamera();
                }

                @Override
                public void onError(CameraDevice camera, int error) {
                    Log.e(TAG, "Camera error " + error);
                    closeCamera();
                }
            }, handler);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getActivity(), "Camera is inaccessible. If the problem persists, restart your device.", Toast.LENGTH_LONG).show();
        }
    }

    private void closeCamera() {
        // The session goes first, then the device, then the reader whose surface was one of the
        // session's outputs; nulling each field lets startPreview and onConfigured see that the
        // camera is gone and makes a second call do nothing.
        if (mSession != null) {
            mSession.close();
            mSession = null;
        }
        if (mCameraDevice != null) {
            mCameraDevice.close();
            mCameraDevice = null;
        }
        if (mImageReader != null) {
            mImageReader.close();
            mImageReader = null;
        }
    }

    private final TextureView.SurfaceTextureListener mSurfaceTextureListener = new TextureView.SurfaceTextureListener() {
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
            // Covers the order where the camera opened before the surface existed.
            startPreview();
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            // Answering true lets the TextureView release the SurfaceTexture itself.
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {
        }
    };

    /** Runs once both the camera and the preview's surface are there, whichever comes last. */
    private void startPreview() {
        if (mCameraDevice == null || !mTextureView.isAvailable()) {
            return;
        }
        try {
            StreamConfigurationMap map = mCameraManager.getCameraCharacteristics(mActiveCameraId)
                    .get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
            // The JPEG size is the smallest one whose short side reaches SIDE (512), so the
            // converter gets enough pixels without decoding far more than needed.
            Size jpegSize = chooseSize(map.getOutputSizes(ImageFormat.JPEG), ByteImageToSquareBitmapConverter.SIDE);
            Size previewSize = chooseSize(map.getOutputSizes(SurfaceTexture.class), mTextureView.getWidth());
            // One image buffer only; the listener copies the bytes and closes the image so the
            // next capture has room.
            mImageReader = ImageReader.newInstance(jpegSize.getWidth(), jpegSize.getHeight(), ImageFormat.JPEG, 1);
            mImageReader.setOnImageAvailableListener(mOnImageAvailableListener, handler);

            // The buffer size sets the resolution the camera delivers into the texture.
            mTextureView.getSurfaceTexture().setDefaultBufferSize(previewSize.getWidth(), previewSize.getHeight());
            // The view stretches the upright preview to its own size; this scales it back to its
            // aspect, filling the view and cropping the overhang.
            float vw = mTextureView.getWidth(), vh = mTextureView.getHeight();
            // For a 1080x1500 view and a 1280x720 preview (720x1280 upright), fill = max(1.5,
            // 1.171875) = 1.5, so the x scale is 720*1.5/1080 = 1.0 and the y scale is
            // 1280*1.5/1500 = 1.28 about the centre, with the overhang above and below cut off.
            float fill = Math.max(vw / previewSize.getHeight(), vh / previewSize.getWidth());
            Matrix matrix = new Matrix();
            matrix.setScale(previewSize.getHeight() * fill / vw, previewSize.getWidth() * fill / vh, vw / 2, vh / 2);
            mTextureView.setTransform(matrix);

            // Both surfaces are session outputs, but the repeating request targets only the
            // preview; the reader receives frames only from takePicture's capture.
            final Surface previewSurface = new Surface(mTextureView.getSurfaceTexture());
            mCameraDevice.createCaptureSession(Arrays.asList(previewSurface, mImageReader.getSurface()),
                    new CameraCaptureSession.StateCallback() {
                        @Override
                        public void onConfigured(CameraCaptureSession session) {
                            // The session can finish configuring after closeCamera; it is then not
                            // stored and no request is sent.
                            if (mCameraDevice == null) {
                                return;
                            }
                            mSession = session;
                            try {
                                CaptureRequest.Builder request = mCameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
                                request.addTarget(previewSurface);
                                session.setRepeatingRequest(request.build(), null, handler);
                            } catch (CameraAccessException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onConfigureFailed(CameraCaptureSession session) {
                            // The preview stays blank, with no retry until the camera is opened
                            // again.
                            Log.e(TAG, "Could not start the preview");
                        }
                    }, handler);
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }

    /** The smallest size whose short side reaches minSide, else the largest. */
    private static Size chooseSize(Size[] sizes, int minSide) {
        // sizes must hold at least one entry, since sizes[0] is read before the loop.
        Size chosen = null;
        Size largest = sizes[0];
        for (Size size : sizes) {
            // Areas are computed as long so large sizes cannot overflow int. For 4000x3000,
            // 1280x720 and 640x480 with minSide 512, 640x480 is too short, so 1280x720 is the
            // smallest that qualifies; if none qualify, the largest is answered.
            long area = (long) size.getWidth() * size.getHeight();
            if (area > (long) largest.getWidth() * largest.getHeight()) {
                largest = size;
            }
            if (Math.min(size.getWidth(), size.getHeight()) >= minSide
                    && (chosen == null || area < (long) chosen.getWidth() * chosen.getHeight())) {
                chosen = size;
            }
        }
        return chosen != null ? chosen : largest;
    }

    private final ImageReader.OnImageAvailableListener mOnImageAvailableListener = new ImageReader.OnImageAvailableListener() {
        @Override
        public void onImageAvailable(ImageReader reader) {
            Image image = reader.acquireLatestImage();
            // A JPEG arrives as a single plane, so its buffer holds the whole encoded file.
            ByteBuffer buffer = image.getPlanes()[0].getBuffer();
            byte[] data = new byte[buffer.remaining()];
            buffer.get(data);
            // The bytes are copied out first so the image can be closed and the reader's one
            // buffer freed.
            image.close();
            try {
                // Turned as in CameraFragment: 270 degrees for a front camera, 90 otherwise.
                boolean front = getFacing(mActiveCameraId) == CameraCharacteristics.LENS_FACING_FRONT;
                // Runs on handler; bytes that do not decode give a null bitmap, which is passed on
                // as is.
                addNextFragment(ByteImageToSquareBitmapConverter.scaleCropAndRotateBytes(front ? 270 : 90, data));
            } catch (CameraAccessException e) {
                e.printStackTrace();
            }
        }
    };

    @OnClick(R.id.btn_gallery2)
    public void galleryClicked() {
        try {
            // GET_CONTENT is the main intent and the MediaStore PICK is added as an initial
            // intent, so the chooser offers both kinds of app.
            Intent galleryIntent = new Intent(Intent.ACTION_GET_CONTENT);
            galleryIntent.setType("image/*");

            Intent photoPicker = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            photoPicker.setType("image/*");

            Intent chooser = Intent.createChooser(galleryIntent, "Select Image");
            chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[] { photoPicker });

            // Started from the fragment, so the result returns to this fragment's
            // onActivityResult.
            startActivityForResult(chooser, SELECT_IMAGE);
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(getActivity(), "No gallery found", Toast.LENGTH_LONG).show();
        }
    }

    @OnClick(R.id.btn_back2)
    public void backClicked() {
        getActivity().finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == SELECT_IMAGE && resultCode == Activity.RESULT_OK) {
            try {
                // A URI that cannot be opened throws FileNotFoundException, which is logged, and
                // the screen stays as it was.
                InputStream imageStream = getActivity().getContentResolver().openInputStream(data.getData());
                byte[] bytes = ByteImageToSquareBitmapConverter.readBytesFromInputStream(imageStream);
                Bitmap resizeCroppedBitmap = ByteImageToSquareBitmapConverter.scaleAndCropBytes(bytes);
                // Gallery images are cropped and scaled without a turn, then turned by the
                // orientation CameraFragment.getOrientation reads for the URI.
                addNextFragment(CameraFragment.rotateBitmap(resizeCroppedBitmap, CameraFragment.getOrientation(getActivity(), data.getData())));
            } catch (FileNotFoundException e) {
                Log.e(TAG, "Could not find file at URI: " + data.getData(), e);
            }
        }
    }

    private void addNextFragment(Bitmap resizeCroppedBitmap) {
        ((NewPhotoActivity) getActivity()).setCurrentBitmap(resizeCroppedBitmap);

        // Replaces the whole activity content; the back stack entry lets Back return to the
        // camera, which onResume then reopens.
        getFragmentManager().beginTransaction().
                replace(android.R.id.content, new EyesAndMouthFragment()).
                addToBackStack(CameraFragment2.class.getName()).commit();
    }

    /** Touch stays blocked while a picture is pending; EyesAndMouthFragment lifts it. */
    @OnClick(R.id.btn_photo_capture2)
    public void takePicture() {
        try {
            // Blocks further taps so a second capture cannot start while one is pending; the catch
            // below lifts the block again.
            getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            // With no open camera or session, this throws NullPointerException, which the catch
            // turns into the toast.
            CaptureRequest.Builder request = mCameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_STILL_CAPTURE);
            request.addTarget(mImageReader.getSurface());
            mSession.capture(request.build(), null, handler);
        } catch (Exception e) {
            Toast.makeText(getActivity(), "Camera is inaccessible. If the problem persists, restart your device.", Toast.LENGTH_LONG).show();
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        }
    }

    @OnClick(R.id.btn_photo_flip_camera2)
    public void flipCamera() {
        try {
            // The device is closed before another is opened; a back camera flips to front and any
            // other facing flips to back, and when no camera has the wanted facing, getCameraId
            // keeps the current id.
            closeCamera();
            mActiveCameraId = getCameraId(getFacing(mActiveCameraId) == CameraCharacteristics.LENS_FACING_BACK
                    ? CameraCharacteristics.LENS_FACING_FRONT
                    : CameraCharacteristics.LENS_FACING_BACK,
                    mActiveCameraId);
            openCamera();
        } catch (Exception e) {
            Toast.makeText(getActivity(), "Unable to flip the camera", Toast.LENGTH_LONG).show();
        }
    }
}
