/*
 * Handles the upgrade dialog's button. It records a click event, marks the upgrade as shown in
 * UserPrivacyManager, runs the optional callback, then dismisses the dialog.
 */
package com.daltedex.smartdialer.startup;

import android.view.View;

import com.daltedex.smartdialer.usage.StatRecorder;
import com.daltedex.smartdialer.usage.StatConst;

class UpgradeDialogOnClickListener implements View.OnClickListener {
    final UpgradeDialog dialog;

    UpgradeDialogOnClickListener(UpgradeDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        StatRecorder.recordEvent(StatConst.MATRIX_PATH, "upgrade_privacy_dialog_btn_clk");
        UserPrivacyManager.getInstance().setHasShowUpgradeDialog();
        if (dialog.mIBtnClick != null) {
            dialog.mIBtnClick.onBtnClick();
        }
        // Allowing state loss avoids an IllegalStateException when the tap lands after the host
        // activity has saved its state.
        dialog.dismissAllowingStateLoss();
    }

}
