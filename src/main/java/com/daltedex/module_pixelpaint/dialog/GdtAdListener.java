/*
 * Relays the exposure and click callbacks of GdtUnifiedListener to the dialog's presenter, each
 * tagged with the ad view and the ad bound at render time. Callbacks are dropped while no
 * presenter is set.
 */
package com.daltedex.module_pixelpaint.dialog;

import com.daltedex.ads.platform.AD;
import com.daltedex.ads.platform.impl.gdt.GdtUnifiedListener;

class GdtAdListener implements GdtUnifiedListener {
    final GiftResultAdView outer;
    final AD ad;

    GdtAdListener(GiftResultAdView outer, AD ad) {
        this.outer = outer;
        this.ad = ad;
    }

    @Override
    public void onAdExposed() {
        if (outer.dialog.mStreamPresenter != null) {
            outer.dialog.mStreamPresenter.onNativeExposed(outer.dialog.adView, ad);
        }
    }

    @Override
    public void onAdClicked() {
        if (outer.dialog.mStreamPresenter != null) {
            outer.dialog.mStreamPresenter.onNativeClicked(outer.dialog.adView, ad);
        }
    }
}
