/*
 * Click listener for the exchange page's submit button. onClick wraps each click in an AspectJ
 * join point and hands a closure to tracer aspect b. The real action sits in onClick_aroundBody0,
 * which calls postPrizeInfo on the owning activity. The static part ajc$tjp_0 is built once when
 * the class initialises, so every click reuses the same method-execution signature.
 */
package com.daltedex.module_pixelpaint.benefit;

import android.view.View;

import org.aspectj.runtime.reflect.Factory;
import org.aspectj.lang.JoinPoint;

class BenefitExchangeActivity$1 implements View.OnClickListener {
    /**
     * Static and shared by all instances; the static block fills it at class initialisation, so it
     * is set before onClick can run.
     */
    private static JoinPoint.StaticPart ajc$tjp_0 = null;
    final BenefitExchangeActivity activity;

    static {
        ajc$preClinit();
    }

    private static void ajc$preClinit() {
        Factory factory;
        ajc$tjp_0 = (factory = new Factory("BenefitExchangeActivity.java", BenefitExchangeActivity$1.class))
                .makeSJP("method-execution",
                factory.makeMethodSig("1", "onClick", "com.daltedex.module_pixelpaint.benefit.BenefitExchangeActivity$1",
                "android.view.View", "v", "", "void"), 110);
    }

    BenefitExchangeActivity$1(BenefitExchangeActivity activity) {
        this.activity = activity;
    }

    /**
     * Static, so it receives the listener explicitly and reaches the activity through its field. A
     * tap on the submit button therefore ends in postPrizeInfo.
     */
    static final void onClick_aroundBody0(BenefitExchangeActivity$1 listener, View view, JoinPoint joinPoint) {
        listener.activity.postPrizeInfo();
    }

    // The click runs through the autotrack tracer aspect before reaching onClick_aroundBody0.
    @Override
    public void onClick(View view) {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_0, this, this, view);
        com.cloud.autotrack.tracer.aspect.b tracerAspect = com.cloud.autotrack.tracer.aspect.b.a();
        // Packs the listener, the view and the join point into the closure's argument array, which
        // has the same shape as the parameters of onClick_aroundBody0.
        Object[] args = {this, view, joinPoint};
        tracerAspect.a(new BenefitExchangeActivity$1$AjcClosure1(args).linkClosureAndJoinPoint(69648));
    }
}
