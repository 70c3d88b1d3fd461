/*
 * Wraps one CommercialAdPresenter for a tu. fetchAd logs the request with WaterfallUtil and asks
 * the presenter to fetch, and the presenter's renderAd logs the result and hands the first ad,
 * together with the presenter, to the callback. click and expose forward to the presenter. After
 * onDestroy the fetch, click and expose calls do nothing, because the presenter is null.
 */
package com.daltedex.module_pixelpaint.commercial;

import android.content.Context;
import android.view.View;

import com.daltedex.ads.platform.AD;
import com.daltedex.dialer.commercial.strategy.interfaces.IAdView;
import com.daltedex.dialer.commercial.strategy.presenters.CommercialAdPresenter;
import com.daltedex.module_pixelpaint.util.WaterfallUtil;

import java.util.List;

/**
 * Fetches native (info-flow or icon) ads for one tu and hands the first one to the callback.
 */
public class InfoFlowAdHelper {
    private final int mTu;
    private CommercialAdPresenter mAdPresenter;
    private ICallback mCallback;

    public interface ICallback {
        void onAdSuccess(CommercialAdPresenter presenter, AD ad);
    }

    public InfoFlowAdHelper(Context context, final int tu) {
        this.mTu = tu;
        this.mAdPresenter = new CommercialAdPresenter(context, tu, new IAdView() {
            @Override
            public void renderAd(List<AD> adList) {
                // The render is logged even when the list is empty or no callback is set.
                WaterfallUtil.recordRenderAD(tu, adList, false);
                if (adList != null && adList.size() > 0 && mCallback != null) {
                    // Only the first ad is passed on, and the rest of the list is not used.
                    mCallback.onAdSuccess(mAdPresenter, adList.get(0));
                }
            }
        }, 1);
    }

    public void setCallback(ICallback callback) {
        this.mCallback = callback;
    }

    public void fetchAd() {
        if (mAdPresenter != null) {
            WaterfallUtil.recordFetchAD(mTu);
            mAdPresenter.fetchIfNeeded();
        }
    }

    public void fetchAd(int widthDp, int heightDp) {
        if (mAdPresenter != null) {
            WaterfallUtil.recordFetchAD(mTu);
            mAdPresenter.fetchIfNeeded(widthDp, heightDp);
        }
    }

    public void click(View view, AD ad) {
        if (mAdPresenter != null) {
            mAdPresenter.onNativeClicked(view, ad);
        }
    }

    public void expose(View view, AD ad) {
        if (mAdPresenter != null) {
            mAdPresenter.onNativeExposed(view, ad);
        }
    }

    public void onDestroy() {
        if (mAdPresenter != null) {
            // The presenter is nulled after it is destroyed, so a second onDestroy skips this
            // block.
            mAdPresenter.onDestroy();
            mAdPresenter = null;
        }
        mCallback = null;
    }
}
