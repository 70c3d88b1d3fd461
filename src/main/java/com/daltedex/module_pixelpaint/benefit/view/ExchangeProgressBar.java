package com.daltedex.module_pixelpaint.benefit.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import com.daltedex.module_pixelpaint.benefit.BenefitConstant;
import com.daltedex.module_pixelpaint.benefit.BenefitExchangeActivity;
import com.daltedex.module_pixelpaint.benefit.model.BenefitPrizeInfo;
import com.daltedex.module_pixelpaint.benefit.newtimelimit.ProgressBar;

import java.text.DecimalFormat;

/**
 * Collected count of a prize against its total. A prize waiting for exchange reads "立即兑换" and,
 * while clicks are allowed, opens the claim form; an exchanged one reads "已兑换".
 */
public class ExchangeProgressBar extends ProgressBar {
    private static final DecimalFormat COUNT_FORMAT = new DecimalFormat("0.#");

    private TextView mText;
    private BenefitPrizeInfo mInfo;
    private boolean mCanClick = true;

    public ExchangeProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(0xFFE0E0E0);
        setHighlightResource(android.R.color.holo_orange_light);
        mText = new TextView(context);
        mText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        mText.setTextColor(0xFF5D3A00);
        addView(mText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setOnClickListener(v -> {
            if (getContext() instanceof Activity) {
                BenefitExchangeActivity.startBenefitExchangeActivity((Activity) getContext(),
                        mInfo.prizeId, mInfo.title, mInfo.imgUrl);
            }
        });
        updateClickable();
    }

    public void bind(BenefitPrizeInfo info) {
        mInfo = info;
        if (info.status == BenefitConstant.STATUS_PRIZE_WAIT_EXCHANGED) {
            mText.setText("立即兑换");
            bind(1, 1);
        } else if (info.status == BenefitConstant.STATUS_PRIZE_EXCHANGED_DONE) {
            mText.setText("已兑换");
            bind(1, 1);
        } else {
            mText.setText(COUNT_FORMAT.format(info.count) + "/" + info.totalCount);
            // The fractional part of the count is drawn as the bar's delta.
            setDelta(info.count - (int) info.count);
            bind(info.totalCount, (int) info.count);
        }
        updateClickable();
    }

    public void setCanClick(boolean canClick) {
        mCanClick = canClick;
        updateClickable();
    }

    /**
     * Not clickable, taps reach the parent (the prize list item selects its prize).
     */
    private void updateClickable() {
        setClickable(mCanClick && mInfo != null && mInfo.status == BenefitConstant.STATUS_PRIZE_WAIT_EXCHANGED);
    }
}
