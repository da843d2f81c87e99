/*
 * Callbacks for a drag: reporting and validating positions, choosing the closest button, starting
 * mouth or eye drags, and reporting open state.
 */
package com.zaldatix.main;

import android.view.MotionEvent;

public interface CustomDragListner {
    void getPosition(int x, int y);
    void validate(int x, int y, int[] position);
    int getClosestButton(final MotionEvent event);
    boolean startMouthDrag(final MotionEvent event);
    boolean startLeftEyeDrag(final MotionEvent event);
    boolean startRightEyeDrag(final MotionEvent event);
    void isDragOpen(boolean open);
}
