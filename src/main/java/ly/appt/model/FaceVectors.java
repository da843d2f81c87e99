/*
 * Stores five face points as ten floats so the object can be serialized. The constructor flattens
 * the PointF arguments, each getter builds a fresh PointF from its pair, and scale rewrites every
 * value in place to move from view to bitmap coordinates.
 */
package ly.appt.model;

import android.graphics.PointF;

import java.io.Serializable;

/**
 * The five points placed on a face (eyes, ears, mouth). Kept as plain floats, since PointF is not
 * Serializable and NewPhotoActivity saves these in its instance state.
 */
public class FaceVectors implements Serializable {

    /**
     * A fixed id keeps saved instance state readable as long as the field layout stays compatible.
     */
    private static final long serialVersionUID = 1L;

    /** x and y of the left eye, left ear, right eye, right ear and mouth, in that order. */
    private final float[] mPoints = new float[10];

    public FaceVectors(PointF leftEye, PointF leftEar, PointF rightEye, PointF rightEar, PointF mouth) {
        PointF[] points = {leftEye, leftEar, rightEye, rightEar, mouth};
        for (int i = 0; i < points.length; i++) {
            // Point i goes to slots 2i and 2i + 1; a null argument throws NullPointerException
            // here.
            mPoints[2 * i] = points[i].x;
            mPoints[2 * i + 1] = points[i].y;
        }
    }

    public PointF getLeftEye() {
        return getPoint(0);
    }

    public PointF getLeftEar() {
        return getPoint(1);
    }

    public PointF getRightEye() {
        return getPoint(2);
    }

    public PointF getRightEar() {
        return getPoint(3);
    }

    public PointF getMouth() {
        return getPoint(4);
    }

    private PointF getPoint(int index) {
        // A new PointF is made on every call, so changing a returned point leaves the stored
        // values untouched.
        return new PointF(mPoints[2 * index], mPoints[2 * index + 1]);
    }

    /**
     * Turns view coordinates into bitmap coordinates. EyesAndMouthView draws the bitmap at the
     * view's height, so one factor serves both axes.
     */
    public void scale(int viewHeight, int bitmapHeight) {
        // With viewHeight 1024 and bitmapHeight 512 the factor is 0.5 and (300, 600) becomes (150,
        // 300); each call multiplies again, so scaling twice compounds.
        float factor = (float) bitmapHeight / viewHeight;
        for (int i = 0; i < mPoints.length; i++) {
            mPoints[i] *= factor;
        }
    }
}
