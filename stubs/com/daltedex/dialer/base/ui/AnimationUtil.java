// Stand-in for AnimationUtil of the maker's base library: only its listener base class.
package com.daltedex.dialer.base.ui;

import android.animation.AnimatorListenerAdapter;

public class AnimationUtil {

    /**
     * An animator listener whose callbacks do nothing, for callers to override the ones they need.
     */
    public static class SimpleAnimatorListener extends AnimatorListenerAdapter {
    }
}
