/*
 * Receives ad fetch results for PuzzleQuestionDialog. It renders the first ad into the dialog's ad
 * container, or hides the container and asks the dialog to fetch again.
 */
package com.daltedex.module_pixelpaint.puzzle;

import android.view.View;
import android.widget.FrameLayout;

import com.bumptech.glide.Glide;
import com.daltedex.ads.platform.AD;
import com.daltedex.dialer.base.baseutil.BaseUtil;
import com.daltedex.dialer.base.baseutil.thread.UiThreadExecutor;
import com.daltedex.module_pixelpaint.util.DimentionUtil;
import com.daltedex.dialer.commercial.adbase.util.GlideRoundTransform;
import com.daltedex.dialer.commercial.strategy.interfaces.IAdView;
import com.daltedex.module_pixelpaint.R;
import com.daltedex.module_pixelpaint.framework.imageloader.ImageLoader;
import com.daltedex.module_pixelpaint.framework.imageloader.Priority;

import java.util.List;

class PuzzleQuestionDialog$1 implements IAdView {
    final PuzzleQuestionDialog dialog;


    PuzzleQuestionDialog$1(PuzzleQuestionDialog dialog) {
        super();

        this.dialog = dialog;
    }

    @Override
    public void renderAd(List<AD> list) {
        if (list != null && list.size() > 0) {
            // Only the first ad of the list is shown.
            AD ad = list.get(0);
            this.dialog.mAdContainer.setVisibility(View.VISIBLE);
            // ad type 1 is rendered without the image and border
            if (ad.getType() != 1) {

                // The ad image load is posted to the UI thread, while the border drawable loads
                // directly into its view.
                UiThreadExecutor.execute(() -> ImageLoader.get().url(ad.getImageUrl()).transform(new GlideRoundTransform(BaseUtil.getAppContext(), 4)).priority(Priority.HIGH).show(dialog.mIvAd));
                Glide.with(BaseUtil.getAppContext()).load(Integer.valueOf(R.drawable.ad_border)).into(this.dialog.mIvAdBorder);

            } else {
                this.dialog.mIvAd.setImageDrawable(null);
            }

            // A tap on the ad container reports a click through the presenter, the same as the SDK
            // listener's onAdClicked.
            this.dialog.mAdView.setOnClickListener(v -> {
                if (dialog.mStreamPresenter != null) {
                    dialog.mStreamPresenter.onNativeClicked(dialog.mAdView, ad);
                }
            });
            // 266 x 151 dp matches the size the dialog passes to fetchIfNeeded.
            int aw = DimentionUtil.dp2px(266);
            int ah = DimentionUtil.dp2px(151);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(aw, ah);
            this.dialog.mStreamPresenter.showNativeAd(this.dialog.mAdView, layoutParams, ad, new PuzzleQuestionDialog$1$1(this, ad));
            // Exposure is reported as soon as the ad is shown, in addition to the listener's
            // onAdExposed.
            this.dialog.mStreamPresenter.onNativeExposed(this.dialog.mAdView, ad);
        } else {
            this.dialog.mAdContainer.setVisibility(View.GONE);
            // mAdFetchTimes starts at 0 for each dialog and is raised after each refetch, so empty
            // results trigger at most three refetches.
            if (this.dialog.mAdFetchTimes < 3) {
                this.dialog.refreshStreamAd();
                this.dialog.mAdFetchTimes++;
            }
        }
    }
}
