package com.daltedex.module_pixelpaint.view.recyclerview;

import android.content.Context;
import android.support.v7.widget.DividerItemDecoration;

/**
 * Draws the set drawable between the rows (or columns) of a linear list.
 */
public class LinearLayoutDivider extends DividerItemDecoration {

    public LinearLayoutDivider(Context context, int orientation) {
        super(context, orientation);
    }
}
