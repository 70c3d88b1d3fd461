package com.daltedex.module_pixelpaint.benefit.view;

import android.content.Context;
import android.util.AttributeSet;

import com.daltedex.module_pixelpaint.benefit.newtimelimit.ProgressBar;

/**
 * Progress of the 7-day sign-in streak under the sign-in row.
 */
public class SignProgressBar extends ProgressBar {

    public SignProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(0xFFE0E0E0);
        setHighlightResource(android.R.color.holo_orange_light);
    }
}
