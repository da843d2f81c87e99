/*
 * Shows the preview of an android.hardware.Camera on a SurfaceView. Preview starts only when both
 * a camera has been set through setCameraId and the surface exists, so whichever of setCameraId
 * and surfaceCreated comes second starts it, with mSurfaceReady tracking the surface. onMeasure
 * sets the height from the preview's aspect ratio, capped at mMaxHeight. releaseCamera frees the
 * camera and is also the first step of setCameraId.
 */
package ly.appt.newphoto;

import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

/**
 * Live preview of an android.hardware.Camera for CameraFragment. setCameraId opens a camera and
 * shows it once the surface exists; the view never measures taller than setMaxHeight allows.
 */
public class Preview extends SurfaceView implements SurfaceHolder.Callback {

    private static final String TAG = Preview.class.getSimpleName();

    private Camera mCamera;
    private boolean mSurfaceReady;
    /**
     * Integer.MAX_VALUE means no cap until setMaxHeight is called.
     */
    private int mMaxHeight = Integer.MAX_VALUE;

    public Preview(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
    }

    /** Answers the first camera with that facing, else currentId. */
    public int getCameraId(int facing, int currentId) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int id = 0; id < Camera.getNumberOfCameras(); id++) {
            Camera.getCameraInfo(id, info);
            if (info.facing == facing) {
                return id;
            }
        }
        return currentId;
    }

    /** Releases any open camera, then opens this one and shows its preview. */
    public void setCameraId(int cameraId) {
        releaseCamera();
        // The old camera is already released, so if Camera.open throws because the camera is busy,
        // mCamera stays null.
        mCamera = Camera.open(cameraId);
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        // The screen is upright. The front camera's preview is mirrored, so its turn runs the
        // other way.
        mCamera.setDisplayOrientation(info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT
                ? (360 - info.orientation) % 360 : info.orientation);
        if (mSurfaceReady) {
            startPreview();
        }
        // Asks for a new measure, since onMeasure uses the new camera's preview size.
        requestLayout();
    }

    public void setMaxHeight(int maxHeight) {
        mMaxHeight = maxHeight;
        requestLayout();
    }

    public void releaseCamera() {
        if (mCamera != null) {
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    public void takePicture(Camera.PictureCallback callback) {
        // Only the JPEG callback is given; the shutter and raw callbacks are null.
        mCamera.takePicture(null, null, callback);
    }

    private void startPreview() {
        try {
            mCamera.setPreviewDisplay(getHolder());
            mCamera.startPreview();
        } catch (IOException e) {
            Log.e(TAG, "Could not start the preview", e);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        if (mCamera != null) {
            // Upright, the preview's long side runs down the screen.
            Camera.Size size = mCamera.getParameters().getPreviewSize();
            // With width 1080 and a 1920x1080 preview, height = 1080 * 1920 / 1080 = 1920,
            // computed in integer arithmetic.
            height = width * size.width / size.height;
        }
        // The width is taken from the spec whatever its mode; only the height is capped, so a 1500
        // cap turns 1920 into 1500.
        setMeasuredDimension(width, Math.min(height, mMaxHeight));
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mSurfaceReady = true;
        if (mCamera != null) {
            startPreview();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        mSurfaceReady = false;
        // The camera is kept and only the preview stops; surfaceCreated restarts it when the
        // surface comes back.
        if (mCamera != null) {
            mCamera.stopPreview();
        }
    }
}
