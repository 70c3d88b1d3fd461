/*
 * Changes only the card factory. FancyBlankView's constructor calls createCard, so all showing,
 * hiding and binding stay in the parent class.
 */
package com.daltedex.module_pixelpaint.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Overlay of the v2 city page; its enlarged card is a FancyCard2.
 */
public class FancyBlankView2 extends FancyBlankView {

    public FancyBlankView2(Context context) {
        super(context);
    }

    public FancyBlankView2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FancyBlankView2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * This runs inside the parent constructor, before this class's own constructor body has run.
     */
    @Override
    protected FancyCard createCard(Context context) {
        return new FancyCard2(context);
    }
}
