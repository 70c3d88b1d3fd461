/*
 * Handles a tap on the normal option. It records a "lottery_dialog_normal" stat event with count
 * 1, calls onLotteryNormal on the listener if one is set, and only then dismisses the dialog.
 */
package com.daltedex.module_pixelpaint.dialog;

import android.view.View;

import com.daltedex.smartdialer.usage.StatRecorder;
import com.daltedex.module_pixelpaint.common.StatConst;

class LotteryVipDialog$2 implements View.OnClickListener {

    final private LotteryVipDialog dialog;

    LotteryVipDialog$2(LotteryVipDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        StatRecorder.record(StatConst.MATRIX_PATH, "lottery_dialog_normal", 1);
        if (dialog.mListener != null) {
            dialog.mListener.onLotteryNormal();
        }
        dialog.dismiss();
    }
}
