package com.daltedex.module_pixelpaint.framework.anim.propertyanim;

import android.animation.ValueAnimator;

/**
 * One use of a pooled ValueAnimator, from ValueAnimatorCache.ofFloat until
 * ValueAnimatorCache.reset; after the reset it holds none.
 */
public class ValueAnimatorTarget {
    ValueAnimator animator;

    ValueAnimatorTarget(ValueAnimator animator) {
        this.animator = animator;
    }

    public ValueAnimator getValueAnimator() {
        return animator;
    }
}
