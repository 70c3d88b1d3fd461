/*
 * Keeps the icon-ad click listener's state array so that run can replay its click body later. Slot
 * 0 holds the listener, slot 1 the clicked view and slot 2 the join point.
 */
package com.daltedex.module_pixelpaint.benefit;

import android.view.View;

import org.aspectj.runtime.internal.AroundClosure;

public class BenefitCenterActivity$1$1$AjcClosure1 extends AroundClosure {
    public BenefitCenterActivity$1$1$AjcClosure1(Object[] state) {
        super(state);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        BenefitCenterActivity$1$1.onClick_aroundBody0((BenefitCenterActivity$1$1) state[0], (View)state[1], (org.aspectj.lang.JoinPoint)state[2]);
        return null;
    }
}
