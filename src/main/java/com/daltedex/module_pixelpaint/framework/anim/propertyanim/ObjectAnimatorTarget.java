package com.daltedex.module_pixelpaint.framework.anim.propertyanim;

import android.animation.ObjectAnimator;

/**
 * One use of a pooled ObjectAnimator, from ObjectAnimatorCache.ofFloat until
 * ObjectAnimatorCache.reset; after the reset it holds none.
 */
public class ObjectAnimatorTarget {
    ObjectAnimator animator;

    ObjectAnimatorTarget(ObjectAnimator animator) {
        this.animator = animator;
    }

    public ObjectAnimator getObjectAnimator() {
        return animator;
    }
}
