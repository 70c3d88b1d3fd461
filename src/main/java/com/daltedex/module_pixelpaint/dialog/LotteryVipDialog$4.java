/*
 * Handles a close tap. It records a "lottery_dialog_close" stat event but notifies the listener
 * through onLotteryNormal, so the listener treats closing the same as the normal choice. Dismisses
 * last.
 */
package com.daltedex.module_pixelpaint.dialog;

import android.view.View;

import com.daltedex.smartdialer.usage.StatRecorder;
import com.daltedex.module_pixelpaint.common.StatConst;

class LotteryVipDialog$4 implements View.OnClickListener {
    final private LotteryVipDialog dialog;

    LotteryVipDialog$4(LotteryVipDialog dialog) {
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
