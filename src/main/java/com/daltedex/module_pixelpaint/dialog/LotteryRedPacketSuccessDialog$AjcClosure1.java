/*
 * Around closure for the red-packet success dialog's own click handler: the array passed at
 * construction becomes the state, and run replays that click through the dialog's real click body,
 * returning null.
 */
package com.daltedex.module_pixelpaint.dialog;

import android.view.View;

import org.aspectj.runtime.internal.AroundClosure;

public class LotteryRedPacketSuccessDialog$AjcClosure1 extends AroundClosure {
    public LotteryRedPacketSuccessDialog$AjcClosure1(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        // Indices follow the array built in LotteryRedPacketSuccessDialog.onClick: dialog, view, join point.
        Object[] state = this.state;
        LotteryRedPacketSuccessDialog.onClick_aroundBody0((LotteryRedPacketSuccessDialog) state[0], (View) state[1], (org.aspectj.lang.JoinPoint) state[2]);
        return null;
    }
}
