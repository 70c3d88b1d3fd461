package com.daltedex.module_pixelpaint.view.widget.intro;

import android.view.View;

import java.lang.ref.WeakReference;

/**
 * Guide step over the benefit entry of the home tab bar.
 */
public class BenefitEntryIntroElement extends BaseIntroElement {

    public BenefitEntryIntroElement(WeakReference<View> target, String taskName) {
        super(target, taskName);
    }

    @Override
    protected void onClick() {
        IntroManager.getInst().onHomeBenefitEntryClick();
    }
}
