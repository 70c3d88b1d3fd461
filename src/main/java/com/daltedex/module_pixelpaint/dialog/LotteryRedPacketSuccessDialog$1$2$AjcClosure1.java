/*
 * Closure for around advice on a click listener nested in the red-packet success dialog; run
 * ignores its own argument and replays the stored click through the listener's real body, giving
 * the advice null.
 */
package com.daltedex.module_pixelpaint.dialog;

import android.view.View;

import org.aspectj.runtime.internal.AroundClosure;

public class LotteryRedPacketSuccessDialog$1$2$AjcClosure1 extends AroundClosure {
    public LotteryRedPacketSuccessDialog$1$2$AjcClosure1(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        // Indices follow the array built in LotteryRedPacketSuccessDialog$1$2.onClick: listener, view, join point.
        Object[] state = this.state;
        LotteryRedPacketSuccessDialog$1$2.onClick_aroundBody0((LotteryRedPacketSuccessDialog$1$2) state[0], (View) state[1], (org.aspectj.lang.JoinPoint) state[2]);
        return null;
    }
}
