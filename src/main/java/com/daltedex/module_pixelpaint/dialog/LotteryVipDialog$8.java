/*
 * Handles a close tap. It logs "lottery_dialog_close" yet calls onLotteryNormal on the listener,
 * so a close counts as a normal choice for the listener. The dialog is dismissed afterwards.
 */
package com.daltedex.module_pixelpaint.dialog;

import android.view.View;

import com.daltedex.smartdialer.usage.StatRecorder;
import com.daltedex.module_pixelpaint.common.StatConst;

class LotteryVipDialog$8 implements View.OnClickListener {
    final private LotteryVipDialog dialog;

    LotteryVipDialog$8(LotteryVipDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        StatRecorder.record(StatConst.MATRIX_PATH, "lottery_dialog_close", 1);
        if (dialog.mListener != null) {
            dialog.mListener.onLotteryNormal();
        }
        dialog.dismiss();
    }
}
