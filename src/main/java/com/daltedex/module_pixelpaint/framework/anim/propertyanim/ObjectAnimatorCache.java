package com.daltedex.module_pixelpaint.framework.anim.propertyanim;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;

/**
 * Pool of ObjectAnimators. ofFloat hands one out, wrapped in a target for this use only; reset
 * gives it back.
 */
public class ObjectAnimatorCache {
    private static final ObjectAnimatorCache INSTANCE = new ObjectAnimatorCache();

    private final AnimatorPool<ObjectAnimator> mPool = new AnimatorPool<>();

    public static ObjectAnimatorCache getInstance() {
        return INSTANCE;
    }

    /**
     * An animator of the target's float property through the values, e.g. ("alpha", 0.5f, 0f).
     */
    public static ObjectAnimatorTarget ofFloat(Object target, String propertyName, float... values) {
        ObjectAnimator animator = INSTANCE.mPool.obtain();
        if (animator == null) {
            animator = new ObjectAnimator();
        }
        // A new values holder, so no setter found for an earlier property is reused.
        animator.setValues(PropertyValuesHolder.ofFloat(propertyName, values));
        animator.setPropertyName(propertyName);
        animator.setTarget(target);
        return new ObjectAnimatorTarget(animator);
    }

    /**
     * Stops the target's animator without end or cancel calls and returns it to the pool. May be
     * called from the animator's own listener. Null, or a target reset already, is left alone,
     * so a late second reset cannot stop an animator handed out since.
     */
    public synchronized void reset(ObjectAnimatorTarget target) {
        if (target == null || target.animator == null) {
            return;
        }
        ObjectAnimator animator = target.animator;
        target.animator = null;
        mPool.recycle(animator);
    }
}
