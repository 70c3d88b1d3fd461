package com.daltedex.module_pixelpaint.framework.anim.propertyanim;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.animation.AccelerateDecelerateInterpolator;

import java.util.ArrayList;

/**
 * Free animators of one kind, kept for reuse: at most MAX_LENGTH (40); more are left to the
 * garbage collector.
 */
class AnimatorPool<A extends ValueAnimator> {
    private static final int MAX_LENGTH = 40;
    private static final long DEFAULT_DURATION = 300;

    private final ArrayList<A> mFree = new ArrayList<>();

    /**
     * A free animator with default settings, or null when none is free.
     */
    synchronized A obtain() {
        return mFree.isEmpty() ? null : mFree.remove(mFree.size() - 1);
    }

    /**
     * Listeners are removed before the cancel, so the last owner gets no end or cancel call; then
     * the animator drops its target and gets default settings back.
     */
    synchronized void recycle(A animator) {
        animator.removeAllListeners();
        animator.removeAllUpdateListeners();
        animator.cancel();
        if (animator instanceof ObjectAnimator) {
            ((ObjectAnimator) animator).setTarget(null);
        }
        animator.setStartDelay(0);
        animator.setDuration(DEFAULT_DURATION);
        animator.setRepeatCount(0);
        animator.setRepeatMode(ValueAnimator.RESTART);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        if (mFree.size() < MAX_LENGTH) {
            mFree.add(animator);
        }
    }
}
