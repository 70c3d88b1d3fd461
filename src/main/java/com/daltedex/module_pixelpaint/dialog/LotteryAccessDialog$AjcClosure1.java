/*
 * An AspectJ around-closure whose run ignores its argument. It reads its stored state by position
 * (0 dialog, 1 view, 2 join point), calls LotteryAccessDialog.onClick_aroundBody0 and returns
 * null.
 */
package com.daltedex.module_pixelpaint.dialog;

import android.view.View;

import org.aspectj.runtime.internal.AroundClosure;

public class LotteryAccessDialog$AjcClosure1 extends AroundClosure {
    public LotteryAccessDialog$AjcClosure1(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        LotteryAccessDialog.onClick_aroundBody0((LotteryAccessDialog) state[0], (View) state[1], (org.aspectj.lang.JoinPoint) state[2]);
        return null;
    }
}
