package com.daltedex.module_pixelpaint.puzzle.drag;

/**
 * Event of a tray drag sent by {@link DragDropHelper} to each {@link DroppableListener}.
 * Actions: 1 drag started, 2 moving over the target, 3 dropped on the target, 4 drag ended,
 * 5 entered a target, 6 left a target. Raw coordinates are set for 2 and 3.
 */
public class DragDropEvent {
    private final int action;
    private final float rawX;
    private final float rawY;

    private DragDropEvent(int action, float rawX, float rawY) {
        this.action = action;
        this.rawX = rawX;
        this.rawY = rawY;
    }

    public static DragDropEvent obtain(int action) {
        return new DragDropEvent(action, 0f, 0f);
    }

    public static DragDropEvent obtain(int action, float rawX, float rawY) {
        return new DragDropEvent(action, rawX, rawY);
    }

    public int getAction() {
        return action;
    }

    public float getRawX() {
        return rawX;
    }

    public float getRawY() {
        return rawY;
    }
}
