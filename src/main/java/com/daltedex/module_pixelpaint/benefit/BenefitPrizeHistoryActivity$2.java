package com.daltedex.module_pixelpaint.benefit;

import android.view.View;

import com.daltedex.module_pixelpaint.PixelPaintExpEntry;

import org.aspectj.a.b.b;
import org.aspectj.lang.a;

/**
 * Click listener for the rules text on the history screen.
 */
class BenefitPrizeHistoryActivity$2 implements View.OnClickListener {
    private static a.a_2 ajc$tjp_0 = null;
    final BenefitPrizeHistoryActivity activity;

    static {
        ajc$preClinit();
    }

    private static void ajc$preClinit() {
        b factory;
        ajc$tjp_0 = (factory = new b("BenefitPrizeHistoryActivity.java", BenefitPrizeHistoryActivity$2.class))
                .a("method-execution",
                factory.a("1", "onClick", "com.daltedex.module_pixelpaint.benefit.BenefitPrizeHistoryActivity$2",
                "android.view.View", "v", "", "void"), 61);
    }

    BenefitPrizeHistoryActivity$2(BenefitPrizeHistoryActivity activity) {
        this.activity = activity;
    }

    static final void onClick_aroundBody0(BenefitPrizeHistoryActivity$2 listener, View view, a joinPoint) {
        // The rules page address is fixed here. Changing where the rules live means changing this
        // string, not any server setting.
        PixelPaintExpEntry.launchWebActivity("http://www.rules-site.example/puzzle/activity_rules.html");
    }

    // The click runs through the autotrack tracer aspect before reaching onClick_aroundBody0.
    @Override
    public void onClick(View view) {
        a joinPoint = b.a(ajc$tjp_0, this, this, view);
        com.cloud.autotrack.tracer.aspect.b tracerAspect = com.cloud.autotrack.tracer.aspect.b.a();
        Object[] args = {this, view, joinPoint};
        tracerAspect.a(new BenefitPrizeHistoryActivity$2$AjcClosure1(args).linkClosureAndJoinPoint(69648));
    }
}
