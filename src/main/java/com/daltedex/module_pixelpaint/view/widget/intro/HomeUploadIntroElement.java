package com.daltedex.module_pixelpaint.view.widget.intro;

import android.view.View;

import java.lang.ref.WeakReference;

/**
 * Guide step over the upload entry of the home.
 */
public class HomeUploadIntroElement extends BaseIntroElement {

    public HomeUploadIntroElement(WeakReference<View> target, String taskName) {
        super(target, taskName);
    }

    @Override
    protected void onClick() {
        IntroManager.getInst().onHomeUploadClick();
    }
}
