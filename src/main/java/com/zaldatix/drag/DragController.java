package com.zaldatix.drag;

/**
 * Controls a drag started from a {@link DragSource}.
 */
public class DragController {
}
