/*
 * RecyclerView of puzzle blocks that lets the user drag a block out of the list. It intercepts its
 * own touch stream. A move steep enough starts a drag of the child that was under the finger at
 * ACTION_DOWN. Later moves update the floating view's position and scale through DragDropHelper,
 * and an up or cancel ends the drag. As a DroppableListener it turns drag start, drop and end
 * events into PuzzleBlockAdapter calls. The adapter must be a PuzzleBlockAdapter.
 */
package com.daltedex.module_pixelpaint.puzzle.view;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.daltedex.module_pixelpaint.puzzle.PuzzleBlockAdapter;
import com.daltedex.module_pixelpaint.puzzle.PuzzleConfig;
import com.daltedex.module_pixelpaint.puzzle.drag.DragDropEvent;
import com.daltedex.module_pixelpaint.puzzle.drag.DragDropHelper;
import com.daltedex.module_pixelpaint.puzzle.drag.DroppableListener;
import com.daltedex.module_pixelpaint.util.ContextUtil;

public class PuzzleBlockRecyclerView extends RecyclerView
        implements RecyclerView.OnItemTouchListener, DroppableListener
{
    private DragDropHelper mDragDropHelper;
    private PuzzleBlockAdapter mAdapter;

    private float mDownRawX;
    private float mDownRawY;
    private float mLastXIntercept;
    private float mLastYIntercept;

    private View mDragView;
    /**
     * Adapter position of the dragged child. findDragView sets it, and it is -1 after a drag ends.
     */
    private int mDraggingPosition;

    /**
     * Size ratio the drag view takes while the finger is outside this list. findDragView
     * recomputes it for each drag.
     */
    private float mScale = 1f;

    public PuzzleBlockRecyclerView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        init();
    }

    public PuzzleBlockRecyclerView(Context context)
    {
        this(context, null);
    }

    public PuzzleBlockRecyclerView(Context context, AttributeSet attrs)
    {
        this(context, attrs, -1);
    }

    private void init()
    {
        addOnItemTouchListener(this);
        // The helper is built on a posted task rather than in the constructor, so mDragDropHelper
        // stays null until that task runs.
        post(() -> mDragDropHelper = new DragDropHelper(ContextUtil.getActivityFromView(PuzzleBlockRecyclerView.this)));
    }

    @Override
    public void setAdapter(Adapter adapter)
    {
        super.setAdapter(adapter);
        // The cast throws ClassCastException for any adapter that is not a PuzzleBlockAdapter.
        mAdapter = (PuzzleBlockAdapter) adapter;
    }

    /**
     * A child's request not to be intercepted is ignored, and this listener keeps its own touch
     * state.
     */
    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept)
    {

    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e)
    {
        float x = e.getX();
        float y = e.getY();

        switch (e.getActionMasked())
        {
            case MotionEvent.ACTION_DOWN:
                mDownRawX = e.getRawX();
                mDownRawY = e.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = Math.abs(x - mLastXIntercept);
                float dy = Math.abs(y - mLastYIntercept);

                // A drag needs movement on both axes, with vertical movement at least half the
                // horizontal. For example, dx 10 and dy 6 gives 0.6 and starts a drag, while dy 4
                // gives 0.4 and does not. Purely horizontal or purely vertical moves never start
                // one.
                if (dx > 0 && dy > 0 && dy / dx >= 0.5f)
                {
                    startDrag(e.getRawX(), e.getRawY());
                    // The last positions are stored here as well, because the early return skips
                    // the update below.
                    mLastXIntercept = x;
                    mLastYIntercept = y;
                    return true;
                }

                break;
        }

        mLastXIntercept = x;
        mLastYIntercept = y;

        // RecyclerView 默认不拦截
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e)
    {
        // Raw screen coordinates are used here, unlike the local ones in onInterceptTouchEvent.
        // The helper and containsArea expect them.
        float x = e.getRawX();
        float y = e.getRawY();

        switch (e.getActionMasked())
        {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragView != null)
                {
                    mDragDropHelper.onActionUp(x, y);
                    mDragView = null;
                    mDraggingPosition = -1;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mDragView != null)
                {
                    // Outside the list the floating view takes mScale. Back inside the list it
                    // returns to natural size.
                    if (!containsArea(PuzzleBlockRecyclerView.this, x, y))
                    {
                        mDragDropHelper.updatePosition(x, y);
                        mDragDropHelper.updateScale(mScale);
                    } else
                    {
                        mDragDropHelper.updatePosition(x, y);
                        mDragDropHelper.updateScale(1f);
                    }
                } else
                {
                    // A move that reaches here with no drag yet makes another attempt to start
                    // one.
                    startDrag(x, y);
                }
                break;
        }
    }

    private void startDrag(float rX, float rY)
    {
        // Only one drag can run at a time.
        if (mDragView != null)
        {
            return;
        }

        // The block is picked from the ACTION_DOWN point, not the current one, so it is the block
        // first touched.
        mDragView = findDragView(mDownRawX, mDownRawY);

        if (mDragView != null)
        {
            mDragDropHelper.initScale(1f);
            // The item id, truncated to int, identifies the dragged block. mDraggingPosition was
            // just set by findDragView.
            mDragDropHelper.startDrag(mDragView, (int) getAdapter().getItemId(mDraggingPosition), rX, rY);
        }
    }

    private View findDragView(float x, float y)
    {
        Rect rect = new Rect();
        this.getGlobalVisibleRect(rect);
        // Subtracting the visible rect's origin turns screen coordinates into this view's local
        // coordinates for findChildViewUnder.
        View childView = findChildViewUnder(x - rect.left, y - rect.top);
        if (childView == null)
        {
            return null;
        }

        mDraggingPosition = getChildAdapterPosition(childView);
        ViewHolder holder = findViewHolderForAdapterPosition(mDraggingPosition);
        if (!(holder instanceof PuzzleBlockAdapter.NormalVH))
        {
            return null;
        } else
        {
            View view = ((PuzzleBlockAdapter.NormalVH) holder).getBlockView();
            // The slice's size on the board divided by the block's width. For example, scale 1.5 ×
            // slice size 80 / width 60 gives 2.0.
            mScale = (PuzzleConfig.get().getScale() * PuzzleConfig.get().getSliceSize()) / view.getWidth();
            return view;
        }
    }

    private boolean findDragTarget(RecyclerView recyclerView, float x, float y)
    {
        Rect rect = new Rect();
        recyclerView.getGlobalVisibleRect(rect);
        View childView = recyclerView.findChildViewUnder(x - rect.left, y - rect.top);
        if (childView == null)
        {
            return false;
        }

        int position = recyclerView.getChildAdapterPosition(childView);

        // The adapter decides whether the block at this position accepts the drop.
        return mAdapter.dragTargetPosition(position);
    }

    @Override
    public boolean onDragDropEvent(DragDropEvent event)
    {
        switch (event.getAction())
        {
            // Action 1 starts the drag, 3 is the drop and 4 ends it. A drop returns false when no
            // child that accepts it lies under the point.
            case 1:
                mAdapter.startDrag(mDraggingPosition);
                break;
            case 3:
                if (findDragTarget(PuzzleBlockRecyclerView.this, event.getRawX(), event.getRawY()))
                {
                    mAdapter.dragDrop();
                    return true;
                } else
                {
                    return false;
                }
            case 4:
                mAdapter.endDrag();
                // Clearing the drag state lets the next move start a new drag.
                mDraggingPosition = -1;
                mDragView = null;
                break;
        }
        return true;
    }

    public boolean containsArea(View view, float x, float y)
    {
        Rect rect = new Rect();
        view.getGlobalVisibleRect(rect);
        // The float coordinates are truncated to int before the hit test.
        return rect.contains((int)x, (int)y);
    }
}
