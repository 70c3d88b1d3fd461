package com.daltedex.module_pixelpaint.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.daltedex.module_pixelpaint.R;
import com.daltedex.module_pixelpaint.datacenter.model.ImageModel;

/**
 * Dark overlay holding the enlarged copy of a tapped card with its buttons. A tap beside the card
 * goes to the blank listener. The enabled flag tells whether the expand animation has finished;
 * the listeners check it.
 */
public class FancyBlankView extends FrameLayout {
    private static final int BLANK_COLOR = 0xB4000000;

    private FancyCard mCard;

    public FancyBlankView(Context context) {
        this(context, null);
    }

    public FancyBlankView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FancyBlankView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mCard = createCard(context);
        // The card takes its own taps, so only taps beside it reach the blank listener.
        mCard.setClickable(true);
        addView(mCard);
        hideBlank();
    }

    protected FancyCard createCard(Context context) {
        return new FancyCard(context);
    }

    public void setBlankClickListener(OnClickListener listener) {
        setOnClickListener(listener);
    }

    public void setBtnClickListener(FancyCard.OnStatusBtnClickListener listener) {
        mCard.setOnStatusBtnClickListener(listener);
    }

    /**
     * Places the copy where the animated card ends: a width x height card whose top is at the
     * screen position top, horizontally centred and scaled by scale around its centre.
     */
    public void bindImage(ImageModel model, float top, int width, int height, float scale) {
        int[] location = new int[2];
        getLocationOnScreen(location);
        LayoutParams params = new LayoutParams(width, height);
        params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        params.topMargin = (int) top - location[1];
        mCard.setLayoutParams(params);
        mCard.setScaleX(scale);
        mCard.setScaleY(scale);
        mCard.findViewById(R.id.bg).setBackgroundResource(R.drawable.rich_card_bg);
        mCard.bind(model);
    }

    public void showBlank() {
        setBackgroundColor(BLANK_COLOR);
        mCard.setVisibility(VISIBLE);
    }

    public void hideBlank() {
        setBackgroundColor(Color.TRANSPARENT);
        mCard.setVisibility(GONE);
    }
}
