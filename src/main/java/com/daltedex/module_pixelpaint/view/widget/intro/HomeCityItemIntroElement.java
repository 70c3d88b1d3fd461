package com.daltedex.module_pixelpaint.view.widget.intro;

import android.view.View;

import java.lang.ref.WeakReference;

/**
 * Guide step over the first card of the home city.
 */
public class HomeCityItemIntroElement extends BaseIntroElement {

    public HomeCityItemIntroElement(WeakReference<View> target, String taskName) {
        super(target, taskName);
    }

    @Override
    protected void onClick() {
        IntroManager.getInst().onHomeCityItemClick();
    }
}
