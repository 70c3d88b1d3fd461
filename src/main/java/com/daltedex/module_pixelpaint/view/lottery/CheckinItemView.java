/*
 * Builds its two text rows in code, with no layout file. setPrize fills both rows and stores the
 * reward type. setTodayTitle and setChecked then overwrite parts of that, so they are meant to be
 * called after setPrize.
 */
package com.daltedex.module_pixelpaint.view.lottery;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * One day of the lottery check-in strip: the day title over its reward, or "已签到" once checked.
 */
public class CheckinItemView extends LinearLayout implements ICheckinItemView {
    private static final int COLOR_UNCHECKED = 0xFFFFF3D6;
    private static final int COLOR_CHECKED = 0xFFFFC34D;

    private TextView mTitle;
    private TextView mPrize;
    /**
     * Stays 0 until setPrize stores a type.
     */
    private int mRewardType;

    public CheckinItemView(Context context) {
        this(context, null);
    }

    public CheckinItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        setBackgroundColor(COLOR_UNCHECKED);
        // addView appends, so the title row is created first and sits above the prize row.
        mTitle = createText(context, 11);
        mPrize = createText(context, 12);
    }

    private TextView createText(Context context, int sp) {
        TextView textView = new TextView(context);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        textView.setTextColor(0xFF5D3A00);
        textView.setGravity(Gravity.CENTER);
        addView(textView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        return textView;
    }

    @Override
    public int getRewardType() {
        return mRewardType;
    }

    @Override
    public void setChecked() {
        // Only the prize row and the background change; the day title stays.
        mPrize.setText("已签到");
        setBackgroundColor(COLOR_CHECKED);
    }

    @Override
    public void setTodayTitle() {
        // setPrize overwrites the title, so call this after setPrize or the day number replaces
        // "今天".
        mTitle.setText("今天");
    }

    /**
     * index is zero-based: index 0 is titled "第1天". Type 2 shows two draws, the others one.
     */
    @Override
    public void setPrize(int rewardType, int index) {
        mRewardType = rewardType;
        mTitle.setText("第" + (index + 1) + "天");
        // Any type other than 2, including unknown ones, shows a single draw.
        mPrize.setText(rewardType == 2 ? "抽奖+2" : "抽奖+1");
    }
}
