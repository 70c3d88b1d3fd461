package com.daltedex.module_pixelpaint.dialog;

import android.content.Context;
import android.view.View;

import com.daltedex.module_pixelpaint.R;

/**
 * Asks the user to confirm leaving. Confirm dismisses and then calls the given listener; cancel
 * only dismisses.
 */
public class BackConfirmDialog extends BaseDialog {
    View.OnClickListener mListener;

    public BackConfirmDialog(Context context, View.OnClickListener listener) {
        super(context, R.style.dialog_scale);
        mListener = listener;
        setContentView(R.layout.dialog_back_confirm);
        findViewById(R.id.btn_cancel).setOnClickListener(v -> dismiss());
        findViewById(R.id.btn_ok).setOnClickListener(new BackConfirmDialog$2(this));
    }
}
