package com.daltedex.module_pixelpaint.view.widget.intro;

import android.view.View;

import java.lang.ref.WeakReference;

/**
 * Guide step over the sign-in row of the benefit centre.
 */
public class BenefitSignInIntroElement extends BaseIntroElement {

    public BenefitSignInIntroElement(WeakReference<View> target, String taskName) {
        super(target, taskName);
    }

    @Override
    protected void onClick() {
        IntroManager.getInst().onBenefitSignInIntroClick();
    }
}
