/*
 * Handles the watch-video task button. The tap goes through the AspectJ join point to the tracer,
 * and the body records a stat whose name embeds the button's current text, then asks the activity
 * to play the reward video. When that video is closed, LotteryActivity's exchange ad callback
 * grants a draw through updateAfterVideo.
 */
package com.daltedex.module_pixelpaint.activity;

import android.view.View;

import com.daltedex.smartdialer.usage.StatRecorder;

import org.aspectj.runtime.reflect.Factory;
import org.aspectj.lang.JoinPoint;

class LotteryActivity$17 implements View.OnClickListener {
    private static JoinPoint.StaticPart ajc$tjp_0 = null;
    final LotteryActivity activity;

    static {
        ajc$preClinit();
    }

    private static void ajc$preClinit() {
        Factory factory = new Factory("LotteryActivity.java", LotteryActivity$17.class);
        ajc$tjp_0 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.daltedex.module_pixelpaint.activity.LotteryActivity$17", "android.view.View", "v", "", "void"), 944);
    }

    LotteryActivity$17(LotteryActivity activity) {
        this.activity = activity;
    }

    static final void onClick_aroundBody0(LotteryActivity$17 listener, View view, JoinPoint joinPoint) {
        // resetWatchVideoButtonStatus sets this text to TITLE_GOTO_COMPLETE or TITLE_HAS_LINGQU.
        // Since a disabled button receives no clicks, the recorded name follows the enabled state.
        StatRecorder.recordEvent("path_lottery", "WatchVideo_" + listener.activity.btnWatchVideoExTicket.getText());
        // showVideoAd is a no-op when exchangeAdHelper is null, which can only happen before
        // onCreate builds it.
        listener.activity.showVideoAd(view);
    }

    // The click body runs through the autotrack tracer aspect.
    @Override
    public void onClick(View view) {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_0, this, this, view);
        com.cloud.autotrack.tracer.aspect.b tracer = com.cloud.autotrack.tracer.aspect.b.a();
        Object[] args = {this, view, joinPoint};
        tracer.a(new LotteryActivity$17$AjcClosure1(args).linkClosureAndJoinPoint(69648));
    }
}
