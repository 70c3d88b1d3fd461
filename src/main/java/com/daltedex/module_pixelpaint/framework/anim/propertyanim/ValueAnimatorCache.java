package com.daltedex.module_pixelpaint.framework.anim.propertyanim;

import android.animation.ValueAnimator;

/**
 * Pool of ValueAnimators. ofFloat hands one out, wrapped in a target for this use only; reset
 * gives it back.
 */
public class ValueAnimatorCache {
    private static final ValueAnimatorCache INSTANCE = new ValueAnimatorCache();

    private final AnimatorPool<ValueAnimator> mPool = new AnimatorPool<>();

    public static ValueAnimatorCache getInstance() {
        return INSTANCE;
    }

    public static ValueAnimatorTarget ofFloat(float... values) {
        ValueAnimator animator = INSTANCE.mPool.obtain();
        if (animator == null) {
            animator = new ValueAnimator();
        }
        animator.setFloatValues(values);
        return new ValueAnimatorTarget(animator);
    }

    /**
     * Stops the target's animator without end or cancel calls and returns it to the pool. May be
     * called from the animator's own listener. Null, or a target reset already, is left alone,
     * so a late second reset cannot stop an animator handed out since.
     */
    public synchronized void reset(ValueAnimatorTarget target) {
        if (target == null || target.animator == null) {
            return;
        }
        ValueAnimator animator = target.animator;
        target.animator = null;
        mPool.recycle(animator);
    }
}
