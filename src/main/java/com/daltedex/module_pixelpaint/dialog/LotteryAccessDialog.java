/*
 * A CommonDialog fragment that shows a looping animation with a close button. A tap on the
 * animation records a stat, opens LotteryActivity with the auto-lottery extra set to true,
 * dismisses the dialog and records a second stat. A tap on close records stats around the dismiss.
 * Its own onClick goes through the same aspect-tracing path as other listeners, but the traced
 * body is empty.
 */
package com.daltedex.module_pixelpaint.dialog;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.daltedex.smartdialer.usage.StatRecorder;
import com.daltedex.module_pixelpaint.util.LottieAnimUtils;
import com.daltedex.module_pixelpaint.R;
import com.daltedex.module_pixelpaint.activity.LotteryActivity;
import com.daltedex.module_pixelpaint.common.StatConst;
import com.daltedex.module_pixelpaint.framework.stat.StatRec;

import org.aspectj.runtime.reflect.Factory;
import org.aspectj.lang.JoinPoint;

/**
 * @desc 抽奖弹窗
 */
public class LotteryAccessDialog extends CommonDialog {
    /**
     * Describes the execution of onClick, built once in the static initializer before any onClick
     * call.
     */
    private static JoinPoint.StaticPart ajc$tjp_0 = null;

    private String tag;

    static {
        ajc$preClinit();
    }

    private static void ajc$preClinit() {
        Factory factory;
        ajc$tjp_0 = (factory = new Factory("LotteryAccessDialog.java", LotteryAccessDialog.class))
                .makeSJP("method-execution",
                factory.makeMethodSig("1", "onClick", "com.daltedex.module_pixelpaint.dialog.LotteryAccessDialog", "android.view.View",
                "v", "", "void"), 66);
    }

    /**
     * The tag is kept only in the instance field. It is separate from the tag passed to show.
     */
    public static LotteryAccessDialog getInstance(String tag) {
        LotteryAccessDialog dialog = new LotteryAccessDialog();
        dialog.tag = tag;
        return dialog;
    }

    @Override
    protected int getLayout() {
        return R.layout.dialog_lottery_acc;
    }

    @Override
    protected void initView(View rootView, @Nullable Bundle savedInstanceState) {
        LottieAnimUtils.startLottieAnim(getView(R.id.lottieAnimationView), "lottie_lottery_access", true);
        getView(R.id.lottieAnimationView).setOnClickListener(v -> {
            StatRecorder.record(StatConst.MATRIX_PATH, "lottery_access_dialog_click", 1);

            // The extra tells LotteryActivity to start with auto-lottery set to true.
            // dismissAllowingStateLoss lets the dismiss go through even after the host saved its
            // state.
            Intent intent = new Intent(getContext(), LotteryActivity.class);
            intent.putExtra("extras_key_auto_lottery", true);
            startActivity(intent);
            dismissAllowingStateLoss();

            StatRec.record("path_lottery", "lottery_access_dialog_click");
        });

        getView(R.id.close).setOnClickListener(v -> {
            StatRecorder.record(StatConst.MATRIX_PATH, "lottery_access_dialog_close", 1);

            dismissAllowingStateLoss();

            StatRec.record("path_lottery", "lottery_access_dialog_close");
        });
    }

    @Override
    protected void init() {
        // Called from CommonDialog.onActivityCreated, so the show stat is skipped when the dialog
        // has no window.
        StatRec.record("path_lottery", "lottery_access_dialog_show");
    }

    @Override
    public void onClick(View v) {
        // the click runs through the autotrack tracer aspect
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_0, this, this, v);
        com.cloud.autotrack.tracer.aspect.b aspect = com.cloud.autotrack.tracer.aspect.b.a();
        // The positions must match what LotteryAccessDialog$AjcClosure1.run reads: dialog at 0,
        // view at 1, join point at 2.
        Object[] args = {this, v, joinPoint};
        aspect.a(new LotteryAccessDialog$AjcClosure1(args).linkClosureAndJoinPoint(69648));
    }

    /**
     * The traced body is empty, so a click routed through onClick has no effect beyond the aspect
     * call. Taps on the animation and close button are handled by the listeners set in initView.
     */
    static final void onClick_aroundBody0(LotteryAccessDialog dialog, View v, JoinPoint joinPoint) {
    }
}
