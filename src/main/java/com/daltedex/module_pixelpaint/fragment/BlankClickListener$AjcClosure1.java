/*
 * Around closure for BlankClickListener's click: it keeps the click's arguments as state, and when
 * advice proceeds run calls the static click body with them and hands null back.
 */
package com.daltedex.module_pixelpaint.fragment;

import android.view.View;

import org.aspectj.runtime.internal.AroundClosure;

public class BlankClickListener$AjcClosure1 extends AroundClosure {
    public BlankClickListener$AjcClosure1(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        // Indices follow the array built in BlankClickListener.onClick: listener, view, join point.
        Object[] state = this.state;
        BlankClickListener.onClickBody((BlankClickListener) state[0], (View) state[1], (org.aspectj.lang.JoinPoint) state[2]);
        return null;
    }
}
