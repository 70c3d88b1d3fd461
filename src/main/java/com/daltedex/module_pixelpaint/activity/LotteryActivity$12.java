/*
 * Opens the exchange screen from the underlined exchanged-count link. The listener is installed in
 * LotteryActivity.setupViews. Its onClick goes through the AspectJ join point and tracer, and the
 * body records a stat event and starts LotteryExchangeActivity with an "exchanged" extra of 1. The
 * phone-exchange button's listener starts the same screen without this extra.
 */
package com.daltedex.module_pixelpaint.activity;

import android.content.Intent;
import android.view.View;

import com.daltedex.smartdialer.usage.StatRecorder;

import org.aspectj.runtime.reflect.Factory;
import org.aspectj.lang.JoinPoint;

class LotteryActivity$12 implements View.OnClickListener {
    /**
     * The static join-point description, built in ajc$preClinit before any click can arrive.
     */
    private static JoinPoint.StaticPart ajc$tjp_0 = null;
    final LotteryActivity activity;

    static {
        ajc$preClinit();
    }

    private static void ajc$preClinit() {
        Factory factory = new Factory("LotteryActivity.java", LotteryActivity$12.class);
        ajc$tjp_0 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.daltedex.module_pixelpaint.activity.LotteryActivity$12", "android.view.View", "v", "", "void"), 880);
    }

    LotteryActivity$12(LotteryActivity activity) {
        this.activity = activity;
    }

    static final void onClick_aroundBody0(LotteryActivity$12 listener, View view, JoinPoint joinPoint) {
        StatRecorder.recordEvent("path_lottery", "lottery_activity_hasexchange_click");
        Intent intent = new Intent(listener.activity, LotteryExchangeActivity.class);
        // This extra is the only difference from the exchange button's handler, which starts
        // LotteryExchangeActivity with no extras.
        intent.putExtra("exchanged", 1);
        listener.activity.startActivity(intent);
    }

    // The click body runs through the autotrack tracer aspect.
    @Override
    public void onClick(View view) {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_0, this, this, view);
        com.cloud.autotrack.tracer.aspect.b tracer = com.cloud.autotrack.tracer.aspect.b.a();
        // The order this, view, joinPoint must match the parameter order of onClick_aroundBody0.
        Object[] args = {this, view, joinPoint};
        tracer.a(new LotteryActivity$12$AjcClosure1(args).linkClosureAndJoinPoint(69648));
    }
}
