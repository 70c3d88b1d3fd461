package com.daltedex.module_pixelpaint.dialog;

import com.daltedex.ads.platform.AD;
import com.daltedex.ads.platform.impl.gdt.GdtUnifiedListener;

/**
 * Forwards the ad SDK's own exposure and click callbacks to the dialog's info-flow helper, with
 * the ad this listener was made for.
 */
class LotteryTipDialog$3$1 implements GdtUnifiedListener {
    final LotteryTipDialog$3 callback;
    final AD ad;

    LotteryTipDialog$3$1(LotteryTipDialog$3 callback, AD ad) {
        this.callback = callback;
        this.ad = ad;
    }

    @Override
    public void onAdExposed() {
        callback.dialog.mInfoFlowAdHelper.expose(callback.dialog.mAdView, ad);
    }

    @Override
    public void onAdClicked() {
        callback.dialog.mInfoFlowAdHelper.click(callback.dialog.mAdView, ad);
    }
}
