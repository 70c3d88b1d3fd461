package com.daltedex.module_pixelpaint.dialog;

import android.view.View;

import org.aspectj.a.b.b;
import org.aspectj.lang.a;

/**
 * Listener that only closes the rule dialog.
 */
class LotteryRuleDialog$1 implements View.OnClickListener {
    final LotteryRuleDialog dialog;

    LotteryRuleDialog$1(LotteryRuleDialog dialog) {
        this.dialog = dialog;
    }

    // Click handling is routed through the autotrack aspect, which then invokes onClick_aroundBody0.
    public void onClick(View view) {
        com.cloud.autotrack.tracer.aspect.b.a().a(new LotteryRuleDialog$1$AjcClosure1(new Object[]{this, view, b.a(joinPoint, this, this, view)}).linkClosureAndJoinPoint(69648));
    }

    private static a.a_2 joinPoint = null;


    static {
        preClinit();
    }

    private static void preClinit() {
        b factory = new b("LotteryRuleDialog.java", LotteryRuleDialog$1.class);
        // Join point built once at class load, before any click arrives.
        joinPoint = factory.a("method-execution", factory.a("1", "onClick", "com.daltedex.module_pixelpaint.dialog.LotteryRuleDialog$1", "android.view.View", "v", "", "void"), 56);
    }


    /**
     * dismiss() commits normally, so a click after the activity has saved its state throws, unlike
     * dismissAllowingStateLoss.
     */
    static final void onClick_aroundBody0(LotteryRuleDialog$1 listener, View view, a point) {
       listener.dialog.dismiss();
    }
}
