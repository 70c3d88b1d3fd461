/*
 * Wraps PrizeFragment3's click handling: run ignores its args and calls onClickBody with the
 * fragment, view and join point stored at state indexes 0, 1 and 2.
 */
package com.daltedex.module_pixelpaint.benefit.fragment;

import android.view.View;

import org.aspectj.runtime.internal.AroundClosure;

public class PrizeFragment3ClickClosure extends AroundClosure {
    public PrizeFragment3ClickClosure(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        PrizeFragment3.onClickBody((PrizeFragment3) state[0], (View) state[1], (org.aspectj.lang.JoinPoint) state[2]);
        return null;
    }

}
