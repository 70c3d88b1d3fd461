/*
 * Listener for the phone-exchange button. It records an exchange-click stat and opens
 * LotteryExchangeActivity with no extras; the exchanged link's listener adds "exchanged" = 1
 * instead. The button is enabled only after getLotteryPrize reports at least
 * EXCHANGE_PRIZE_SUIPIAN_COUNT fragments, and disabled if that request fails, so enabled clicks
 * only arrive in that state.
 */
package com.daltedex.module_pixelpaint.activity;

import android.content.Intent;
import android.view.View;

import com.daltedex.smartdialer.usage.StatRecorder;

import org.aspectj.runtime.reflect.Factory;
import org.aspectj.lang.JoinPoint;

class LotteryActivity$16 implements View.OnClickListener {
    /**
     * The join-point static part, prepared once during class initialization.
     */
    private static JoinPoint.StaticPart ajc$tjp_0 = null;
    final LotteryActivity activity;

    static {
        ajc$preClinit();
    }

    private static void ajc$preClinit() {
        Factory factory = new Factory("LotteryActivity.java", LotteryActivity$16.class);
        ajc$tjp_0 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.daltedex.module_pixelpaint.activity.LotteryActivity$16", "android.view.View", "v", "", "void"), 934);
    }

    LotteryActivity$16(LotteryActivity activity) {
        this.activity = activity;
    }

    static final void onClick_aroundBody0(LotteryActivity$16 listener, View view, JoinPoint joinPoint) {
        StatRecorder.recordEvent("path_lottery", "lottery_activity_exchange");
        Intent intent = new Intent(listener.activity, LotteryExchangeActivity.class);
        // The activity starts from the lottery activity's own context, so no new-task flag is
        // needed here.
        listener.activity.startActivity(intent);
    }

    // The click body runs through the autotrack tracer aspect.
    @Override
    public void onClick(View view) {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_0, this, this, view);
        com.cloud.autotrack.tracer.aspect.b tracer = com.cloud.autotrack.tracer.aspect.b.a();
        Object[] args = {this, view, joinPoint};
        tracer.a(new LotteryActivity$16$AjcClosure1(args).linkClosureAndJoinPoint(69648));
    }
}
