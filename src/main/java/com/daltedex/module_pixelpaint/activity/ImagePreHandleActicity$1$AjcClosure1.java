/*
 * Lets AspectJ around advice on the click of ImagePreHandleActicity$1, the rotate button's
 * listener, go on into the handler: run reads the saved state and calls onClick_aroundBody0.
 */
package com.daltedex.module_pixelpaint.activity;

import android.view.View;

import org.aspectj.runtime.internal.AroundClosure;

public class ImagePreHandleActicity$1$AjcClosure1 extends AroundClosure {
    public ImagePreHandleActicity$1$AjcClosure1(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        // Indices follow the array built in ImagePreHandleActicity$1.onClick: listener, view, join point.
        Object[] state = this.state;
        ImagePreHandleActicity$1.onClick_aroundBody0((ImagePreHandleActicity$1) state[0], (View) state[1], (org.aspectj.lang.JoinPoint) state[2]);
        // onClick returns nothing, so proceeding yields null to the advice.
        return null;
    }
}
