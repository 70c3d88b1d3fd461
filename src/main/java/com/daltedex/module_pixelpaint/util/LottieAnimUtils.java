package com.daltedex.module_pixelpaint.util;

import android.animation.Animator;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieDrawable;

/**
 * Plays the Lottie animation stored in the assets as "<name>.json".
 */
public class LottieAnimUtils {

    public static void startLottieAnim(LottieAnimationView view, String name) {
        startLottieAnim(view, name, false, null);
    }

    public static void startLottieAnim(LottieAnimationView view, String name, boolean loop) {
        startLottieAnim(view, name, loop, null);
    }

    /**
     * Listeners of an earlier animation on the same view are dropped first, so they do not fire
     * for this one. A looping animation never ends, so its listener gets no end call.
     */
    public static void startLottieAnim(LottieAnimationView view, String name, boolean loop, Animator.AnimatorListener listener) {
        view.removeAllAnimatorListeners();
        view.setAnimation(name + ".json");
        view.setRepeatCount(loop ? LottieDrawable.INFINITE : 0);
        if (listener != null) {
            view.addAnimatorListener(listener);
        }
        view.playAnimation();
    }
}
