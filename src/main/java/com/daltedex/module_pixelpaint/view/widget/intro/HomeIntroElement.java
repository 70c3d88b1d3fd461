package com.daltedex.module_pixelpaint.view.widget.intro;

import android.graphics.Rect;
import android.view.View;

import java.lang.ref.WeakReference;

/**
 * First guide step: its target is the whole home, so the cover stays dark all over.
 */
public class HomeIntroElement extends BaseIntroElement {

    public HomeIntroElement(WeakReference<View> target, String taskName) {
        super(target, taskName);
    }

    @Override
    protected void bindHole(IntroCoverView coverView, Rect targetRect) {
    }
}
