package com.daltedex.module_pixelpaint.fragment;

import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;

import com.daltedex.base.tplog.TLog;

/**
 * Base of the module's full dialogs. show commits allowing state loss, so a dialog can still be
 * shown after the activity has saved its state.
 */
public class BaseDialogFragment extends DialogFragment {

    @Override
    public void show(FragmentManager manager, String tag) {
        try {
            manager.beginTransaction()
                    .add(this, tag)
                    .commitAllowingStateLoss();
        } catch (Exception e) {
            TLog.printStackTrace(e);
        }
    }
}
