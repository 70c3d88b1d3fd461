/*
 * Handles a tap on the scroll guide, which the page's scroll listener shows only while scrollY is
 * at or below 0. It records its own stat key, then jumps the scroll view to 30 dp above the task
 * section. This is the same target used by the "more" arrow and by the panel when no draw is
 * available.
 */
package com.daltedex.module_pixelpaint.activity;

import android.view.View;

import com.daltedex.smartdialer.usage.StatRecorder;
import com.daltedex.module_pixelpaint.util.DensityUtil;

import org.aspectj.runtime.reflect.Factory;
import org.aspectj.lang.JoinPoint;

class LotteryActivity$9 implements View.OnClickListener {
    private static JoinPoint.StaticPart ajc$tjp_0 = null;
    /**
     * Needed to reach the scroll view and the task section on the hosting activity.
     */
    final LotteryActivity activity;

    static {
        ajc$preClinit();
    }

    private static void ajc$preClinit() {
        Factory factory = new Factory("LotteryActivity.java", LotteryActivity$9.class);
        ajc$tjp_0 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.daltedex.module_pixelpaint.activity.LotteryActivity$9", "android.view.View", "view", "", "void"), 697);
    }

    LotteryActivity$9(LotteryActivity activity) {
        this.activity = activity;
    }

    static final void onClick_aroundBody0(LotteryActivity$9 listener, View view, JoinPoint joinPoint) {
        StatRecorder.recordEvent("path_lottery", "key_scroll_guide_click");
        // Once the scroll moves above 0, the page's scroll listener hides the guide that was just
        // tapped.
        listener.activity.mScrollView.scrollTo(0, listener.activity.mMoreLinearLayout.getTop() - DensityUtil.dp2px(30.0F));
    }

    // The click body runs through the autotrack tracer aspect.
    @Override
    public void onClick(View view) {
        // A fresh join point is made for each tap. Only the static description in ajc$tjp_0 is
        // shared.
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_0, this, this, view);
        com.cloud.autotrack.tracer.aspect.b tracer = com.cloud.autotrack.tracer.aspect.b.a();
        Object[] args = {this, view, joinPoint};
        tracer.a(new LotteryActivity$9$AjcClosure1(args).linkClosureAndJoinPoint(69648));
    }
}
