package com.daltedex.module_pixelpaint.activity;

import android.view.View;

import com.daltedex.dialer.base.stat.StatRecorder;

import org.aspectj.a.b.b;
import org.aspectj.lang.a;

/**
 * Watch-video task button. The stat event carries the button's current label.
 */
class LotteryActivity$17 implements View.OnClickListener {
    private static a.a_2 ajc$tjp_0 = null;
    final LotteryActivity activity;

    static {
        ajc$preClinit();
    }

    private static void ajc$preClinit() {
        b factory = new b("LotteryActivity.java", LotteryActivity$17.class);
        ajc$tjp_0 = factory.a("method-execution", factory.a("1", "onClick", "com.daltedex.module_pixelpaint.activity.LotteryActivity$17", "android.view.View", "v", "", "void"), 944);
    }

    LotteryActivity$17(LotteryActivity activity) {
        this.activity = activity;
    }

    static final void onClick_aroundBody0(LotteryActivity$17 listener, View view, a joinPoint) {
        // For example, "WatchVideo_去完成". showVideoAd does nothing when no ad helper exists.
        StatRecorder.recordEvent("path_lottery", "WatchVideo_" + listener.activity.btnWatchVideoExTicket.getText());
        listener.activity.showVideoAd(view);
    }

    // The click body runs through the autotrack tracer aspect.
    @Override
    public void onClick(View view) {
        a joinPoint = b.a(ajc$tjp_0, this, this, view);
        com.cloud.autotrack.tracer.aspect.b tracer = com.cloud.autotrack.tracer.aspect.b.a();
        Object[] args = {this, view, joinPoint};
        tracer.a(new LotteryActivity$17$AjcClosure1(args).linkClosureAndJoinPoint(69648));
    }
}
