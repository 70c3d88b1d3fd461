package com.daltedex.module_pixelpaint.benefit;

import android.view.View;

import org.aspectj.a.a.a;

public class BenefitCenterActivity$AjcClosure1 extends a {
    public BenefitCenterActivity$AjcClosure1(Object[] state) {
        super(state);
    }

    /**
     * State order is activity, view, join point, matching the array built in
     * BenefitCenterActivity.onClick.
     */
    public Object run(Object[] args) {
        Object[] state = this.state;
        BenefitCenterActivity.onClick_aroundBody0((BenefitCenterActivity)state[0], (View)state[1], (org.aspectj.lang.a)state[2]);
        return null;
    }
}
