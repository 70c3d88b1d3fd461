/*
 * Handles a tap on the tip dialog's close icon. It dismisses the dialog, then calls onClose on the
 * registered callback when one is present.
 */
package com.daltedex.module_pixelpaint.dialog;

import android.view.View;

class LotteryTipDialog$2 implements View.OnClickListener {
    final LotteryTipDialog dialog;

    LotteryTipDialog$2(LotteryTipDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        this.dialog.dismiss();
        if (this.dialog.mCallback != null) {
            this.dialog.mCallback.onClose();
        }
    }
}
