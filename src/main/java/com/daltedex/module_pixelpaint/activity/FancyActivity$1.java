/*
 * Leaves the fancy-card screen when its container is tapped, calling the activity's back with -1
 * so that no item position is sent in the result.
 */
package com.daltedex.module_pixelpaint.activity;

import android.view.View;

import org.aspectj.runtime.reflect.Factory;
import org.aspectj.lang.JoinPoint;

// Click listener woven by AspectJ; the click body runs through the autotrack tracer.
class FancyActivity$1 implements View.OnClickListener {
    /**
     * Filled once by ajc$preClinit from the static block, so it is set before any click builds a
     * join point.
     */
    private static JoinPoint.StaticPart ajc$tjp_0 = null;
    final FancyActivity activity;

    static {
        ajc$preClinit();
    }

    FancyActivity$1(FancyActivity fancyActivity) {
        this.activity = fancyActivity;
    }

    private static void ajc$preClinit() {
        Factory factory = new Factory("FancyActivity.java", FancyActivity$1.class);
        ajc$tjp_0 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.daltedex.module_pixelpaint.activity.FancyActivity$1", "android.view.View", "v", "", "void"), 105);
    }

    static final void onClick_aroundBody0(FancyActivity$1 listener, View v, JoinPoint joinPoint) {
        // -1 is the position returned; the close button and the back key report the same value.
        listener.activity.back(-1);
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        // Each click builds a fresh join point with this listener as both this and target and the
        // view as its argument; the args array order (listener, view, join point) matches
        // onClick_aroundBody0's parameters.
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_0, this, this, view);
        com.cloud.autotrack.tracer.aspect.b tracer = com.cloud.autotrack.tracer.aspect.b.a();
        Object[] args = {this, view, joinPoint};
        tracer.a(new FancyActivity$1$AjcClosure1(args).linkClosureAndJoinPoint(69648));
    }
}
