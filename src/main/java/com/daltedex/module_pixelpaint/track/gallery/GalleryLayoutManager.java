package com.daltedex.module_pixelpaint.track.gallery;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.LinearSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Gallery of one row (or column): the item at the centre is the selected one. The list is padded
 * by half the free space on both ends so that the first and last items can reach the centre, a
 * scroll ends with the nearest item snapped to the centre, smoothScrollToPosition centres its
 * item, and each item is handed to the transformer with its distance from the centre.
 */
public class GalleryLayoutManager extends LinearLayoutManager {
    private final LinearSnapHelper mSnapHelper = new LinearSnapHelper();
    private RecyclerView mRecyclerView;
    private ItemTransformer mItemTransformer;
    private OnItemSelectedListener mOnItemSelectedListener;
    private int mPendingPosition = RecyclerView.NO_POSITION;
    private boolean mDispatchAfterLayout;
    private int mEdgePadding;
    private int mEdgePaddingForSize = -1;

    public GalleryLayoutManager(int orientation) {
        super(null, orientation, false);
    }

    /**
     * Installs this manager on recyclerView; selectedPosition is centred after the first layout.
     */
    public void attach(RecyclerView recyclerView, int selectedPosition) {
        mRecyclerView = recyclerView;
        mPendingPosition = Math.max(0, selectedPosition);
        recyclerView.setLayoutManager(this);
        recyclerView.setClipToPadding(false);
        mSnapHelper.attachToRecyclerView(recyclerView);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView view, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    dispatchItemSelected();
                }
            }
        });
    }

    public void setItemTransformer(ItemTransformer itemTransformer) {
        mItemTransformer = itemTransformer;
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        mOnItemSelectedListener = listener;
    }

    private boolean isHorizontal() {
        return getOrientation() == HORIZONTAL;
    }

    private int getMainSize() {
        return isHorizontal() ? getWidth() : getHeight();
    }

    @Override
    public int getPaddingLeft() {
        return isHorizontal() ? mEdgePadding : super.getPaddingLeft();
    }

    @Override
    public int getPaddingRight() {
        return isHorizontal() ? mEdgePadding : super.getPaddingRight();
    }

    @Override
    public int getPaddingTop() {
        return isHorizontal() ? super.getPaddingTop() : mEdgePadding;
    }

    @Override
    public int getPaddingBottom() {
        return isHorizontal() ? super.getPaddingBottom() : mEdgePadding;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // The edge padding is half of what the first item leaves free; measured once per size.
        if (state.getItemCount() > 0 && !state.isPreLayout() && mEdgePaddingForSize != getMainSize()) {
            View first = recycler.getViewForPosition(0);
            measureChildWithMargins(first, 0, 0);
            int itemSize = isHorizontal() ? getDecoratedMeasuredWidth(first) : getDecoratedMeasuredHeight(first);
            recycler.recycleView(first);
            mEdgePadding = Math.max(0, (getMainSize() - itemSize) / 2);
            mEdgePaddingForSize = getMainSize();
        }
        super.onLayoutChildren(recycler, state);
    }

    @Override
    public void onLayoutCompleted(RecyclerView.State state) {
        super.onLayoutCompleted(state);
        transformItems();
        if (mPendingPosition != RecyclerView.NO_POSITION && state.getItemCount() > 0 && mRecyclerView != null) {
            // With the edge padding every item is centred at offset 0.
            final int position = Math.min(mPendingPosition, state.getItemCount() - 1);
            mPendingPosition = RecyclerView.NO_POSITION;
            mDispatchAfterLayout = true;
            mRecyclerView.post(() -> scrollToPositionWithOffset(position, 0));
        } else if (mDispatchAfterLayout && getChildCount() > 0 && mRecyclerView != null) {
            mDispatchAfterLayout = false;
            // Posted: the listener may change the adapter, which is not allowed during a layout.
            mRecyclerView.post(this::dispatchItemSelected);
        }
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int scrolled = super.scrollHorizontallyBy(dx, recycler, state);
        transformItems();
        return scrolled;
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int scrolled = super.scrollVerticallyBy(dy, recycler, state);
        transformItems();
        return scrolled;
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        LinearSmoothScroller scroller = new LinearSmoothScroller(recyclerView.getContext()) {
            @Override
            public int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd, int snapPreference) {
                return (boxStart + boxEnd) / 2 - (viewStart + viewEnd) / 2;
            }
        };
        scroller.setTargetPosition(position);
        startSmoothScroll(scroller);
    }

    /**
     * fraction is the distance of the item's centre from the gallery's centre in item sizes,
     * limited to -1..1 (0 = centred).
     */
    private void transformItems() {
        if (mItemTransformer == null) {
            return;
        }
        float center = getMainSize() / 2f;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            float size = isHorizontal() ? child.getWidth() : child.getHeight();
            float childCenter = isHorizontal() ? (child.getLeft() + child.getRight()) / 2f : (child.getTop() + child.getBottom()) / 2f;
            float fraction = size == 0 ? 0 : Math.max(-1f, Math.min(1f, (childCenter - center) / size));
            mItemTransformer.transformItem(this, child, fraction);
        }
    }

    private void dispatchItemSelected() {
        if (mOnItemSelectedListener == null || mRecyclerView == null) {
            return;
        }
        View snapView = mSnapHelper.findSnapView(this);
        if (snapView != null) {
            mOnItemSelectedListener.onItemSelected(mRecyclerView, snapView, getPosition(snapView));
        }
    }

    public interface OnItemSelectedListener {
        void onItemSelected(RecyclerView recyclerView, View item, int position);
    }

    public interface ItemTransformer {
        void transformItem(GalleryLayoutManager layoutManager, View item, float fraction);
    }
}
