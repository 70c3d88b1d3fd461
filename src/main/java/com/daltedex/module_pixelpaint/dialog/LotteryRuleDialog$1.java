/*
 * Click listener that closes the LotteryRuleDialog it was constructed with. Every click is wrapped
 * with a join point that is built once when the class loads. The click is then handed to the
 * tracing call, which ends in a plain dismiss of the captured dialog.
 */
package com.daltedex.module_pixelpaint.dialog;

import android.view.View;

import org.aspectj.runtime.reflect.Factory;
import org.aspectj.lang.JoinPoint;

class LotteryRuleDialog$1 implements View.OnClickListener {
    final LotteryRuleDialog dialog;

    LotteryRuleDialog$1(LotteryRuleDialog dialog) {
        this.dialog = dialog;
    }

    // Click handling is routed through the autotrack aspect, which then invokes onClick_aroundBody0.
    public void onClick(View view) {
        com.cloud.autotrack.tracer.aspect.b.a().a(new LotteryRuleDialog$1$AjcClosure1(new Object[]{this, view, Factory.makeJP(joinPoint, this, this, view)}).linkClosureAndJoinPoint(69648));
    }

    /**
     * Filled in by the static initializer and reused for every click, combined with that click's
     * view.
     */
    private static JoinPoint.StaticPart joinPoint = null;


    static {
        preClinit();
    }

    private static void preClinit() {
        Factory factory = new Factory("LotteryRuleDialog.java", LotteryRuleDialog$1.class);
        joinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.daltedex.module_pixelpaint.dialog.LotteryRuleDialog$1", "android.view.View", "v", "", "void"), 56);
    }


    static final void onClick_aroundBody0(LotteryRuleDialog$1 listener, View view, JoinPoint point) {
       // The clicked view is ignored, so any view given this listener closes the dialog the same
       // way.
       listener.dialog.dismiss();
    }
}
