package com.daltedex.module_pixelpaint.view.widget.intro;

import android.view.View;

import java.lang.ref.WeakReference;

/**
 * Guide step over the prize showcase of the benefit centre.
 */
public class BenefitPrizeIntroElement extends BaseIntroElement {

    public BenefitPrizeIntroElement(WeakReference<View> target, String taskName) {
        super(target, taskName);
    }

    @Override
    protected void onClick() {
        IntroManager.getInst().onBenefitPrizeIntroClick();
    }
}
