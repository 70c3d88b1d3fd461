/*
 * Forwards a tap on the dialog's ad view to the dialog's InfoFlowAdHelper, reporting a click for
 * the ad that was rendered there.
 */
package com.daltedex.module_pixelpaint.dialog;

import android.view.View;

import com.daltedex.ads.platform.AD;

class LotteryTipDialog$3$2 implements View.OnClickListener {
    final LotteryTipDialog$3 callback;
    final AD ad;

    LotteryTipDialog$3$2(LotteryTipDialog$3 callback, AD ad) {
        this.callback = callback;
        this.ad = ad;
    }

    @Override
    public void onClick(View v) {
        callback.dialog.mInfoFlowAdHelper.click(callback.dialog.mAdView, ad);
    }
}
