package com.daltedex.module_pixelpaint.benefit.dialog;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.daltedex.module_pixelpaint.R;
import com.daltedex.module_pixelpaint.benefit.BenefitCenterActivity;
import com.daltedex.module_pixelpaint.dialog.CommonDialog;
import com.daltedex.module_pixelpaint.listener.IDialogCloseListener;

/**
 * First-run promotion of the benefit centre. "Go" opens the centre on the given city; either
 * button closes the dialog. The listener hears 1 (went to the centre) or 0 (closed) once the
 * dialog has left the fragment manager, so a lookup by its tag no longer finds it.
 */
public class BenefitEntranceDialog extends CommonDialog {
    private FragmentActivity mActivity;
    private int mCityIndex;
    private IDialogCloseListener mCloseListener;

    public static void showBenefitEntranceDialog(FragmentActivity activity, FragmentManager fragmentManager, int cityIndex,
                                                 String tag, IDialogCloseListener closeListener) {
        if (activity == null || fragmentManager == null) {
            return;
        }
        BenefitEntranceDialog dialog = new BenefitEntranceDialog();
        dialog.mActivity = activity;
        dialog.mCityIndex = cityIndex;
        dialog.mCloseListener = closeListener;
        dialog.show(fragmentManager, tag);
    }

    @Override
    protected int getLayout() {
        return R.layout.dialog_benefit_entrance;
    }

    @Override
    protected void initView(View rootView, Bundle savedInstanceState) {
        rootView.findViewById(R.id.close).setOnClickListener(this);
        rootView.findViewById(R.id.btn_go).setOnClickListener(this);
    }

    @Override
    protected void init() {
    }

    @Override
    public void onClick(View v) {
        int which = 0;
        if (v.getId() == R.id.btn_go) {
            which = 1;
            if (mActivity != null) {
                BenefitCenterActivity.start(mActivity, mCityIndex);
            }
        }
        dismissAllowingStateLoss();
        if (mCloseListener != null) {
            final IDialogCloseListener listener = mCloseListener;
            final int result = which;
            // Posted behind the removal that dismissAllowingStateLoss has just queued.
            new Handler(Looper.getMainLooper()).post(() -> listener.onDialogDismiss(result));
        }
    }
}
