/*
 * Passes click and exposure callbacks for one native ad from the ad listener to the owning
 * dialog's presenter, doing nothing when that presenter is null.
 */
package com.daltedex.module_pixelpaint.puzzle;

import com.daltedex.ads.platform.AD;
import com.daltedex.ads.platform.impl.gdt.GdtUnifiedListener;

class PuzzleQuestionDialog$1$1 implements GdtUnifiedListener {
    /**
     * The dialog's ad callback, used only to reach the dialog's fields.
     */
    final PuzzleQuestionDialog$1 adView;

    final AD ad;


    PuzzleQuestionDialog$1$1(PuzzleQuestionDialog$1 adView, AD ad) {
        this.adView = adView;
        this.ad = ad;
    }

    @Override
    public void onAdClicked() {
        if (this.adView.dialog.mStreamPresenter != null) {
            this.adView.dialog.mStreamPresenter.onNativeClicked(this.adView.dialog.mAdView, this.ad);
        }
    }

    @Override
    public void onAdExposed() {
        if (this.adView.dialog.mStreamPresenter != null) {
            this.adView.dialog.mStreamPresenter.onNativeExposed(this.adView.dialog.mAdView, this.ad);
        }
    }
}
