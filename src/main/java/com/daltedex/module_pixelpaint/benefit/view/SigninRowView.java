/*
 * A horizontal row of seven equal-width day cells, built once in the constructor, which bind
 * relabels and recolours for one row of the sign-in streak.
 */
package com.daltedex.module_pixelpaint.benefit.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daltedex.module_pixelpaint.benefit.model.SignResult;
import com.daltedex.module_pixelpaint.util.DimentionUtil;

/**
 * One row of seven sign-in days. Row 1 shows days 1 to 7; days up to SignResult.signin are
 * checked.
 */
public class SigninRowView extends LinearLayout {
    private static final int DAYS = 7;
    private static final int COLOR_UNCHECKED = 0xFFFFF3D6;
    private static final int COLOR_CHECKED = 0xFFFFC34D;

    private TextView[] mDays = new TextView[DAYS];

    public SigninRowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        for (int i = 0; i < DAYS; i++) {
            TextView day = new TextView(context);
            day.setGravity(Gravity.CENTER);
            day.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
            day.setTextColor(0xFF5D3A00);
            day.setBackgroundColor(COLOR_UNCHECKED);
            // A width of 0 with weight 1 splits the row evenly across the seven cells, and only
            // the cells after the first get a 4dp left gap.
            LayoutParams params = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
            params.leftMargin = i == 0 ? 0 : DimentionUtil.dp2px(4);
            addView(day, params);
            mDays[i] = day;
        }
    }

    public void bind(SignResult result, int row) {
        for (int i = 0; i < DAYS; i++) {
            // The row is 1-based. For row 2 and i = 0 the day is 8, so with signin = 9 that row
            // shows days 8 and 9 checked and days 10 to 14 unchecked.
            int day = (row - 1) * DAYS + i + 1;
            boolean checked = day <= result.signin;
            mDays[i].setText("第" + day + "天\n" + (checked ? "已签到" : "未签到"));
            mDays[i].setBackgroundColor(checked ? COLOR_CHECKED : COLOR_UNCHECKED);
        }
    }
}
