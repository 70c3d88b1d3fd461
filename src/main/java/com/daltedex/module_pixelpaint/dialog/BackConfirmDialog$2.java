/*
 * A click listener for a BackConfirmDialog. When clicked, it dismisses that dialog, passes the
 * click on to the dialog's mListener if one is set, and records a usage stat. onClick does not run
 * that body directly. It builds an AspectJ join point from the static part prepared when the class
 * loads, packs the listener, view and join point into a BackConfirmDialog$2$AjcClosure1, and hands
 * that closure to the aspect object.
 */
package com.daltedex.module_pixelpaint.dialog;

import android.view.View;

import com.daltedex.smartdialer.usage.StatRecorder;
import com.daltedex.module_pixelpaint.common.StatConst;

import org.aspectj.runtime.reflect.Factory;
import org.aspectj.lang.JoinPoint;

class BackConfirmDialog$2 implements View.OnClickListener {
    /**
     * Describes the execution of onClick. It is built once by ajc$preClinit in the static
     * initializer, so it is set before any onClick call.
     */
    private static JoinPoint.StaticPart ajc$tjp_0 = null;
    final BackConfirmDialog dialog;

    static {
        ajc$preClinit();
    }

    private static void ajc$preClinit() {
        Factory factory;
        ajc$tjp_0 = (factory = new Factory("BackConfirmDialog.java", BackConfirmDialog$2.class))
                .makeSJP("method-execution",
                factory.makeMethodSig("1", "onClick", "com.daltedex.module_pixelpaint.dialog.BackConfirmDialog$2", "android.view.View",
                "v", "", "void"), 79);
    }

    BackConfirmDialog$2(BackConfirmDialog dialog) {
        this.dialog = dialog;
    }

    /**
     * The steps run in this order: dismiss the dialog, then call the optional mListener with the
     * same view, then record the stat. The stat is recorded whether or not a listener is set.
     */
    static final void onClick_aroundBody0(BackConfirmDialog$2 listener, View view, JoinPoint joinPoint) {
        listener.dialog.dismiss();
        if (listener.dialog.mListener != null) {
            listener.dialog.mListener.onClick(view);
        }
        StatRecorder.record(StatConst.MATRIX_PATH, "key_backconfirmdialog_okclick", 1);
    }

    @Override
    public void onClick(View view) {
        // the click runs through the autotrack tracer aspect
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_0, this, this, view);
        com.cloud.autotrack.tracer.aspect.b aspect = com.cloud.autotrack.tracer.aspect.b.a();
        // The order is listener, view, join point: the positions the closure is built with.
        Object[] args = {this, view, joinPoint};
        aspect.a(new BackConfirmDialog$2$AjcClosure1(args).linkClosureAndJoinPoint(69648));
    }
}
