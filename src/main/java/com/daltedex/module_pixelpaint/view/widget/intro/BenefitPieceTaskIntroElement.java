package com.daltedex.module_pixelpaint.view.widget.intro;

import android.view.View;

import java.lang.ref.WeakReference;

/**
 * Guide step over the piece tasks of the benefit centre.
 */
public class BenefitPieceTaskIntroElement extends BaseIntroElement {

    public BenefitPieceTaskIntroElement(WeakReference<View> target, String taskName) {
        super(target, taskName);
    }

    @Override
    protected void onClick() {
        IntroManager.getInst().onBenefitPieceTaskIntroClick();
    }
}
