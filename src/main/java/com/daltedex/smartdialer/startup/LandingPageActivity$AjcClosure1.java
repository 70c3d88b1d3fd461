/*
 * An AspectJ around-closure for LandingPageActivity's click. run takes the activity, view and join
 * point stored in its state array and calls the advised body onClick_aroundBody0.
 */
package com.daltedex.smartdialer.startup;

import android.view.View;

import org.aspectj.runtime.internal.AroundClosure;

public class LandingPageActivity$AjcClosure1 extends AroundClosure {
    public LandingPageActivity$AjcClosure1(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        // Indices follow the array built in LandingPageActivity.onClick: activity, view, join point.
        Object[] state = this.state;
        LandingPageActivity.onClick_aroundBody0((LandingPageActivity) state[0], (View) state[1], (org.aspectj.lang.JoinPoint) state[2]);
        // The click body returns nothing, so the closure yields null.
        return null;
    }
}
