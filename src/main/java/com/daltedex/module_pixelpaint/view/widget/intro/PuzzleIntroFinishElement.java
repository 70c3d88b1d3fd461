package com.daltedex.module_pixelpaint.view.widget.intro;

import android.view.View;

import java.lang.ref.WeakReference;

/**
 * Guide step over the finished puzzle board.
 */
public class PuzzleIntroFinishElement extends BaseIntroElement {

    public PuzzleIntroFinishElement(WeakReference<View> target, String taskName) {
        super(target, taskName);
    }
}
