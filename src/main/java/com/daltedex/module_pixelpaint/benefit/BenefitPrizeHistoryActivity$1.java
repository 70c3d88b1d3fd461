/*
 * Click listener for the prize-history back button. onClick creates an AspectJ join point from the
 * static part ajc$tjp_0, built once in the static block. It wraps the call in a closure handed to
 * aspect b. The real action, closing the owning BenefitPrizeHistoryActivity, sits in
 * onClick_aroundBody0, which takes the listener explicitly so that it can be static.
 */
package com.daltedex.module_pixelpaint.benefit;

import android.view.View;

import org.aspectj.runtime.reflect.Factory;
import org.aspectj.lang.JoinPoint;

class BenefitPrizeHistoryActivity$1 implements View.OnClickListener {
    /**
     * Filled once by ajc$preClinit during class initialisation and reused by every click on any
     * instance.
     */
    private static JoinPoint.StaticPart ajc$tjp_0 = null;
    final BenefitPrizeHistoryActivity activity;

    static {
        ajc$preClinit();
    }

    private static void ajc$preClinit() {
        Factory factory;
        ajc$tjp_0 = (factory = new Factory("BenefitPrizeHistoryActivity.java", BenefitPrizeHistoryActivity$1.class))
                .makeSJP("method-execution",
                factory.makeMethodSig("1", "onClick", "com.daltedex.module_pixelpaint.benefit.BenefitPrizeHistoryActivity$1",
                "android.view.View", "v", "", "void"), 53);
    }

    BenefitPrizeHistoryActivity$1(BenefitPrizeHistoryActivity activity) {
        this.activity = activity;
    }

    /**
     * Closes the history screen through the activity reference kept by the constructor.
     */
    static final void onClick_aroundBody0(BenefitPrizeHistoryActivity$1 listener, View view, JoinPoint joinPoint) {
        listener.activity.finish();
    }

    // The click runs through the autotrack tracer aspect before reaching onClick_aroundBody0.
    @Override
    public void onClick(View view) {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_0, this, this, view);
        com.cloud.autotrack.tracer.aspect.b tracerAspect = com.cloud.autotrack.tracer.aspect.b.a();
        // Argument array in the same order as the parameters of onClick_aroundBody0: the listener,
        // the view, then the join point.
        Object[] args = {this, view, joinPoint};
        tracerAspect.a(new BenefitPrizeHistoryActivity$1$AjcClosure1(args).linkClosureAndJoinPoint(69648));
    }
}
