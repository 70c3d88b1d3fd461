package com.daltedex.module_pixelpaint.puzzle.drag;

/**
 * A view that takes part in tray drags. {@link DragDropHelper} collects every visible view that
 * implements it.
 */
public interface DroppableListener {
    /**
     * @return for a drop (action 3), whether the view took the dragged piece
     */
    boolean onDragDropEvent(DragDropEvent event);
}
