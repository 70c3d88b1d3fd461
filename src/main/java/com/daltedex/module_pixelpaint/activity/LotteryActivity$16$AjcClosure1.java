/*
 * Lets AspectJ around advice on the click of LotteryActivity$16 go on into the handler: run reads
 * the saved state and calls onClick_aroundBody0, the listener's own click body.
 */
package com.daltedex.module_pixelpaint.activity;

import android.view.View;

import org.aspectj.runtime.internal.AroundClosure;

public class LotteryActivity$16$AjcClosure1 extends AroundClosure {
    public LotteryActivity$16$AjcClosure1(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        // Indices follow the array built in LotteryActivity$16.onClick: listener, view, join point.
        Object[] state = this.state;
        LotteryActivity$16.onClick_aroundBody0((LotteryActivity$16) state[0], (View) state[1], (org.aspectj.lang.JoinPoint) state[2]);
        // onClick returns nothing, so proceeding yields null to the advice.
        return null;
    }
}
