/*
 * Holds five face markers as fractions of the view size, so they keep their relative place when
 * the view is resized, and draws the photo scaled to the view height with one circle per marker. A
 * touch down picks the closest shown marker through the CustomDragListner methods and opens a
 * drag. Each move or lift clamps the touch to the view and stores it back as fractions, and a lift
 * or cancel closes the drag. Ears take part in drawing and picking only after
 * setEarsEnabled(true).
 */
package ly.appt;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.zaldatix.main.CustomDragListner;

/**
 * Shows the new photo with draggable markers for both eyes, the mouth and, when enabled, both
 * ears. A touch takes the closest marker and drags it, kept inside the view. The getters answer
 * view coordinates.
 */
public class EyesAndMouthView extends View implements CustomDragListner {

    /**
     * Indexes into START, COLORS and mMarkers; the first three are always shown, the last two only
     * with ears enabled.
     */
    private static final int LEFT_EYE = 0;
    private static final int RIGHT_EYE = 1;
    private static final int MOUTH = 2;
    private static final int LEFT_EAR = 3;
    private static final int RIGHT_EAR = 4;

    /** Where the markers start, as fractions of the view's width and height. */
    private static final float[][] START = {
            {0.37f, 0.42f}, {0.63f, 0.42f}, {0.5f, 0.7f}, {0.18f, 0.5f}, {0.82f, 0.5f}};
    /**
     * ARGB colours matched to markers by index: both eyes share one colour, and both ears share
     * another.
     */
    private static final int[] COLORS = {
            0xff2196f3, 0xff2196f3, 0xffe53935, 0xff43a047, 0xff43a047};

    /** The markers' places, as fractions of the view's width and height. */
    private final float[][] mMarkers = new float[5][];
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mImageRect = new RectF();
    private final float mRadius;
    private Bitmap mBitmap;
    private boolean mEarsEnabled;
    /**
     * Index of the marker a drag moves; it matters only while mDragOpen is true.
     */
    private int mDragged;
    private boolean mDragOpen;

    public EyesAndMouthView(Context context, AttributeSet attrs) {
        super(context, attrs);
        for (int i = 0; i < mMarkers.length; i++) {
            // Copied so that moving a marker never changes the shared START table.
            mMarkers[i] = START[i].clone();
        }
        float density = getResources().getDisplayMetrics().density;
        // Scaled by display density so markers look the same size on every screen; density 2 gives
        // a 24-pixel radius and a 6-pixel stroke.
        mRadius = 12 * density;
        mPaint.setStrokeWidth(3 * density);
    }

    public void setPreviewImageBitmap(Bitmap bitmap) {
        mBitmap = bitmap;
        invalidate();
    }

    public void setEarsEnabled(boolean enabled) {
        mEarsEnabled = enabled;
        invalidate();
    }

    public PointF getLeftEyePoint() {
        return getMarkerPoint(LEFT_EYE);
    }

    public PointF getLeftEarPoint() {
        return getMarkerPoint(LEFT_EAR);
    }

    public PointF getRightEyePoint() {
        return getMarkerPoint(RIGHT_EYE);
    }

    public PointF getRightEarPoint() {
        return getMarkerPoint(RIGHT_EAR);
    }

    public PointF getMouthPoint() {
        return getMarkerPoint(MOUTH);
    }

    private PointF getMarkerPoint(int marker) {
        // For example, the mouth's start (0.5, 0.7) in a 1080x1500 view is (540, 1050).
        return new PointF(mMarkers[marker][0] * getWidth(), mMarkers[marker][1] * getHeight());
    }

