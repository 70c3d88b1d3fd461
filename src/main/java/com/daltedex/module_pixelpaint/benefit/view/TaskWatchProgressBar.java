/*
 * A progress bar that sets a light grey background and an orange highlight when it is built, and
 * adds nothing else to its base class.
 */
package com.daltedex.module_pixelpaint.benefit.view;

import android.content.Context;
import android.util.AttributeSet;

import com.daltedex.module_pixelpaint.benefit.newtimelimit.ProgressBar;

/**
 * Progress of the daily watch-video task.
 */
public class TaskWatchProgressBar extends ProgressBar {

    public TaskWatchProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(0xFFE0E0E0);
        setHighlightResource(android.R.color.holo_orange_light);
    }
}
