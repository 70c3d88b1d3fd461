package com.daltedex.module_pixelpaint.benefit.fragment;

import android.view.View;

import org.aspectj.runtime.internal.AroundClosure;

public class PrizeFragment3ClickClosure extends AroundClosure {
    public PrizeFragment3ClickClosure(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] args) {
        Object[] stateTempObj = this.state;
        // Unpacks the state in the order onClick built it: fragment, view, then join point.
        PrizeFragment3.onClickBody((PrizeFragment3) stateTempObj[0], (View) stateTempObj[1], (org.aspectj.lang.JoinPoint) stateTempObj[2]);
        return null;
    }

}