    private int getMarkerCount() {
        // Ears are the last two indexes, so cutting the count hides them from both drawing and
        // picking.
        return mEarsEnabled ? 5 : 3;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A recycled bitmap can't be drawn, so only the markers are shown then.
        if (mBitmap != null && !mBitmap.isRecycled()) {
            // Drawn at the view's height from the left edge, so FaceVectors.scale maps both axes
            // with the one factor bitmap height / view height.
            mImageRect.set(0, 0, mBitmap.getWidth() * getHeight() / (float) mBitmap.getHeight(), getHeight());
            canvas.drawBitmap(mBitmap, null, mImageRect, mPaint);
        }
        for (int i = 0; i < getMarkerCount(); i++) {
            PointF point = getMarkerPoint(i);
            mPaint.setColor(COLORS[i]);
            // Only the marker being dragged is drawn filled.
            mPaint.setStyle(mDragOpen && i == mDragged ? Paint.Style.FILL : Paint.Style.STROKE);
            canvas.drawCircle(point.x, point.y, mRadius, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A down always starts a drag, since some shown marker is always the closest.
                int closest = getClosestButton(event);
                if (closest == MOUTH) {
                    return startMouthDrag(event);
                } else if (closest == LEFT_EYE) {
                    return startLeftEyeDrag(event);
                } else if (closest == RIGHT_EYE) {
                    return startRightEyeDrag(event);
                }
                // The ears have no start method of their own in CustomDragListner.
                mDragged = closest;
                // Ears set mDragged directly and then use the shared start.
                return startDrag(event);
            case MotionEvent.ACTION_MOVE:
                // getPosition ignores this when no drag is open.
                getPosition((int) event.getX(), (int) event.getY());
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The lift point is stored before the drag is closed, because getPosition does
                // nothing once it is closed.
                getPosition((int) event.getX(), (int) event.getY());
                isDragOpen(false);
                return true;
        }
        return super.onTouchEvent(event);
    }

    /** Moves the dragged marker to the touch, kept inside the view. */
    @Override
    public void getPosition(int x, int y) {
        // Moves that come before a down or after a lift change nothing.
        if (!mDragOpen) {
            return;
        }
        int[] position = new int[2];
        validate(x, y, position);
        // Stored as fractions: x 540 in a 1080-wide view gives 0.5.
        mMarkers[mDragged][0] = position[0] / (float) getWidth();
        mMarkers[mDragged][1] = position[1] / (float) getHeight();
        invalidate();
    }

    /** Writes x and y, each held within the view's bounds, into position. */
    @Override
    public void validate(int x, int y, int[] position) {
        // With width 1080, x -20 becomes 0 and x 1200 becomes 1080, so a marker can sit on the
        // edge but never beyond it.
        position[0] = Math.max(0, Math.min(x, getWidth()));
        position[1] = Math.max(0, Math.min(y, getHeight()));
    }

    /** Answers the shown marker nearest the touch. */
    @Override
    public int getClosestButton(MotionEvent event) {
        int closest = 0;
        float closestDistance = Float.MAX_VALUE;
        for (int i = 0; i < getMarkerCount(); i++) {
            PointF point = getMarkerPoint(i);
            float dx = point.x - event.getX();
            float dy = point.y - event.getY();
            // Squared distances keep the order without a square root, and the strict test lets the
            // lower index win a tie.
            if (dx * dx + dy * dy < closestDistance) {
                closestDistance = dx * dx + dy * dy;
                closest = i;
            }
        }
        return closest;
    }

    @Override
    public boolean startMouthDrag(MotionEvent event) {
        mDragged = MOUTH;
        return startDrag(event);
    }

    @Override
    public boolean startLeftEyeDrag(MotionEvent event) {
        mDragged = LEFT_EYE;
        return startDrag(event);
    }

    @Override
    public boolean startRightEyeDrag(MotionEvent event) {
        mDragged = RIGHT_EYE;
        return startDrag(event);
    }

    private boolean startDrag(MotionEvent event) {
        // The drag is opened first; otherwise getPosition would ignore the starting touch.
        isDragOpen(true);
        getPosition((int) event.getX(), (int) event.getY());
        // Returning true claims the gesture, so the view gets the move and up events that follow.
        return true;
    }

    /** While a drag is open the dragged marker is drawn filled. */
    @Override
    public void isDragOpen(boolean open) {
        mDragOpen = open;
        invalidate();
    }
}
