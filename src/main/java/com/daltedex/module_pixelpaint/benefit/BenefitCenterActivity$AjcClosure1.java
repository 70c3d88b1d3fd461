/*
 * Replays the activity's click handler: run takes the activity, the clicked view and the join
 * point from the state array and passes them to BenefitCenterActivity.onClick_aroundBody0.
 */
package com.daltedex.module_pixelpaint.benefit;

import android.view.View;

import org.aspectj.runtime.internal.AroundClosure;

public class BenefitCenterActivity$AjcClosure1 extends AroundClosure {
    public BenefitCenterActivity$AjcClosure1(Object[] state) {
        super(state);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        BenefitCenterActivity.onClick_aroundBody0((BenefitCenterActivity)state[0], (View)state[1], (org.aspectj.lang.JoinPoint)state[2]);
        return null;
    }
}
