/*
 * Handles a tap on a VIP option. It records a "lottery_dialog_vip" stat event with count 1, calls
 * onLotteryVip on the listener if one is set, and then dismisses the dialog.
 */
package com.daltedex.module_pixelpaint.dialog;

import android.view.View;

import com.daltedex.smartdialer.usage.StatRecorder;
import com.daltedex.module_pixelpaint.common.StatConst;

class LotteryVipDialog$7 implements View.OnClickListener {

    final private LotteryVipDialog dialog;

    LotteryVipDialog$7(LotteryVipDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        StatRecorder.record(StatConst.MATRIX_PATH, "lottery_dialog_vip", 1);
        if (dialog.mListener != null) {
            dialog.mListener.onLotteryVip();
        }
        dialog.dismiss();
    }
}
