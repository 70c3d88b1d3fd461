/*
 * Carries one icon-ad click through the AspectJ around-advice. run reads back the listener, view
 * and join point stored at construction and calls the click body.
 */
package com.daltedex.module_pixelpaint.activity;

import android.view.View;

import org.aspectj.runtime.internal.AroundClosure;

public class LotteryActivity$6$1$AjcClosure1 extends AroundClosure {
    public LotteryActivity$6$1$AjcClosure1(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        // These indices must match the array order built in LotteryActivity$6$1.onClick. The
        // method is void, so run returns null.
        LotteryActivity$6$1.onClick_aroundBody0((LotteryActivity$6$1) state[0], (View) state[1],
                (org.aspectj.lang.JoinPoint) state[2]);
        return null;
    }
}
