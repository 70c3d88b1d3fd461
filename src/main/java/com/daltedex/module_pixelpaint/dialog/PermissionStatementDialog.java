/*
 * Builds a non-cancelable, untitled dialog that lists permission names and offers close or go; a
 * static factory checks its arguments, and each button dismisses first and then tells the optional
 * callback which choice was made.
 */
package com.daltedex.module_pixelpaint.dialog;

import android.app.Activity;
import android.text.TextUtils;
import android.view.Window;
import android.widget.TextView;

import com.daltedex.module_pixelpaint.R;

/**
 * Tells why the named permissions are needed before the system asks for them. "Go" hands over
 * to the caller, which then requests them.
 */
public class PermissionStatementDialog extends BaseDialog {

    private PermissionStatementDialog(Activity activity, String[] permissionNames, ClickCallback callback) {
        super(activity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_permission_statement);
        // Back and outside taps cannot close it, so the user leaves through one of the two
        // buttons.
        setCancelable(false);
        ((TextView) findViewById(R.id.tv_content)).setText("上传图片需要以下权限，用于选取照片或拍照：\n"
                + TextUtils.join("、", permissionNames));
        findViewById(R.id.tv_close).setOnClickListener(v -> {
            // Dismissing before the callback means a caller that requests permissions next does so
            // with this dialog gone.
            dismiss();
            if (callback != null) {
                callback.onClosed();
            }
        });
        findViewById(R.id.tv_go).setOnClickListener(v -> {
            dismiss();
            if (callback != null) {
                callback.onGoPermission();
            }
        });
        if (getWindow() != null) {
            getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }
    }

    public static void showPermissionStatementDialog(Activity activity, String[] permissionNames, ClickCallback callback) {
        // A null activity or name array shows nothing and never calls the callback; an empty array
        // still shows the dialog.
        if (activity == null || permissionNames == null) {
            return;
        }
        new PermissionStatementDialog(activity, permissionNames, callback).show();
    }

    public interface ClickCallback {
        void onClosed();

        void onGoPermission();
    }
}
