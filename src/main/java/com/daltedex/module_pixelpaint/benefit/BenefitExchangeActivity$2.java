package com.daltedex.module_pixelpaint.benefit;

import android.view.View;

import org.aspectj.a.b.b;
import org.aspectj.lang.a;

/**
 * Click listener for the back button on the exchange form.
 */
class BenefitExchangeActivity$2 implements View.OnClickListener {
    private static a.a_2 ajc$tjp_0 = null;
    final BenefitExchangeActivity activity;

    static {
        ajc$preClinit();
    }

    private static void ajc$preClinit() {
        b factory;
        ajc$tjp_0 = (factory = new b("BenefitExchangeActivity.java", BenefitExchangeActivity$2.class))
                .a("method-execution",
                factory.a("1", "onClick", "com.daltedex.module_pixelpaint.benefit.BenefitExchangeActivity$2",
                "android.view.View", "v", "", "void"), 116);
    }

    BenefitExchangeActivity$2(BenefitExchangeActivity activity) {
        this.activity = activity;
    }

    static final void onClick_aroundBody0(BenefitExchangeActivity$2 listener, View view, a joinPoint) {
        // No setResult is called first, so the caller sees RESULT_CANCELED, the same result as the
        // system back key.
        listener.activity.finish();
    }

    // The click runs through the autotrack tracer aspect before reaching onClick_aroundBody0.
    @Override
    public void onClick(View view) {
        a joinPoint = b.a(ajc$tjp_0, this, this, view);
        com.cloud.autotrack.tracer.aspect.b tracerAspect = com.cloud.autotrack.tracer.aspect.b.a();
        Object[] args = {this, view, joinPoint};
        tracerAspect.a(new BenefitExchangeActivity$2$AjcClosure1(args).linkClosureAndJoinPoint(69648));
    }
}
