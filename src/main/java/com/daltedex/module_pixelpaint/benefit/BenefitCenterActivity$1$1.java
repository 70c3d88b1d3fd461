/*
 * Click listener placed on the icon-ad container once an ad loads. It reports the click on that ad
 * through the activity's helper and then requests a replacement ad. onClick wraps itself, the view
 * and a fresh join point in a closure and passes that to b.a().a(...). The closure's run calls
 * onClick_aroundBody0, which does the work.
 */
package com.daltedex.module_pixelpaint.benefit;

import android.view.View;

import com.daltedex.ads.platform.AD;

import org.aspectj.runtime.reflect.Factory;
import org.aspectj.lang.JoinPoint;

class BenefitCenterActivity$1$1 implements View.OnClickListener {
    /**
     * Filled by the static initializer before any instance exists, and used by onClick to build
     * each join point.
     */
    private static JoinPoint.StaticPart ajc$tjp_0 = null;
    final BenefitCenterActivity activity;
    final AD ad;

    BenefitCenterActivity$1$1(BenefitCenterActivity activity, AD ad) {
        this.activity = activity;
        this.ad = ad;
    }

    public void onClick(View v) {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_0, this, this, v);
        com.cloud.autotrack.tracer.aspect.b.a().a(new BenefitCenterActivity$1$1$AjcClosure1(new Object[]{this, v, joinPoint}).linkClosureAndJoinPoint(69648));
    }

    static final void onClick_aroundBody0(BenefitCenterActivity$1$1 ajc$this, View v, org.aspectj.lang.JoinPoint joinPoint) {
        // The click is reported on the same container and ad that onAdSuccess exposed, before
        // fetchAd asks for a replacement.
        ajc$this.activity.mIconAdHelper.click(ajc$this.activity.mIconAdContainer, ajc$this.ad);
        ajc$this.activity.mIconAdHelper.fetchAd();
    }

    static {
        ajc$preClinit();
    }

    private static void ajc$preClinit() {
        Factory factory = new Factory("BenefitCenterActivity.java", BenefitCenterActivity$1$1.class);
        ajc$tjp_0 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.daltedex.module_pixelpaint.benefit.BenefitCenterActivity$1$1", "android.view.View", "v", "", "void"), 131);
    }
}
