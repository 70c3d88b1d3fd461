/*
 * Builds its icon and label in code. bind sets the content, and setFocus is called by the marquee
 * as the highlight moves. Focus only swaps the background colour.
 */
package com.daltedex.module_pixelpaint.view.lottery;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daltedex.module_pixelpaint.util.DimentionUtil;

/**
 * One prize cell of the lottery wheel: an icon over its name. The marquee highlight changes the
 * cell's background.
 */
public class LotteryPanelItemView extends LinearLayout implements ItemView {
    private static final int COLOR_NORMAL = 0xFFFFF3D6;
    private static final int COLOR_FOCUS = 0xFFFFC34D;

    private ImageView mIcon;
    private TextView mText;

    public LotteryPanelItemView(Context context) {
        this(context, null);
    }

    public LotteryPanelItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        mIcon = new ImageView(context);
        // The icon is a fixed 40dp square, whatever the drawable's size.
        addView(mIcon, new LayoutParams(DimentionUtil.dp2px(40), DimentionUtil.dp2px(40)));
        mText = new TextView(context);
        mText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        mText.setTextColor(0xFF5D3A00);
        mText.setGravity(Gravity.CENTER);
        addView(mText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // Called last so a new cell starts with the normal background.
        setFocus(false);
    }

    /**
     * An icon of -1 shows the text alone, as for the no-prize cell.
     */
    public void bind(@DrawableRes int icon, String text) {
        // -1 serves as the marker for a cell without an icon.
        if (icon == -1) {
            mIcon.setVisibility(GONE);
        } else {
            // Visibility is restored each time, because a cell reused after a -1 bind would
            // otherwise keep its icon hidden.
            mIcon.setVisibility(VISIBLE);
            mIcon.setImageResource(icon);
        }
        mText.setText(text);
    }

    @Override
    public void setFocus(boolean focus) {
        // Only the background changes; the icon and text stay as they are.
        setBackgroundColor(focus ? COLOR_FOCUS : COLOR_NORMAL);
    }
}
