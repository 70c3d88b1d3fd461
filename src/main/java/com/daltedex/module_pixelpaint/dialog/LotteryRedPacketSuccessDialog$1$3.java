/*
 * Gets exposure and click callbacks from the ad listener passed to showNativeAd. Each one is
 * forwarded to the dialog's presenter as a native exposure or click, with the shared ad view and
 * ad; both callbacks do nothing when the presenter is null.
 */
package com.daltedex.module_pixelpaint.dialog;

import com.daltedex.ads.platform.impl.gdt.GdtUnifiedListener;

class LotteryRedPacketSuccessDialog$1$3 implements GdtUnifiedListener {
    final LotteryRedPacketSuccessDialog$1 outer;

    LotteryRedPacketSuccessDialog$1$3(LotteryRedPacketSuccessDialog$1 adView) {
        this.outer = adView;
    }

    public void onAdExposed() {
        if (outer.dialog.streamPresenter != null) {
            outer.dialog.streamPresenter.onNativeExposed(outer.dialog.mAdView, outer.dialog.ad);
        }

    }

    public void onAdClicked() {
        if (outer.dialog.streamPresenter != null) {
            outer.dialog.streamPresenter.onNativeClicked(outer.dialog.mAdView, outer.dialog.ad);
        }

    }
}
