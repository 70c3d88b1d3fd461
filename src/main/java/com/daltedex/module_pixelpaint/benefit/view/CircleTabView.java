/*
 * A horizontal row of small dot indicators whose selected state follows a position. render(count)
 * clears the row and rebuilds it: count square dots of SIZE, with a SPACE_SIZE gap view between
 * each neighbouring pair, keeping only the dots in views. selectTab then marks one dot selected
 * and clears the rest, so render must have run at least once, or views is null.
 */
package com.daltedex.module_pixelpaint.benefit.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.daltedex.module_pixelpaint.R;
import com.daltedex.module_pixelpaint.util.DimentionUtil;

import java.util.ArrayList;
import java.util.List;

public class CircleTabView extends LinearLayout {

    /**
     * Computed once when the class loads, from dimens, and shared by all instances.
     */
    private static final int SIZE = DimentionUtil.getDimen(R.dimen.dimen_5);
    private static final int SPACE_SIZE = DimentionUtil.getDimen(R.dimen.dimen_6);

    /**
     * Only the dot views, in order, so an index into views matches a tab position even though gap
     * views sit between them.
     */
    private List<View> views;

    public CircleTabView(Context context) {
        super(context);
    }

    public CircleTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircleTabView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * A position outside 0 to count-1 leaves every dot unselected.
     */
    public void selectTab(int position) {
        int size = views.size();
        for (int i = 0; i < size; i++) {
            View view = views.get(i);
            view.setSelected(i == position);
        }
    }

    /**
     * Can be called again; it removes all children and reuses the list. For example, count 3 gives
     * five children (dot, gap, dot, gap, dot), and a count of 0 or less leaves the row empty.
     */
    public void render(int count) {
        removeAllViews();
        if (views == null) {
            views = new ArrayList<>();
        } else {
            views.clear();
        }

        for (int i = 0; i < count; i++) {
            View toAdd = generateItem(getContext());
            views.add(toAdd);
            addView(toAdd);

            // No gap after the last dot, so the row has count-1 gaps.
            if (i < count - 1) {
                View space = generateSpace(getContext());
                addView(space);
            }
        }
    }

    private View generateSpace(Context context) {
        View ret = new View(context);
        // Gaps take the row's full height and SPACE_SIZE of width.
        LayoutParams params = new LayoutParams(SPACE_SIZE, ViewGroup.LayoutParams.MATCH_PARENT);
        ret.setLayoutParams(params);

        return ret;
    }

    private View generateItem(Context context) {
        View item = new View(context);
        LayoutParams params = new LayoutParams(SIZE, SIZE);
        item.setLayoutParams(params);
        // Each dot gets its own drawable from benefit_circle_tab_item_bg, set as the background.
        item.setBackgroundResource(R.drawable.benefit_circle_tab_item_bg);
        return item;
    }
}
