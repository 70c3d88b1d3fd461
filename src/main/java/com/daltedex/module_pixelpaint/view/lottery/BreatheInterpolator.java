package com.daltedex.module_pixelpaint.view.lottery;

import android.animation.TimeInterpolator;

/**
 * Slow at both ends and fastest in the middle, like a breath: 0.5 - 0.5 * cos(pi * t).
 */
public class BreatheInterpolator implements TimeInterpolator {
    @Override
    public float getInterpolation(float input) {
        return (float) (0.5 - 0.5 * Math.cos(Math.PI * input));
    }
}
