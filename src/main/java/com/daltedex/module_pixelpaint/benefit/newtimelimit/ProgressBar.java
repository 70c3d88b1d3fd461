/*
 * A FrameLayout that shows progress by resizing a single child view. The child starts at zero
 * width and full height. bind computes a fill fraction from progress, total and an optional delta.
 * It then stretches the child along the container's longer side, so the same class works as a
 * horizontal or vertical bar. Because bind runs after layout via post, the container's measured
 * size is available.
 */
package com.daltedex.module_pixelpaint.benefit.newtimelimit;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

public class ProgressBar extends FrameLayout {

    private View mProgressView;
    private float delta = 0f;

    public ProgressBar(Context context) {
        super(context);
        init(context);
    }

    public ProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        View view = new View(context);
        addView(view, 0, LayoutParams.MATCH_PARENT);
        mProgressView = view;
    }

    /**
     * Anchors the bar to the right so it fills leftward. The params object is changed in place and
     * takes effect on the next layout, such as bind's setLayoutParams. Passing false leaves the
     * gravity unchanged.
     */
    public void setReverse(boolean toLeft) {
        if (toLeft) {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mProgressView.getLayoutParams();
            params.gravity = Gravity.RIGHT;
        }
    }

    //未满时附加到进度上的偏移量
    public void setDelta(float delta) {
        this.delta = delta;
    }

    public void setHighlightResource(int drawable) {
        mProgressView.setBackgroundResource(drawable);
    }

    public void bind(final int total, final int progress) {
        // Posted so getWidth and getHeight are already measured. A call made before layout would
        // otherwise read zero.
        post(new Runnable() {
            @Override
            public void run() {
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)
                        mProgressView.getLayoutParams();
                int w = getWidth();
                int h = getHeight();

                float fraction;
                if (progress <= 0) {
                    fraction = 0;
                } else if (progress < total) {
                    // Example: total 10, progress 3, delta 0.5 gives 0.35.
                    fraction = (progress + delta) * 1.0f / total;
                } else {
                    fraction = 1f;
                }
                // A container wider than tall grows horizontally. Otherwise, including a square
                // one, it grows vertically.
                if (w > h) {
                    params.width = (int) (w * fraction);
                    params.height = LayoutParams.MATCH_PARENT;
                } else {
                    params.width = LayoutParams.MATCH_PARENT;
                    params.height = (int) (h * fraction);
                }
                mProgressView.setLayoutParams(params);
            }
        });
    }

    /**
     * Hides the bar and marks the container selected instead.
     */
    public void allHighlight() {
        mProgressView.setVisibility(GONE);
        setSelected(true);
    }
}
