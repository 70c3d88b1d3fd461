package com.daltedex.module_pixelpaint.anim;

import android.animation.ObjectAnimator;
import android.view.View;

import com.daltedex.module_pixelpaint.R;

public class AnimManager {
    private static final AnimManager INSTANCE = new AnimManager();

    public static AnimManager getInstance() {
        return INSTANCE;
    }

    /**
     * Shakes the view three times to draw the eye. The animator is kept as the view's tag
     * R.id.puzzle_anim_shake, where a tap can cancel it; a shake still running is cancelled first.
     */
    public void startShakeAnimator(View view) {
        Object running = view.getTag(R.id.puzzle_anim_shake);
        if (running instanceof ObjectAnimator) {
            ((ObjectAnimator) running).cancel();
        }
        ObjectAnimator shake = ObjectAnimator.ofFloat(view, "rotation", 0f, -15f, 15f, -10f, 10f, 0f);
        shake.setDuration(600);
        shake.setRepeatCount(2);
        view.setTag(R.id.puzzle_anim_shake, shake);
        shake.start();
    }
}
