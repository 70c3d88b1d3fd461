/*
 * Renders the first ad from a fetched list into the gift result dialog. An express ad hides the
 * text widgets; a native ad fills in its title, description, button and logo. It reads and writes
 * views owned by the dialog and starts the ad image load on the UI thread. It wires click and
 * GdtUnifiedListener callbacks back to the dialog's presenter and reports exposure right away.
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

class GiftResultAdView implements IAdView {
    final PuzzleGiftResultDialog dialog;
    final LinearLayout nativeAdLayout;
    final ImageView showButton;
    final ImageView logoView;
    final TextView titleView;
    final TextView descView;
    GiftResultAdView(PuzzleGiftResultDialog dialog,LinearLayout nativeAdLayout,
                            ImageView showButton,
                            ImageView ivAdLogo,
                            TextView titleView,
                            TextView descView){
        this.dialog = dialog;
        this.nativeAdLayout = nativeAdLayout;
        this.showButton = showButton;
        this.logoView = ivAdLogo;
        this.titleView = titleView;
        this.descView = descView;
    }

    @Override
    public void renderAd(List<AD> list) {
        // Rendering is skipped when the dialog's activity is gone or the dialog is hidden, so a
        // late fetch result touches no views.
        if (!ContextUtil.activityIsAlive(dialog.getContext())){
            return;
        }
        if (!dialog.isVisible()) {
            return;
        }
        if (list != null && list.size() > 0) {
            // Only the first ad is used, and any others in the list are ignored.
            AD ad = list.get(0);
            dialog.mAdContainer.setVisibility(View.VISIBLE);
            if (ad.isExpress()) {
                nativeAdLayout.setVisibility(View.GONE);
                showButton.setVisibility(View.GONE);
                logoView.setVisibility(View.GONE);
            } else {
                // An empty title or description leaves whatever text the view held before.
                if (!TextUtils.isEmpty(ad.getTitle())) {
                    titleView.setText(ad.getTitle());
                }
                if (!TextUtils.isEmpty(ad.getDesc())) {
                    descView.setText(ad.getDesc());
                }
                nativeAdLayout.setVisibility(View.VISIBLE);
                showButton.setVisibility(View.VISIBLE);
                // Any exception from the icon lookup or the Glide load is printed and swallowed,
                // and the native text and button stay shown.
                try {
                    logoView.setVisibility(View.VISIBLE);
                    String iconUrl = AdsUtils.getAdIcon(logoView, ad);
                    if (!TextUtils.isEmpty(iconUrl)) {
                        Glide.with(dialog.getContext()).load(iconUrl).into(logoView);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Ad types other than 1 load the ad image, while type 1 clears it.
            if (ad.getType() != 1) {
                UiThreadExecutor.execute(new ImageLoadTask(this, ad));
            } else {
                dialog.adImage.setImageDrawable(null);
            }
            dialog.adView.setOnClickListener(new AdClickListener(this, ad));
            // 267 by 240 dp matches the size passed to fetchIfNeeded when the dialog creates the
            // presenter.
            int expWidth = DimentionUtil.dp2px(267);
            int expHeight = DimentionUtil.dp2px(240);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(expWidth, expHeight);

            dialog.mStreamPresenter.showNativeAd(dialog.adView, layoutParams, ad, new GdtAdListener(this, ad));
            dialog.mStreamPresenter.onNativeExposed(dialog.adView, ad);
        }
    }



}
