// Stand-in for CommercialAdPresenter of the maker's ad library: a fetch answers the one placeholder ad; a
// reward or full-screen video "plays" at once; native ads are drawn by the app; clicks and shows go to the log.
package com.daltedex.dialer.commercial.strategy.presenters;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.daltedex.ads.platform.AD;
import com.daltedex.ads.platform.impl.gdt.GdtUnifiedListener;
import com.daltedex.base.tplog.TLog;
import com.daltedex.dialer.base.baseutil.thread.UiThreadExecutor;
import com.daltedex.dialer.commercial.AdsUtils;
import com.daltedex.dialer.commercial.strategy.interfaces.IAdView;
import com.daltedex.dialer.commercial.strategy.interfaces.IRwardAdListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Fetches ads for one tu (ad slot) into its IAdView. All answers are posted to the main thread,
 * and none after onDestroy.
 */
public class CommercialAdPresenter {
    private static final String TAG = "CommercialAdPresenter";

    private final int mTu;
    private IAdView mAdView;
    private boolean mDestroyed;

    public CommercialAdPresenter(Context context, int tu, IAdView adView, int count) {
        mTu = tu;
        mAdView = adView;
    }

    public void fetchIfNeeded() {
        TLog.i(TAG, "fetch tu=%d", mTu);
        UiThreadExecutor.execute(() -> {
            if (!mDestroyed) {
                List<AD> ads = new ArrayList<>();
                ads.add(AdsUtils.createPlaceholderAd());
                mAdView.renderAd(ads);
            }
        });
    }

    /**
     * The size is the one the ad is shown at; the placeholder fits any.
     */
    public void fetchIfNeeded(int widthDp, int heightDp) {
        fetchIfNeeded();
    }

    /**
     * The video "plays" at once: shown, completed, closed.
     */
    public void showRewardAd(Activity activity, AD ad, final IRwardAdListener listener) {
        TLog.i(TAG, "reward video tu=%d", mTu);
        UiThreadExecutor.execute(() -> {
            if (!mDestroyed) {
                listener.onAdShow();
                listener.onVideoComplete();
                listener.onAdClose();
            }
        });
    }

    /**
     * The app has drawn the ad in the container itself; this only logs.
     */
    public void showNativeAd(ViewGroup container, ViewGroup.LayoutParams layoutParams, AD ad, GdtUnifiedListener listener) {
        TLog.i(TAG, "native ad shown tu=%d", mTu);
    }

    public void onNativeClicked(View view, AD ad) {
        TLog.i(TAG, "native ad clicked tu=%d title=%s", mTu, ad.getTitle());
    }

    public void onNativeExposed(View view, AD ad) {
        TLog.i(TAG, "native ad exposed tu=%d title=%s", mTu, ad.getTitle());
    }

    public void onDestroy() {
        mDestroyed = true;
        mAdView = null;
    }
}
