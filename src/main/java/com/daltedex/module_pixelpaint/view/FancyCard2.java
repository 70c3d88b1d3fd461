/*
 * Subclass of FancyCard that only changes which resting background is chosen and exposes the bound
 * model. All three constructors pass straight to the parent.
 */
package com.daltedex.module_pixelpaint.view;

import android.content.Context;
import android.util.AttributeSet;

import com.daltedex.module_pixelpaint.R;
import com.daltedex.module_pixelpaint.datacenter.model.ImageModel;

/**
 * Card of the v2 home: its resting background tells a picture with a finished level from one
 * without.
 */
public class FancyCard2 extends FancyCard {

    public FancyCard2(Context context) {
        super(context);
    }

    public FancyCard2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FancyCard2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Returns the superclass field mBean as it stands, so it may be null.
     */
    public ImageModel getmBean() {
        return mBean;
    }

    @Override
    protected int getRestBackground(ImageModel bean) {
        // A null bean falls back to the normal background rather than throwing.
        return bean != null && bean.isAnyComplete() ? R.drawable.bg_fancy_card_complete : R.drawable.bg_fancy_card_normal;
    }

    /**
     * Adds no method, so any implementation is also a FancyCard.OnStatusBtnClickListener.
     */
    public interface OnStatusBtnClickListener extends FancyCard.OnStatusBtnClickListener {
    }
}
