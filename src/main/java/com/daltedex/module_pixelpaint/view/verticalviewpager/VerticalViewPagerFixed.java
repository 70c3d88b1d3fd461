package com.daltedex.module_pixelpaint.view.verticalviewpager;

import android.content.Context;
import android.database.DataSetObserver;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * ViewPager that pages vertically: the pages are moved by a transformer and the touch axes are
 * swapped before the pager reads them. A pointer-index error of a multi-touch gesture is swallowed
 * instead of crashing. The page set by updateCurrentIndex is shown as soon as the adapter has it.
 */
public class VerticalViewPagerFixed extends ViewPager {
    private int mPendingIndex = -1;

    private final DataSetObserver mPendingIndexObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            showPendingIndex();
        }
    };

    public VerticalViewPagerFixed(Context context) {
        this(context, null);
    }

    public VerticalViewPagerFixed(Context context, AttributeSet attrs) {
        super(context, attrs);
        setPageTransformer(true, new VerticalPageTransformer());
    }

    /**
     * Remembers the page to show first; it is applied once the adapter holds that many pages.
     */
    public void updateCurrentIndex(int index) {
        mPendingIndex = index;
        showPendingIndex();
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        PagerAdapter oldAdapter = getAdapter();
        if (oldAdapter != null) {
            oldAdapter.unregisterDataSetObserver(mPendingIndexObserver);
        }
        super.setAdapter(adapter);
        if (adapter != null) {
            adapter.registerDataSetObserver(mPendingIndexObserver);
        }
        showPendingIndex();
    }

    private void showPendingIndex() {
        PagerAdapter adapter = getAdapter();
        if (mPendingIndex >= 0 && adapter != null && mPendingIndex < adapter.getCount()) {
            int index = mPendingIndex;
            mPendingIndex = -1;
            setCurrentItem(index, false);
        }
    }

    private MotionEvent swapXY(MotionEvent ev) {
        float width = getWidth();
        float height = getHeight();
        if (width > 0 && height > 0) {
            ev.setLocation(ev.getY() / height * width, ev.getX() / width * height);
        }
        return ev;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            boolean intercepted = super.onInterceptTouchEvent(swapXY(ev));
            swapXY(ev);
            return intercepted;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        try {
            return super.onTouchEvent(swapXY(ev));
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    private static class VerticalPageTransformer implements PageTransformer {
        @Override
        public void transformPage(View page, float position) {
            // Undo the horizontal slide and move the page by its height instead.
            page.setTranslationX(page.getWidth() * -position);
            page.setTranslationY(position * page.getHeight());
        }
    }
}
