package com.daltedex.module_pixelpaint.view.widget.intro;

import android.view.View;

import java.lang.ref.WeakReference;

/**
 * Guide step over the city track toolbar of the home.
 */
public class ToolbarIntroElement extends BaseIntroElement {

    public ToolbarIntroElement(WeakReference<View> target, String taskName) {
        super(target, taskName);
    }

    @Override
    protected void onClick() {
        IntroManager.getInst().onToolbarIntroClick();
    }
}
