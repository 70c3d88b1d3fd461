/*
 * Click listener on the icon ad container, bound to one specific ad. It is created in
 * LotteryActivity$6.onAdSuccess each time an ad loads. A tap goes through the AspectJ join point
 * and closure to the tracer. The body then reports the click for the stored ad through the
 * activity's InfoFlowAdHelper and immediately requests the next ad.
 */
package com.daltedex.module_pixelpaint.activity;

import android.view.View;

import com.daltedex.ads.platform.AD;

import org.aspectj.runtime.reflect.Factory;
import org.aspectj.lang.JoinPoint;

class LotteryActivity$6$1 implements View.OnClickListener {
    private static JoinPoint.StaticPart ajc$tjp_0 = null;
    /**
     * Kept to reach the activity's fields through callback.activity.
     */
    final LotteryActivity$6 callback;
    /**
     * The ad that was shown when this listener was installed. A later onAdSuccess installs a new
     * listener with the newer ad.
     */
    final AD ad;

    static {
        ajc$preClinit();
    }

    private static void ajc$preClinit() {
        Factory factory = new Factory("LotteryActivity.java", LotteryActivity$6$1.class);
        ajc$tjp_0 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.daltedex.module_pixelpaint.activity.LotteryActivity$6$1", "android.view.View", "v", "", "void"), 446);
    }

    LotteryActivity$6$1(LotteryActivity$6 callback, AD ad) {
        this.callback = callback;
        this.ad = ad;
    }

    static final void onClick_aroundBody0(LotteryActivity$6$1 listener, View view, JoinPoint joinPoint) {
        listener.callback.activity.mIconAdHelper.click(listener.callback.activity.mIconAdContainer, listener.ad);
        // The fetch follows the click report, so a newly loaded ad replaces the clicked one
        // through onAdSuccess.
        listener.callback.activity.mIconAdHelper.fetchAd();
    }

    // The click body runs through the autotrack tracer aspect.
    @Override
    public void onClick(View view) {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_0, this, this, view);
        com.cloud.autotrack.tracer.aspect.b tracer = com.cloud.autotrack.tracer.aspect.b.a();
        Object[] args = {this, view, joinPoint};
        tracer.a(new LotteryActivity$6$1$AjcClosure1(args).linkClosureAndJoinPoint(69648));
    }
}
