/*
 * Adds a fixed gap to the right of and below every RecyclerView item, which spaces grid columns
 * and rows; the two-argument constructor takes the sizes in dp, and the no-argument one keeps the
 * raw pixel defaults.
 */
package com.daltedex.module_pixelpaint.benefit.newtimelimit;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.daltedex.module_pixelpaint.util.DimentionUtil;

public class GridSpaceItemDecoration extends RecyclerView.ItemDecoration {
    private int dividerHeight = 10;
    private int dividerWidth = 20/*px*/;

    public GridSpaceItemDecoration() {

    }

    public GridSpaceItemDecoration(int dividerWidthDp, int dividerHeightDp) {
        dividerWidth = DimentionUtil.dp2px(dividerWidthDp);
        dividerHeight = DimentionUtil.dp2px(dividerHeightDp);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.right = dividerWidth;
        outRect.bottom = dividerHeight;
    }
}
