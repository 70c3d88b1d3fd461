package com.daltedex.module_pixelpaint.listener;

public interface IDialogCloseListener {
    /**
     * which is 0 when the dialog was closed, 1 when its benefit entry was tapped.
     */
    void onDialogDismiss(int which);
}
