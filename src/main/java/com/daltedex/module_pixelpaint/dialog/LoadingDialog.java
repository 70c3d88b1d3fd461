/*
 * Wraps a plain Dialog that shows a rotating loading image. The dialog is created only if the
 * context's activity is alive at construction, and every method returns early when it is absent.
 * show inflates the layout, starts the rotation, sizes the window to 80% of the screen width and
 * shows it, then schedules the dialog to become cancelable after 5 seconds. dismiss stops the
 * animation, hides the dialog and removes that pending task.
 */
package com.daltedex.module_pixelpaint.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.daltedex.module_pixelpaint.R;
import com.daltedex.module_pixelpaint.util.AnimationUtil;
import com.daltedex.module_pixelpaint.util.ContextUtil;

/**
 * Loading对话框
 */
public class LoadingDialog {
    /**
     * Stays null when the activity was not alive at construction.
     */
    private Dialog dialog;

    private ImageView mLoadingView;
    /**
     * new Handler() binds to the looper of the thread that constructs this object.
     */
    private Handler handler = new Handler();
    /**
     * Runs 5000 ms after show and makes the dialog cancelable, so from then on the back key can
     * close it.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            setCancelable(true);
        }
    };
    private Context mContext;

    public LoadingDialog(Context context, int themeResId) {
        mContext = context;
        if (!ContextUtil.activityIsAlive(context)) {
            return;
        }
        // -1 selects the default Dialog theme. Any other value is passed on as a theme resource.
        if (themeResId == -1) {
            dialog = new Dialog(context);
        } else {
            dialog = new Dialog(context, themeResId);
        }
    }

    public void show() {
        if (dialog == null || mContext == null) {
            return;
        }
        // The layout is inflated again on every show, so mLoadingView always refers to the most
        // recently shown view.
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_loading,null);
        mLoadingView = view.findViewById(R.id.iv_loading_view);
        dialog.setContentView(view);

       if ( dialog.getWindow()!=null) {
           dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
           AnimationUtil.startRotateView(mLoadingView);

           int widthPixels = mContext.getResources().getDisplayMetrics().widthPixels;
           WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
           // 80% of the screen width. For example, 1080 px gives (int)(1080 * 0.8) = 864 px.
           params.width = (int) (widthPixels * 0.8d);
           params.height = WindowManager.LayoutParams.WRAP_CONTENT;
           dialog.getWindow().setAttributes(params);
           dialog.show();

           // Only scheduled when a window exists and the dialog was shown.
           handler.postDelayed(runnable, 5000);
       }
    }

    public void dismiss() {
        // If show never reached the view lookup, mLoadingView is null and the dialog is not
        // dismissed here, but the pending task is still removed.
        if (mLoadingView != null) {
            mLoadingView.clearAnimation();
            if (ContextUtil.activityIsAlive( mLoadingView.getContext() )){
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        }
        if (handler != null) {
            handler.removeCallbacks(runnable);
        }
    }

    /**
     * 设置dialog点击外部区域时不可被取消
     */
    public void setDialogTouchUnCancelable() {
        if (dialog == null) return;
        dialog.setCanceledOnTouchOutside(false);
    }

    /**
     * Sets whether this dialog is cancelable with the
     * {@link KeyEvent#KEYCODE_BACK BACK} key.
     */
    public void setCancelable(boolean flag) {
        if (dialog == null) return;
        dialog.setCancelable(flag);
    }
}
