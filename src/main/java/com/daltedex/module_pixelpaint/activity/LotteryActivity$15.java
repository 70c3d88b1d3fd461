/*
 * Shows the lottery rules when the rule view is tapped. The click is wrapped in an AspectJ join
 * point and closure for the tracer, then onClick_aroundBody0 records the rule-open stat and opens
 * a new LotteryRuleDialog. The dialog is built against the hosting activity.
 */
package com.daltedex.module_pixelpaint.activity;

import android.view.View;

import com.daltedex.smartdialer.usage.StatRecorder;
import com.daltedex.module_pixelpaint.dialog.LotteryRuleDialog;

import org.aspectj.runtime.reflect.Factory;
import org.aspectj.lang.JoinPoint;

class LotteryActivity$15 implements View.OnClickListener {
    private static JoinPoint.StaticPart ajc$tjp_0 = null;
    final LotteryActivity activity;

    static {
        ajc$preClinit();
    }

    private static void ajc$preClinit() {
        Factory factory = new Factory("LotteryActivity.java", LotteryActivity$15.class);
        ajc$tjp_0 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.daltedex.module_pixelpaint.activity.LotteryActivity$15", "android.view.View", "v", "", "void"), 924);
    }

    LotteryActivity$15(LotteryActivity activity) {
        this.activity = activity;
    }

    static final void onClick_aroundBody0(LotteryActivity$15 listener, View view, JoinPoint joinPoint) {
        StatRecorder.recordEvent("path_lottery", "lottery_activity_rule");
        // A new dialog is built on every tap, so fast repeated taps can stack several copies.
        new LotteryRuleDialog(listener.activity).show();
    }

    // The click body runs through the autotrack tracer aspect.
    @Override
    public void onClick(View view) {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_0, this, this, view);
        com.cloud.autotrack.tracer.aspect.b tracer = com.cloud.autotrack.tracer.aspect.b.a();
        Object[] args = {this, view, joinPoint};
        // The closure receives this, view and joinPoint in the order onClick_aroundBody0 declares
        // them.
        tracer.a(new LotteryActivity$15$AjcClosure1(args).linkClosureAndJoinPoint(69648));
    }
}
