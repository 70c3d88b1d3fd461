/*
 * Fills the dialog's ad area once the ad presenter delivers a list of ads. renderAd keeps the
 * first ad on the dialog so the image, click and exposure helpers can read it. It then switches
 * the layout between an express ad (native text, show button and logo hidden) and a non-express ad
 * (title, description, show button and logo shown). Next it posts the image load, attaches the
 * click listener, and asks the presenter to show the ad in a 267x240 dp container and record an
 * exposure. The view references are captured at construction from the dialog's inflated layout.
 */
package com.daltedex.module_pixelpaint.dialog;

import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.daltedex.ads.platform.AD;
import com.daltedex.dialer.base.baseutil.thread.UiThreadExecutor;
import com.daltedex.dialer.commercial.AdsUtils;
import com.daltedex.module_pixelpaint.util.DimentionUtil;
import com.daltedex.dialer.commercial.strategy.interfaces.IAdView;
import com.daltedex.module_pixelpaint.util.ContextUtil;

import java.util.List;

class LotteryRedPacketSuccessDialog$1 implements IAdView {
    final LotteryRedPacketSuccessDialog dialog;
    final FrameLayout adViewContainer;
    final LinearLayout llNativeAd;
    final ImageView ivAdLogo;
    final TextView tvAdTitle;
    final TextView tvAdDesc;
    final ImageView adImage;

    LotteryRedPacketSuccessDialog$1(final LotteryRedPacketSuccessDialog dialog, final FrameLayout adViewContainer, final LinearLayout llNativeAd, final ImageView ivAdLogo, final TextView tvAdTitle, final TextView tvAdDesc, final ImageView adImage) {
        this.dialog = dialog;
        this.adViewContainer = adViewContainer;
        this.llNativeAd = llNativeAd;
        this.ivAdLogo = ivAdLogo;
        this.tvAdTitle = tvAdTitle;
        this.tvAdDesc = tvAdDesc;
        this.adImage = adImage;
    }

    public void renderAd(List<AD> adList) {
        // Stops early when the dialog's context is no longer a live activity, so a late result
        // touches no views.
        if (!ContextUtil.activityIsAlive(this.dialog.mContext)) {
            return;
        }
        // Also drops the result when the dialog is hidden or the list is null or empty. On every
        // early return the container keeps its previous visibility and dialog.ad is left
        // unchanged.
        if (!this.dialog.isVisible() || adList == null || adList.size() <= 0) {
            return; }
        // Only the first ad is used and any later entries are ignored. Storing it on the dialog
        // makes it visible to the helper classes created below.
        this.dialog.ad = adList.get(0);
        this.adViewContainer.setVisibility(View.VISIBLE);
        if (this.dialog.ad.isExpress()) {
            this.llNativeAd.setVisibility(View.GONE);
            this.dialog.ivAdShowBtn.setVisibility(View.GONE);
            this.ivAdLogo.setVisibility(View.GONE);
        } else {
            // An empty title or description leaves whatever text the view already shows, rather
            // than clearing it.
            if (!TextUtils.isEmpty(this.dialog.ad.getTitle())) {
                this.tvAdTitle.setText(this.dialog.ad.getTitle());
            }
            if (!TextUtils.isEmpty(this.dialog.ad.getDesc())) {
                this.tvAdDesc.setText(this.dialog.ad.getDesc());
            }
            this.llNativeAd.setVisibility(View.VISIBLE);
            this.dialog.ivAdShowBtn.setVisibility(View.VISIBLE);
            // A failure while resolving or loading the logo is printed and swallowed. Rendering
            // then goes on to the image, the click listener and the presenter calls.
            try {
                this.ivAdLogo.setVisibility(View.VISIBLE);
                String adIcon = AdsUtils.getAdIcon(this.ivAdLogo, this.dialog.ad);
                if (!TextUtils.isEmpty(adIcon)) {
                    Glide.with(this.dialog.getContext()).load(adIcon).into(this.ivAdLogo);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Type 1 ads have no static image to load
        if (this.dialog.ad.getType() != 1) {
            // Posted through UiThreadExecutor. The task reads dialog.ad when it runs, so it uses
            // whichever ad is stored at that moment.
            UiThreadExecutor.execute(new LotteryRedPacketSuccessDialog$1$1(this));
        } else {
            // Clears whatever drawable the image view currently holds.
            this.adImage.setImageDrawable(null);
        }

        this.dialog.mAdView.setOnClickListener(new LotteryRedPacketSuccessDialog$1$2(this));
        // 267 x 240 dp is the same size the dialog passes to fetchIfNeeded. dp2px converts it to
        // pixels for the layout params.
        int adContainerWidth = DimentionUtil.dp2px(267);
        int adContainerHeight = DimentionUtil.dp2px(240);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(adContainerWidth, adContainerHeight);
        // streamPresenter is used here without a null check. It is assigned in onViewCreated, in
        // the same statement that creates this renderer.
        this.dialog.streamPresenter.showNativeAd(this.dialog.mAdView, layoutParams, this.dialog.ad, new LotteryRedPacketSuccessDialog$1$3(this));
        // An exposure is reported right after showing. The listener's onAdExposed also reports
        // through this same presenter method.
        this.dialog.streamPresenter.onNativeExposed(this.dialog.mAdView, this.dialog.ad);

    }
}
