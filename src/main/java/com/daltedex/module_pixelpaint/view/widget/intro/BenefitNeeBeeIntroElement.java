package com.daltedex.module_pixelpaint.view.widget.intro;

import android.view.View;

import java.lang.ref.WeakReference;

/**
 * Guide step over the new-player pieces of the benefit centre.
 */
public class BenefitNeeBeeIntroElement extends BaseIntroElement {

    public BenefitNeeBeeIntroElement(WeakReference<View> target, String taskName) {
        super(target, taskName);
    }

    @Override
    protected void onClick() {
        IntroManager.getInst().onBenefitNewBeeIntroClick();
    }
}
