/*
 * Back-button listener for the lottery screen. A tap passes through the AspectJ join point and the
 * tracer, and the body only finishes the hosting LotteryActivity. LotteryActivity.finish adds
 * nothing to the base behaviour, so closing this way skips no extra cleanup beyond the normal
 * lifecycle calls such as onDestroy.
 */
package com.daltedex.module_pixelpaint.activity;

import android.view.View;

import org.aspectj.runtime.reflect.Factory;
import org.aspectj.lang.JoinPoint;

class LotteryActivity$14 implements View.OnClickListener {
    /**
     * Built once in the static initializer and shared by every click.
     */
    private static JoinPoint.StaticPart ajc$tjp_0 = null;
    final LotteryActivity activity;

    static {
        ajc$preClinit();
    }

    private static void ajc$preClinit() {
        Factory factory = new Factory("LotteryActivity.java", LotteryActivity$14.class);
        ajc$tjp_0 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.daltedex.module_pixelpaint.activity.LotteryActivity$14", "android.view.View", "v", "", "void"), 917);
    }

    LotteryActivity$14(LotteryActivity activity) {
        this.activity = activity;
    }

    static final void onClick_aroundBody0(LotteryActivity$14 listener, View view, JoinPoint joinPoint) {
        // Ends the screen. onDestroy then releases the ad helpers, cancels the pending requests,
        // stops the icon-ad scheduler and unregisters from the EventBus.
        listener.activity.finish();
    }

    // The click body runs through the autotrack tracer aspect.
    @Override
    public void onClick(View view) {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_0, this, this, view);
        com.cloud.autotrack.tracer.aspect.b tracer = com.cloud.autotrack.tracer.aspect.b.a();
        Object[] args = {this, view, joinPoint};
        tracer.a(new LotteryActivity$14$AjcClosure1(args).linkClosureAndJoinPoint(69648));
    }
}
