/*
 * Handles a tap on the lottery notice's close icon. The static initializer builds an AspectJ
 * join-point description once. Each onClick wraps the tap in a join point and a closure and hands
 * them to the tracer. onClick_aroundBody0 does the real work: it hides the notice, persists that
 * choice, counts closes across launches, posts the close on the EventBus and records when the
 * second close happened.
 */
package com.daltedex.module_pixelpaint.activity;

import android.view.View;

import com.daltedex.dialer.base.pref.PrefUtil;
import com.daltedex.smartdialer.usage.StatRecorder;
import com.daltedex.module_pixelpaint.common.MessageEvent;

import org.aspectj.runtime.reflect.Factory;
import org.aspectj.lang.JoinPoint;
import org.greenrobot.eventbus.EventBus;

class LotteryActivity$10 implements View.OnClickListener {
    /**
     * Set once by ajc$preClinit during class initialization and then reused by every tap.
     */
    private static JoinPoint.StaticPart ajc$tjp_0 = null;
    final LotteryActivity activity;

    static {
        ajc$preClinit();
    }

    private static void ajc$preClinit() {
        Factory factory = new Factory("LotteryActivity.java", LotteryActivity$10.class);
        ajc$tjp_0 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.daltedex.module_pixelpaint.activity.LotteryActivity$10", "android.view.View", "view", "", "void"), 709);
    }

    LotteryActivity$10(LotteryActivity activity) {
        this.activity = activity;
    }

    static final void onClick_aroundBody0(LotteryActivity$10 listener, View view, JoinPoint joinPoint) {
        StatRecorder.recordEvent("path_lottery", "key_click_notice_close");
        // The stat event above is recorded even when the layout is null. Only the hide-and-persist
        // steps depend on the layout existing.
        if (listener.activity.mNotifyLayout != null) {
            listener.activity.mNotifyLayout.setVisibility(View.GONE);
            // updateNotice reads KEY_SHOW_NOTIFY with a default of true, so storing false keeps
            // the notice hidden on later visits too.
            PrefUtil.setKey("KEY_SHOW_NOTIFY", false);
            int clickCount = PrefUtil.getKeyInt("KEY_CLICK_NOTICE_CLOSE", 0) + 1;
            PrefUtil.setKey("KEY_CLICK_NOTICE_CLOSE", clickCount);
            EventBus.getDefault().post(new MessageEvent("click_close_notify", ""));
            // The count survives across launches. The first close stores 1. The second stores 2
            // and records the time. A third stores 3 and leaves the recorded time unchanged.
            if (clickCount == 2) {
                PrefUtil.setKey("KEY_CLOSE_START_TIME", System.currentTimeMillis());
            }
        }
    }

    // The click body runs through the autotrack tracer aspect.
    @Override
    public void onClick(View view) {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_0, this, this, view);
        com.cloud.autotrack.tracer.aspect.b tracer = com.cloud.autotrack.tracer.aspect.b.a();
        // The order this, view, joinPoint matches the parameters of onClick_aroundBody0, which the
        // closure calls with these values.
        Object[] args = {this, view, joinPoint};
        tracer.a(new LotteryActivity$10$AjcClosure1(args).linkClosureAndJoinPoint(69648));
    }
}
