package com.daltedex.module_pixelpaint.dialog;

import android.view.View;

import com.daltedex.dialer.base.stat.StatRecorder;
import com.daltedex.module_pixelpaint.common.StatConst;

import org.aspectj.a.b.b;
import org.aspectj.lang.a;

/**
 * Click listener for BackConfirmDialog. It holds the dialog it closes and whose mListener it
 * forwards to.
 */
class BackConfirmDialog$2 implements View.OnClickListener {
    private static a.a_2 ajc$tjp_0 = null;
    final BackConfirmDialog dialog;

    static {
        ajc$preClinit();
    }

    private static void ajc$preClinit() {
        b factory;
        // Built once, when the class loads. The name and signature strings must keep matching
        // onClick(View) below.
        ajc$tjp_0 = (factory = new b("BackConfirmDialog.java", BackConfirmDialog$2.class))
                .a("method-execution",
                factory.a("1", "onClick", "com.daltedex.module_pixelpaint.dialog.BackConfirmDialog$2", "android.view.View",
                "v", "", "void"), 79);
    }

    BackConfirmDialog$2(BackConfirmDialog dialog) {
        this.dialog = dialog;
    }

    static final void onClick_aroundBody0(BackConfirmDialog$2 listener, View view, a joinPoint) {
        // The dialog is dismissed before mListener runs. The stat is recorded whether or not a
        // listener was set, but not if the listener throws.
        listener.dialog.dismiss();
        if (listener.dialog.mListener != null) {
            listener.dialog.mListener.onClick(view);
        }
        StatRecorder.record(StatConst.MATRIX_PATH, "key_backconfirmdialog_okclick", Integer.valueOf(1));
    }

    @Override
    public void onClick(View view) {
        // the click runs through the autotrack tracer aspect
        a joinPoint = b.a(ajc$tjp_0, this, this, view);
        com.cloud.autotrack.tracer.aspect.b aspect = com.cloud.autotrack.tracer.aspect.b.a();
        // Order is this, view, joinPoint, the same as the parameters of onClick_aroundBody0, which
        // holds the real click behaviour.
        Object[] args = {this, view, joinPoint};
        aspect.a(new BackConfirmDialog$2$AjcClosure1(args).linkClosureAndJoinPoint(69648));
    }
}
