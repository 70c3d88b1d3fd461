/*
 * Loads and shows rewarded video ads for one slot, with optional pre-caching, a per-day view
 * counter kept in preferences and a backup slot used once that counter reaches its cap. The main
 * presenter's render callback either shows the first ad at once or, when mPreCacheFlag is set,
 * stores the batch with a timestamp. showCacheAd reuses a stored batch younger than 30 minutes and
 * otherwise starts a fresh request. The startRewardAD overloads chain from public entry to click
 * logging to the network check, loading dialog and choice between main and backup fetch. Failure
 * and close are reported to the callback with the view and payloads saved at request time.
 */
package com.daltedex.module_pixelpaint.commercial;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.daltedex.ads.naga.RewardedVideoAd;
import com.daltedex.ads.platform.AD;
import com.daltedex.base.tplog.TLog;
import com.daltedex.dialer.base.pref.PrefUtil;
import com.daltedex.dialer.commercial.strategy.interfaces.IAdView;
import com.daltedex.dialer.commercial.strategy.interfaces.IRwardAdListener;
import com.daltedex.dialer.commercial.strategy.presenters.CommercialAdPresenter;
import com.daltedex.module_pixelpaint.PixelPaintExpEntry;
import com.daltedex.module_pixelpaint.R;
import com.daltedex.module_pixelpaint.commercial.listener.IVideoRewardCallback;
import com.daltedex.module_pixelpaint.common.Constants;
import com.daltedex.module_pixelpaint.dialog.LoadingDialog;
import com.daltedex.module_pixelpaint.util.DateUtil;
import com.daltedex.module_pixelpaint.util.NetworkUtil;
import com.daltedex.module_pixelpaint.util.WaterfallUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class RewardVideoAdHelper {
    private static final String TAG = "RewardVideoAdHelper";
    private LoadingDialog loadingDialog;
    private int mTu;
    private CommercialAdPresenter mAdPresenter;
    private CommercialAdPresenter mNagaPresenter;
    private View mCurrentView;
    private Context mContext;
    /**
     * Only replaced when a call brings non-null payloads, so an earlier list can be reported with
     * a later view.
     */
    private List mPayloads = null;
    private IVideoRewardCallback callback;
    /**
     * Read by both presenters' render callbacks to decide between storing and showing; set only by
     * preCacheAd and cleared by the showing entry points.
     */
    private boolean mPreCacheFlag = false;
    private List<AD> mPreCachedADs = new ArrayList<>();
    /**
     * Stays 0 until a pre-cached batch arrives, so the cache counts as expired before then.
     */
    private long cacheTime = 0L;

    public RewardVideoAdHelper(Context context, final int tu) {
        this.mTu = tu;
        this.mContext = context;
        this.mAdPresenter = new CommercialAdPresenter(this.mContext, tu, new IAdView() {
            @Override
            public void renderAd(List<AD> adList) {

                WaterfallUtil.recordRenderAD(tu, adList, mPreCacheFlag);

                if (!mPreCacheFlag) {
                    renderAdList(adList, mAdPresenter);
                } else {
                    cacheTime = System.currentTimeMillis();
                    mPreCachedADs.clear();
                    mPreCachedADs.addAll(adList);
                }

            }
        }, 10);
        this.loadingDialog = new LoadingDialog(this.mContext, -1);
        // The user cannot dismiss the dialog; it closes only on an empty result, ad shown, video
        // error, ad close or onDestroy.
        loadingDialog.setDialogTouchUnCancelable();
        loadingDialog.setCancelable(false);
    }

    /**
     * Only the first ad of the list is shown. A null or empty list reports failure; mCurrentView
     * is cleared only when a callback exists.
     */
    private void renderAdList(List<AD> adList, CommercialAdPresenter presenter) {
        if (mContext == null) {
            return;
        }
        if (adList != null && adList.size() > 0) {
            showAd(presenter, adList.get(0));
        } else {
            WaterfallUtil.recordNoAdFinish(mTu);
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
            if (callback != null) {
                callback.onVideoFailed(mCurrentView, mPayloads);
                mCurrentView = null;
            }
        }
    }

    /**
     * Once a callback is set, later calls are ignored.
     */
    public void setCallback(IVideoRewardCallback callback) {
        if (this.callback == null) {
            this.callback = callback;
        }
    }

    /**
     * Pre-caching shows no dialog or toast, and when the daily cap is already reached nothing is
     * fetched.
     */
    public void preCacheAd() {
        mPreCacheFlag = true;
        startRewardAD(null, null, true);
    }

    public void showCacheAd(View currentView, List payloads) {
        // Logged here with type 1, so the fallback passes type 1 and the int overload does not log
        // it again.
        WaterfallUtil.recordClickShowAD(mTu, mPreCachedADs, 1);
        if (mPreCachedADs.isEmpty() || cacheOvertime()) {
            startRewardAD(currentView, payloads, 1);
        } else {
            mCurrentView = currentView;
            if (payloads != null) {
                mPayloads = payloads;
            }
            // Copying and then clearing means a cached batch is shown at most once.
            List<AD> ads = new ArrayList<>();
            ads.addAll(mPreCachedADs);
            mPreCachedADs.clear();
            renderAdList(ads, mAdPresenter);
        }
    }

    /**
     * 30 * 60 * 1000 = 1,800,000 ms, so a batch cached 31 minutes ago triggers a new request.
     */
    private boolean cacheOvertime() {
        //半小时未更新的视为过期
        return System.currentTimeMillis() - cacheTime > (30 * 60 * 1000);
    }

    /**
     * Without network, a showing call reads currentView's context for the toast, so a non-null
     * view is needed then.
     */
    private void startRewardAD(View currentView, List payloads, boolean preCache) {
        if (mContext == null) {
            WaterfallUtil.recordContextNull(mTu);
            return;
        }

        if (!NetworkUtil.isConnected(mContext)) {
            WaterfallUtil.recordNetError(mTu);
            if (!preCache) {
                Toast.makeText(currentView.getContext(), mContext.getString(R.string.no_internet_hint), Toast.LENGTH_SHORT).show();
            }
            return;
        }

        // Any request, pre-cache included, drops previously stored ads before new ones arrive.
        mPreCachedADs.clear();
        mCurrentView = currentView;
        if (payloads != null) {
            mPayloads = payloads;
        }
        if (!preCache && loadingDialog != null) {
            loadingDialog.show();
        }

        // At the cap the main slot is skipped; only a showing request falls through to the backup
        // slot.
        if (checkVideoCount()) {
            WaterfallUtil.recordAdFullFinish(mTu);
            if (!preCache) {
                requestNagaTU();
            }
        } else {
            mAdPresenter.fetchIfNeeded();
            WaterfallUtil.recordFetchAD(mTu);
        }
    }

    /**
     * The backup presenter is created once and reused; with the pre-cache flag set its results are
     * dropped rather than stored.
     */
    private void requestNagaTU() {
        if (mNagaPresenter == null) {
            mNagaPresenter = new CommercialAdPresenter(mContext, Constants.AD_BACKUP_REWARD_AD, new IAdView() {
                @Override
                public void renderAd(List<AD> adList) {
                    WaterfallUtil.recordRenderAD(Constants.AD_BACKUP_REWARD_AD, adList, mPreCacheFlag);
                    if (!mPreCacheFlag) {
                        renderAdList(adList, mNagaPresenter);
                    }
                }
            }, 1);
        }
        WaterfallUtil.recordFetchAD(Constants.AD_BACKUP_REWARD_AD);
        mNagaPresenter.fetchIfNeeded();
    }

    /**
     * Types other than 1 are logged here; the public entry passes 0.
     */
    private void startRewardAD(View currentView, List payloads, int type) {

        if (type != 1) {
            WaterfallUtil.recordClickShowAD(mTu, null, type);
        }

        mPreCacheFlag = false;
        startRewardAD(currentView, payloads, false);
    }

    public void startRewardAD(View currentView, List payloads) {
        mPreCacheFlag = false;
        startRewardAD(currentView, payloads, 0);
    }


    private void showAd(CommercialAdPresenter presenter, final AD ad) {
        if (ad != null) {
            WaterfallUtil.recordStartShowAD(mTu, ad);
            // mContext must be an Activity, since it is cast here.
            presenter.showRewardAd((Activity) mContext, ad, new IRwardAdListener() {
                @Override
                public void onAdShow() {
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    checkVideoMaximizing(ad);
                }

                @Override
                public void onAdVideoBarClick() {

                }

                @Override
                public void onAdClose() {
                    callBackViewClosed();
                }

                @Override
                public void onVideoComplete() {

                }

                @Override
                public void onVideoError() {
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                }

                @Override
                public void onSkippedVideo() {

                }
            });
        }
    }


    private void callBackViewClosed() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        if (callback != null) {
            callback.onVideoClosed(mCurrentView, mPayloads);
            mCurrentView = null;
        }
    }

    /**
     * The counter key contains today's formatted date, so counting restarts each day. It stops
     * growing at the cap and only counts ads whose raw object is not a RewardedVideoAd. With a cap
     * of 5 and a stored 4, one such ad stores 5, after which checkVideoCount returns true and
     * requests go to the backup slot.
     */
    private void checkVideoMaximizing(AD ad) {
        String dateKey = DateUtil.formatDate(new Date()) + "/critical_video_count";
        AtomicInteger count = new AtomicInteger(PrefUtil.getKeyInt(dateKey, 0));
        if (count.get() >= PixelPaintExpEntry.getCriticalVideoCount("pixel_critical_video_count")) {
            return;
        }

        if (ad == null || !(ad.getRaw() instanceof RewardedVideoAd)){
            count.getAndIncrement();
            PrefUtil.setKey(dateKey, count.get());
            TLog.i(TAG, "checkVideoMaximizing = [%s]", count.get());
        }
    }


    /**
     * A missing key reads as 0, so the first call of a day returns false unless the cap is 0 or
     * lower.
     */
    public boolean checkVideoCount() {
        String dateKey = DateUtil.formatDate(new Date()) + "/critical_video_count";
        AtomicInteger count = new AtomicInteger(PrefUtil.getKeyInt(dateKey, 0));
        TLog.i(TAG, "checkVideoCount = [%s]", count.get());
        return count.get() >= PixelPaintExpEntry.getCriticalVideoCount("pixel_critical_video_count");
    }


    /**
     * Nulling the dialog makes the listeners' null checks skip it if they fire after destruction.
     */
    public void onDestroy() {
        if (this.mAdPresenter != null) {
            mAdPresenter.onDestroy();
            mAdPresenter = null;
        }
        if (mNagaPresenter != null) {
            mNagaPresenter.onDestroy();
            mNagaPresenter = null;
        }
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }
}
