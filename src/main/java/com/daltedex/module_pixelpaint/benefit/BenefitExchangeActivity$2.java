/*
 * Click listener for the exchange page's back button. It works like the submit listener: onClick
 * builds an AspectJ join point from the static part ajc$tjp_0 and passes a closure to aspect b.
 * The actual action sits in onClick_aroundBody0, which closes the owning activity without setting
 * a result.
 */
package com.daltedex.module_pixelpaint.benefit;

import android.view.View;

import org.aspectj.runtime.reflect.Factory;
import org.aspectj.lang.JoinPoint;

class BenefitExchangeActivity$2 implements View.OnClickListener {
    /**
     * Built once in the static block and reused for every click on any instance.
     */
    private static JoinPoint.StaticPart ajc$tjp_0 = null;
    final BenefitExchangeActivity activity;

    static {
        ajc$preClinit();
    }

    private static void ajc$preClinit() {
        Factory factory;
        ajc$tjp_0 = (factory = new Factory("BenefitExchangeActivity.java", BenefitExchangeActivity$2.class))
                .makeSJP("method-execution",
                factory.makeMethodSig("1", "onClick", "com.daltedex.module_pixelpaint.benefit.BenefitExchangeActivity$2",
                "android.view.View", "v", "", "void"), 116);
    }

    BenefitExchangeActivity$2(BenefitExchangeActivity activity) {
        this.activity = activity;
    }

    /**
     * finish without setResult leaves the caller's result at the Activity default, not
     * RESULT_CODE_SUCCESS, so leaving this way never counts as a claim.
     */
    static final void onClick_aroundBody0(BenefitExchangeActivity$2 listener, View view, JoinPoint joinPoint) {
        listener.activity.finish();
    }

    // The click runs through the autotrack tracer aspect before reaching onClick_aroundBody0.
    @Override
    public void onClick(View view) {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_0, this, this, view);
        com.cloud.autotrack.tracer.aspect.b tracerAspect = com.cloud.autotrack.tracer.aspect.b.a();
        // Same argument layout as the other listeners: the listener, the view, then the join
        // point.
        Object[] args = {this, view, joinPoint};
        tracerAspect.a(new BenefitExchangeActivity$2$AjcClosure1(args).linkClosureAndJoinPoint(69648));
    }
}
