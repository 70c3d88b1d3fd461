/*
 * Click listener for the dialog's ad container. A click is reported to the dialog's ad presenter
 * as a native-ad click, passing the shared ad view and the ad that renderAd stored. The static
 * join point is built once when the class loads, so it is ready before any click arrives.
 */
package com.daltedex.module_pixelpaint.dialog;

import android.view.View;

import org.aspectj.runtime.reflect.Factory;
import org.aspectj.lang.JoinPoint;

class LotteryRedPacketSuccessDialog$1$2 implements View.OnClickListener {
    /**
     * Filled in by the static initializer below. Every click pairs it with that click's view to
     * make the per-call join point.
     */
    private static JoinPoint.StaticPart joinPoint = null;
    final LotteryRedPacketSuccessDialog$1 outer;

    static {
        preClinit();
    }

    private static void preClinit() {
        Factory factory = new Factory("LotteryRedPacketSuccessDialog.java", LotteryRedPacketSuccessDialog$1$2.class);
        joinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.daltedex.module_pixelpaint.dialog.LotteryRedPacketSuccessDialog$1$2", "android.view.View", "v", "", "void"), 187);
    }

    LotteryRedPacketSuccessDialog$1$2(LotteryRedPacketSuccessDialog$1 adView) {
        this.outer = adView;
    }

    // Click handling is routed through the autotrack aspect, which then invokes onClick_aroundBody0.
    public void onClick(View view) {
        com.cloud.autotrack.tracer.aspect.b.a().a(new LotteryRedPacketSuccessDialog$1$2$AjcClosure1(new Object[]{this, view, Factory.makeJP(joinPoint, this, this, view)}).linkClosureAndJoinPoint(69648));
    }

    static final void onClick_aroundBody0(LotteryRedPacketSuccessDialog$1$2 listener, View view, JoinPoint point) {
        // The presenter field can be null, so the click is reported only when it is set. The view
        // and ad come from the dialog's package-private fields that renderAd filled in.
        if (listener.outer.dialog.streamPresenter != null) {
            listener.outer.dialog.streamPresenter.onNativeClicked(listener.outer.dialog.mAdView, listener.outer.dialog.ad);
        }

    }
}
