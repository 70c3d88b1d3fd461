/*
 * Runs the countdown on the view's own message queue. bind sets the seconds and renders. Each
 * render cancels any pending tick before it posts the next one, and each tick takes off one second
 * and renders again. At zero or below the view is hidden and no tick is posted, so the loop stops
 * by itself. Detaching also cancels the pending tick.
 */
package com.daltedex.module_pixelpaint.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.daltedex.module_pixelpaint.benefit.BenefitCenterActivity;

import java.util.Locale;

/**
 * Home entry of the time-limited benefit event: counts the remaining time down as HH:MM:SS and
 * hides itself when it runs out. A tap opens the benefit centre.
 */
public class BoomEntryView extends TextView {
    private long mRemainingSeconds;

    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            mRemainingSeconds--;
            render();
        }
    };

    public BoomEntryView(Context context) {
        this(context, null);
    }

    public BoomEntryView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BoomEntryView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setGravity(Gravity.CENTER);
        setTextColor(0xFFFFFFFF);
        setOnClickListener(v -> BenefitCenterActivity.start(getContext()));
    }

    public void bind(long remainingSeconds) {
        mRemainingSeconds = remainingSeconds;
        render();
    }

    private void render() {
        // Removing the tick first leaves only one tick pending, even when bind is called again
        // during the countdown.
        removeCallbacks(mTick);
        if (mRemainingSeconds <= 0) {
            setVisibility(GONE);
            return;
        }
        // For example, 3725 seconds gives 01:02:05. Hours are not capped, so 90000 gives 25:00:00.
        setText(String.format(Locale.CHINA, "限时福利\n%02d:%02d:%02d",
                mRemainingSeconds / 3600, mRemainingSeconds / 60 % 60, mRemainingSeconds % 60));
        postDelayed(mTick, 1000);
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(mTick);
        super.onDetachedFromWindow();
    }
}
