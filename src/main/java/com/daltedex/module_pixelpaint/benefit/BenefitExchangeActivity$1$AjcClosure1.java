/*
 * Lets AspectJ around advice on the click of BenefitExchangeActivity$1 go on into the handler: run
 * reads the saved state and calls onClick_aroundBody0, the listener's own click body, with it.
 */
package com.daltedex.module_pixelpaint.benefit;

import android.view.View;

import org.aspectj.runtime.internal.AroundClosure;

public class BenefitExchangeActivity$1$AjcClosure1 extends AroundClosure {
    public BenefitExchangeActivity$1$AjcClosure1(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        // Indices follow the array built in BenefitExchangeActivity$1.onClick: listener, view, join point.
        Object[] state = this.state;
        BenefitExchangeActivity$1.onClick_aroundBody0((BenefitExchangeActivity$1) state[0], (View) state[1], (org.aspectj.lang.JoinPoint) state[2]);
        // onClick returns nothing, so proceeding yields null to the advice.
        return null;
    }
}
