/*
 * A ScrollView that passes each new scroll top to a listener and reports state 0 (idle) once the
 * finger is up and no scroll change has come for 100 ms. Touch events keep a touching flag.
 * Finger-up and every scroll step both re-post one shared check, so a fling keeps pushing the idle
 * report back until the motion stops. The check reports only when no finger is down and a listener
 * is set. Detaching cancels a pending check.
 */
package com.daltedex.module_pixelpaint.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * ScrollView that reports each scroll step and the moment scrolling stops: state 0 (idle) once the
 * finger is up and the position has not changed for IDLE_DELAY ms.
 */
public class StateScrollView extends ScrollView {
    public static final int SCROLL_STATE_IDLE = 0;
    /**
     * Quiet time before idle is reported: with a scroll step at 0 ms and another at 60 ms, idle
     * fires at 160 ms.
     */
    private static final long IDLE_DELAY = 100L;

    private OnScrollListener mOnScrollListener;
    /**
     * Stays true while a finger rests without moving, so a drag that has paused is not reported as
     * idle.
     */
    private boolean mIsTouching;

    private final Runnable mIdleCheck = new Runnable() {
        @Override
        public void run() {
            if (!mIsTouching && mOnScrollListener != null) {
                mOnScrollListener.onScrollStateChanged(StateScrollView.this, SCROLL_STATE_IDLE, getScrollY());
            }
        }
    };

    public StateScrollView(Context context) {
        super(context);
    }

    public StateScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StateScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnScrollListener(OnScrollListener listener) {
        mOnScrollListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Other actions, such as extra pointers, leave the flag as it is.
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                mIsTouching = true;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mIsTouching = false;
                // This schedules a check even when the lift caused no scroll, so a tap that does
                // not scroll still reports idle after 100 ms.
                checkIdleLater();
                break;
        }
        // Every event still reaches ScrollView, so scrolling and flinging work as usual.
        return super.onTouchEvent(ev);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (mOnScrollListener != null) {
            mOnScrollListener.onScroll(t);
        }
        checkIdleLater();
    }

    private void checkIdleLater() {
        // Removing the check first keeps at most one check pending, so only the last event's delay
        // counts.
        removeCallbacks(mIdleCheck);
        postDelayed(mIdleCheck, IDLE_DELAY);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Without this, a posted check could call the listener after the view has left its window.
        removeCallbacks(mIdleCheck);
        super.onDetachedFromWindow();
    }

    public interface OnScrollListener {
        void onScrollStateChanged(StateScrollView view, int scrollState, int scrollY);

        void onScroll(int scrollY);
    }
}
