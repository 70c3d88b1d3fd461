/*
 * Loads the ad's image URL at high priority, with a rounding transform, into the dialog's ad image
 * view. The ad renderer posts it through the UI thread executor.
 */
package com.daltedex.module_pixelpaint.dialog;

import com.daltedex.ads.platform.AD;
import com.daltedex.dialer.commercial.adbase.util.GlideRoundTransform;
import com.daltedex.module_pixelpaint.framework.imageloader.ImageLoader;
import com.daltedex.module_pixelpaint.framework.imageloader.Priority;

class ImageLoadTask implements Runnable {
    final GiftResultAdView outer;
    final AD ad;

    ImageLoadTask(GiftResultAdView outer, AD ad) {
        this.outer = outer;
        this.ad = ad;
    }

    @Override
    public void run() {
        ImageLoader.get().url(ad.getImageUrl()).priority(Priority.HIGH).transform(new GlideRoundTransform(outer.dialog.getContext(), 8)).show(outer.dialog.adImage);
    }
}
