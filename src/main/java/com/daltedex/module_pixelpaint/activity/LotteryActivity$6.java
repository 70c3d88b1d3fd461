/*
 * Receives successful icon-ad loads from InfoFlowAdHelper for LotteryActivity. If the activity is
 * still alive, it shows the container, loads the ad's icon, installs a click listener tied to that
 * ad and reports the exposure. Only onAdSuccess is implemented here.
 */
package com.daltedex.module_pixelpaint.activity;

import android.view.View;

import com.daltedex.ads.platform.AD;
import com.daltedex.dialer.commercial.strategy.presenters.CommercialAdPresenter;
import com.daltedex.module_pixelpaint.commercial.InfoFlowAdHelper;
import com.daltedex.module_pixelpaint.framework.imageloader.ImageLoader;
import com.daltedex.module_pixelpaint.util.ContextUtil;

class LotteryActivity$6 implements InfoFlowAdHelper.ICallback {
    final LotteryActivity activity;

    LotteryActivity$6(LotteryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAdSuccess(CommercialAdPresenter presenter, AD ad) {
        // Loads can finish after the activity is gone; the check skips view updates on a dead
        // activity.
        if (ContextUtil.activityIsAlive(this.activity)) {
            this.activity.mIconAdContainer.setVisibility(View.VISIBLE);
            ImageLoader.get().url(ad.getIconUrl()).show(this.activity.mIconAdImage);
            // Replaces any earlier listener, so clicks always report the ad currently shown.
            this.activity.mIconAdContainer.setOnClickListener(new LotteryActivity$6$1(this, ad));
            this.activity.mIconAdHelper.expose(this.activity.mIconAdContainer, ad);
        }
    }
}
