/*
 * Layout that accepts drop events from the drag-and-drop system. When a dragged block is released
 * over it, it reports the adapter's dragging value and the release screen coordinates to a
 * registered listener, then clears the adapter's dragging position. Nothing happens on a drop
 * unless both the adapter and the listener have been set.
 */
package com.daltedex.module_pixelpaint.puzzle.view;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;

import com.daltedex.module_pixelpaint.puzzle.PuzzleBlockAdapter;
import com.daltedex.module_pixelpaint.puzzle.drag.DragDropEvent;
import com.daltedex.module_pixelpaint.puzzle.drag.DroppableListener;

public class DragViewContainer extends ConstraintLayout implements DroppableListener
{
    private PuzzleBlockAdapter mAdapter;

    private OnAttachItemListener mOnAttachItemListener;

    public DragViewContainer(Context context)
    {
        this(context, null);
    }

    public DragViewContainer(Context context, AttributeSet attrs)
    {
        this(context, attrs, -1);
    }

    public DragViewContainer(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    public void setBlockAdapter(PuzzleBlockAdapter adapter)
    {
        mAdapter = adapter;
    }

    public void setOnAttachItemListener(OnAttachItemListener itemListener)
    {
        mOnAttachItemListener = itemListener;
    }

    public boolean onDragDropEvent(DragDropEvent event)
    {
        switch (event.getAction())
        {
            // Only action 3 is handled, as the drop. Every action, handled or not, returns true.
            case 3:
                //attach view
                if (mOnAttachItemListener != null && mAdapter != null)
                {
                    // The dragging value is read before the position is reset to -1 on the next
                    // line, so these two calls must stay in this order.
                    mOnAttachItemListener.onAttachItem(mAdapter.getDraggingValue(), event.getRawX(), event.getRawY());
                    mAdapter.setDraggingPosition(-1);
                }
                break;
        }

        return true;
    }

    /**
     * Receives the dropped block's value and the raw screen coordinates of the release point.
     */
    public interface OnAttachItemListener
    {
        void onAttachItem(int value, float rawX, float rawY);
    }
}
