/*
 * Receives a successful ad result for the tip dialog and fills its ad area. It reveals the
 * container, loads the ad image, has the presenter render the native ad into the ad view, and
 * sends later taps to the helper as clicks. It then reports an exposure for the same ad.
 */
package com.daltedex.module_pixelpaint.dialog;

import android.view.View;
import android.widget.RelativeLayout;

import com.daltedex.ads.platform.AD;
import com.daltedex.dialer.commercial.strategy.presenters.CommercialAdPresenter;
import com.daltedex.module_pixelpaint.commercial.InfoFlowAdHelper;
import com.daltedex.module_pixelpaint.framework.imageloader.ImageLoader;

class LotteryTipDialog$3 implements InfoFlowAdHelper.ICallback {
    final LotteryTipDialog dialog;

    LotteryTipDialog$3(LotteryTipDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onAdSuccess(CommercialAdPresenter presenter, AD ad) {
        this.dialog.mInfoFlowContainer.setVisibility(View.VISIBLE);
        // Ads of type 1 skip the image load into the image view, but the presenter below still
        // renders every ad, whatever its type.
        if (ad.getType() != 1) {
            ImageLoader.get().url(ad.getImageUrl()).show(this.dialog.mInfoFlowView);
        }

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        presenter.showNativeAd(this.dialog.mAdView, lp, ad, new LotteryTipDialog$3$1(this, ad));
        this.dialog.mAdView.setOnClickListener(new LotteryTipDialog$3$2(this, ad));
        this.dialog.mInfoFlowAdHelper.expose(this.dialog.mAdView, ad);
    }
}
