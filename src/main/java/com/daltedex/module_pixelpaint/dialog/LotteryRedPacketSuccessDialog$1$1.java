/*
 * Loads the current ad's image into the ad image view at high priority with 8-radius rounded
 * corners. The ad, context and target view are read from the enclosing renderer when run()
 * executes, not when the task is created.
 */
package com.daltedex.module_pixelpaint.dialog;

import com.daltedex.dialer.commercial.adbase.util.GlideRoundTransform;
import com.daltedex.module_pixelpaint.framework.imageloader.ImageLoader;
import com.daltedex.module_pixelpaint.framework.imageloader.Priority;

class LotteryRedPacketSuccessDialog$1$1 implements Runnable {
    final LotteryRedPacketSuccessDialog$1 outer;

    LotteryRedPacketSuccessDialog$1$1(LotteryRedPacketSuccessDialog$1 adView) {
        this.outer = adView;
    }

    public void run() {
        ImageLoader.get().url(outer.dialog.ad.getImageUrl()).priority(Priority.HIGH).transform(new GlideRoundTransform(outer.dialog.mContext, 8)).show(outer.adImage);
    }
}
