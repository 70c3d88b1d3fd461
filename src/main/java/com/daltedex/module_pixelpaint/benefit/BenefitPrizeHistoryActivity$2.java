/*
 * Click listener for the rules text on the prize-history screen. It follows the same pattern as
 * the other listeners: onClick builds a join point from ajc$tjp_0 and passes a closure to aspect
 * b. The action sits in onClick_aroundBody0, which opens a fixed rules page through
 * PixelPaintExpEntry.launchWebActivity. The constructor stores the activity, but this action does
 * not need it, because the launch call is static and takes only the page address.
 */
package com.daltedex.module_pixelpaint.benefit;

import android.view.View;

import com.daltedex.module_pixelpaint.PixelPaintExpEntry;

import org.aspectj.runtime.reflect.Factory;
import org.aspectj.lang.JoinPoint;

class BenefitPrizeHistoryActivity$2 implements View.OnClickListener {
    /**
     * Created once in the static initializer, so every click shares one method-execution
     * signature.
     */
    private static JoinPoint.StaticPart ajc$tjp_0 = null;
    final BenefitPrizeHistoryActivity activity;

    static {
        ajc$preClinit();
    }

    private static void ajc$preClinit() {
        Factory factory;
        ajc$tjp_0 = (factory = new Factory("BenefitPrizeHistoryActivity.java", BenefitPrizeHistoryActivity$2.class))
                .makeSJP("method-execution",
                factory.makeMethodSig("1", "onClick", "com.daltedex.module_pixelpaint.benefit.BenefitPrizeHistoryActivity$2",
                "android.view.View", "v", "", "void"), 61);
    }

    BenefitPrizeHistoryActivity$2(BenefitPrizeHistoryActivity activity) {
        this.activity = activity;
    }

    /**
     * The page address is fixed in code; neither the activity nor the clicked view affects which
     * page opens.
     */
    static final void onClick_aroundBody0(BenefitPrizeHistoryActivity$2 listener, View view, JoinPoint joinPoint) {
        PixelPaintExpEntry.launchWebActivity("http://www.rules-site.example/puzzle/activity_rules.html");
    }

    // The click runs through the autotrack tracer aspect before reaching onClick_aroundBody0.
    @Override
    public void onClick(View view) {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_0, this, this, view);
        com.cloud.autotrack.tracer.aspect.b tracerAspect = com.cloud.autotrack.tracer.aspect.b.a();
        // Argument array ordered as the listener, the view, then the join point, matching the
        // static body method.
        Object[] args = {this, view, joinPoint};
        tracerAspect.a(new BenefitPrizeHistoryActivity$2$AjcClosure1(args).linkClosureAndJoinPoint(69648));
    }
}
