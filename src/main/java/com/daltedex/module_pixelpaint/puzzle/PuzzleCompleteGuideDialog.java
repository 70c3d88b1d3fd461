/*
 * Dialog shown after a puzzle is completed. It records a stat when shown and on each button click,
 * and forwards clicks to an optional listener. OK also dismisses the dialog itself, while close
 * leaves dismissing to the listener.
 */
package com.daltedex.module_pixelpaint.puzzle;

import android.os.Bundle;
import android.view.View;

import com.daltedex.module_pixelpaint.R;
import com.daltedex.module_pixelpaint.dialog.CommonDialog;
import com.daltedex.module_pixelpaint.framework.stat.StatRec;

/**
 * 拼图完成引导dialog
 */

public class PuzzleCompleteGuideDialog extends CommonDialog {

    /**
     * May stay null, in which case clicks only record stats.
     */
    OnPuzzleCompleteGuideDialogBtnClickListener onPuzzleCompleteGuideDialogBtnClickListener;

    public void setOnPuzzleCompleteGuideDialogBtnClickListener(OnPuzzleCompleteGuideDialogBtnClickListener onPuzzleCompleteGuideDialogBtnClickListener) {
        this.onPuzzleCompleteGuideDialogBtnClickListener = onPuzzleCompleteGuideDialogBtnClickListener;
    }

    public static PuzzleCompleteGuideDialog newInstance(){
        return new PuzzleCompleteGuideDialog();
    }

    @Override
    protected int getLayout() {
        return R.layout.dialog_layout_puzzle_complete_guide;
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        getView(R.id.ibOK).setOnClickListener(v -> {
            StatRec.record("path_puzzle", "puzzle_complete_guide_dialog_ok_click");
            if (onPuzzleCompleteGuideDialogBtnClickListener != null){
                onPuzzleCompleteGuideDialogBtnClickListener.onBtnOkClick(this, v);
            }

            // dismissAllowingStateLoss lets the dialog close even after the host's state has been
            // saved, where a plain dismiss could throw.
            dismissAllowingStateLoss();
        });

        // Close does not dismiss here; the listener must do it if the dialog should go away.
        getView(R.id.ibClose).setOnClickListener(v -> {
            StatRec.record("path_puzzle", "puzzle_complete_guide_dialog_close_click");
            if (onPuzzleCompleteGuideDialogBtnClickListener != null){
                onPuzzleCompleteGuideDialogBtnClickListener.onBtnCloseClick(this, v);
            }
        });
    }

    @Override
    protected void init() {
        StatRec.record("path_puzzle", "puzzle_complete_guide_dialog_show");
    }

    @Override
    public void onClick(View v)
    {

    }

    /**
     * Package-private, so only classes in this package can implement it and set the listener.
     */
    interface OnPuzzleCompleteGuideDialogBtnClickListener{
        void onBtnOkClick(PuzzleCompleteGuideDialog puzzleCompleteGuideDialog, View v);
        void onBtnCloseClick(PuzzleCompleteGuideDialog puzzleCompleteGuideDialog, View v);
    }
}
