/*
 * Handles a tap on the tip dialog's action button. It dismisses the dialog first, then calls
 * onAction on the registered callback if one is set.
 */
package com.daltedex.module_pixelpaint.dialog;

import android.view.View;

class LotteryTipDialog$1 implements View.OnClickListener {
    final LotteryTipDialog dialog;

    LotteryTipDialog$1(LotteryTipDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        this.dialog.dismiss();
        if (this.dialog.mCallback != null) {
            this.dialog.mCallback.onAction();
        }
    }
}
