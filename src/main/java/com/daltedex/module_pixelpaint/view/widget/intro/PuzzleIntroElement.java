package com.daltedex.module_pixelpaint.view.widget.intro;

import android.view.View;

import com.daltedex.module_pixelpaint.puzzle.bean.OnIntroEvent;
import com.daltedex.module_pixelpaint.util.RxBus;

import java.lang.ref.WeakReference;

/**
 * Guide step over the piece tray. Its tap also tells the puzzle (intro event 1) to place the
 * first piece as the demonstration.
 */
public class PuzzleIntroElement extends BaseIntroElement {

    public PuzzleIntroElement(WeakReference<View> target, String taskName) {
        super(target, taskName);
    }

    @Override
    protected void onClick() {
        super.onClick();
        RxBus.getIns().post(new OnIntroEvent(1));
    }
}
