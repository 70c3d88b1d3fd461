/*
 * Shows a one-button notice in a CommonDialog; the OK button is the only view wired up, and its
 * click closes the dialog.
 */
package com.daltedex.module_pixelpaint.dialog;

import android.os.Bundle;
import android.view.View;

import com.daltedex.module_pixelpaint.R;

/**
 * Tells the player that the scene video earned one more lottery chance.
 */
public class GotRewardChanceDialog extends CommonDialog {

    @Override
    protected int getLayout() {
        return R.layout.dialog_got_reward_chance;
    }

    @Override
    protected void initView(View rootView, Bundle savedInstanceState) {
        rootView.findViewById(R.id.btn_ok).setOnClickListener(this);
    }

    @Override
    protected void init() {
    }

    @Override
    public void onClick(View v) {
        // Allowing state loss lets the dismissal go through even after the host has saved its
        // state.
        dismissAllowingStateLoss();
    }
}
