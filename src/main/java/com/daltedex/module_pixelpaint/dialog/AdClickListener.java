/*
 * Forwards a click on the dialog's ad view to the dialog's presenter as a native-ad click, tagged
 * with the ad captured when it was rendered.
 */
package com.daltedex.module_pixelpaint.dialog;

import android.view.View;

import com.daltedex.ads.platform.AD;

class AdClickListener implements View.OnClickListener {
    final GiftResultAdView outer;
    final AD ad;

    AdClickListener(GiftResultAdView outer, AD ad) {
        this.outer = outer;
        this.ad = ad;
    }

    @Override
    public void onClick(View view) {
        if (outer.dialog.mStreamPresenter != null) {
            outer.dialog.mStreamPresenter.onNativeClicked(outer.dialog.adView, ad);
        }
    }
}
