/*
 * A Dialog that keeps its creating context and a settable name. show and dismiss are skipped
 * unless ContextUtil reports that context's activity as alive.
 */
package com.daltedex.module_pixelpaint.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.Keep;

import com.daltedex.module_pixelpaint.util.ContextUtil;

@Keep
public class BaseDialog extends Dialog {
    protected Context ctx;
    private String mName;
    private long startTs = 0;


    public BaseDialog(Context context) {
        super(context);
        ctx = context;
    }

    public BaseDialog(Context context, int themeResId) {
        super(context, themeResId);
        ctx = context;
    }

    public void setName(final String name) {
        mName = name;
    }

    public String getName() {
        return mName;
    }

    @Override
    public void show() {
        // If the activity is not alive, show returns without showing anything.
        if (ContextUtil.activityIsAlive(ctx)) {
            super.show();
        }
    }

    @Override
    public void dismiss() {
        // This also requires isShowing, so calling dismiss on a hidden or already dismissed dialog
        // does nothing.
        if (ContextUtil.activityIsAlive(ctx) && isShowing()) {
            super.dismiss();
        }
    }

}
