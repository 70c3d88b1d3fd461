package com.daltedex.module_pixelpaint.puzzle.drag;

import android.view.View;

/**
 * A {@link DroppableListener} view with its window bounds.
 */
public class DraggableElement extends BaseElement {

    public DraggableElement(View view) {
        super(view);
    }

    public boolean onDragDropEvent(DragDropEvent event) {
        return ((DroppableListener) view).onDragDropEvent(event);
    }
}
