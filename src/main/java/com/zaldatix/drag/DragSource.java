package com.zaldatix.drag;

import android.view.View;

/**
 * Interface defining an object that can originate a drag.
 */
public interface DragSource {

    /**
     * Specify a DragController to use.
     */
    void setDragController(DragController dragger);

    /**
     * Apprises the source of the completion of the drag.
     *
     * @param target The object that has received the drop.
     * @param success Whether the drag was successful.
     */
    void onDropCompleted(View target, boolean success);
}
