/*
 * Runs a splash-ad waterfall over a list of CsDataItem entries. It tries each entry in order and
 * moves to the next when a platform reports an error. It calls the SplashListener's onFinish once,
 * when the list runs out, the ad is dismissed or the timeout fires. A Handler with a softly
 * referenced callback delivers MSG_TIMEOUT and MSG_DISMISS, and both end in finish(). Each attempt
 * gets one SSPStat request id, which is reused for its fill, show and click reports. Events are
 * also recorded under "key_path_splash". Ads render into a reusable "platform" child of the
 * container, which PlatformView sizes.
 */
package com.daltedex.smartdialer.startup;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.daltedex.ads.platform.ADListener;
import com.daltedex.base.tplog.TLog;
import com.daltedex.dialer.commercial.AdsUtils;
import com.daltedex.dialer.commercial.adbase.sspstat.SSPStat;
import com.daltedex.module_pixelpaint.commercial.CsDataItem;
import com.daltedex.smartdialer.usage.StatRecorder;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NewViewHolder {
    private static final String TAG = "SplashViewHolder";

    private static final int MSG_TIMEOUT = 100;
    private static final int MSG_DISMISS = 101;

    /**
     * The callback reaches the holder only through a SoftReference. Both message kinds finish the
     * holder, and a timeout also records a timeout event. It returns false when the holder is no
     * longer reachable.
     */
    private static class HandlerCallback implements Handler.Callback {
        private SoftReference<NewViewHolder> reference;

        HandlerCallback(NewViewHolder holder) {
            reference = new SoftReference<>(holder);
        }

        @Override
        public boolean handleMessage(Message msg) {
            TLog.i(TAG, "handleMessage : " + msg.toString());
            NewViewHolder holder = reference.get();
            if (msg.what == MSG_TIMEOUT) {
                StatRecorder.recordEvent("key_path_splash", "fetch_splash_timeout");
            }
            if (holder != null) {
                holder.finish();
                return true;
            }

            return false;
        }
    }

    public interface SplashListener {
        void onFinish();

        void onAdClick();
    }

    private Handler handler;
    private int mTimeOut;
    private SplashListener splashListener;

    private Context context;
    private int curReqIndex;
    private List<CsDataItem> csDataList;
    private ViewGroup container;
    private final int tu;

    public NewViewHolder(Context context, int tu, ViewGroup platform_container, SplashListener splashListener, List<CsDataItem> csDataList, int timeOut) {
        this.context = context;
        this.tu = tu;
        this.handler = new Handler(new HandlerCallback(this));
        this.container = platform_container;
        this.splashListener = splashListener;
        this.csDataList = csDataList;
        this.mTimeOut = timeOut;
        this.curReqIndex = 0;
    }

    /**
     * Exceptions from the listener are swallowed. Nulling the listener afterwards makes any later
     * timeout or dismiss message a no-op, so onFinish runs at most once.
     */
    private void finish() {
        if (splashListener != null) {
            try {
                splashListener.onFinish();
            } catch (Exception e) {

            }
            splashListener = null;
        }
    }

    /**
     * Any pending timeout is removed first, so each call restarts the timer. A timeout of zero or
     * less arms no timer. Retries after an ad error go through onADError and do not re-arm the
     * timer, so one timeout (5000 ms from StartupCommercialActivity) covers the whole waterfall.
     */
    public void showPlatformAd() {
        handler.removeMessages(MSG_TIMEOUT);
        if (csDataList == null || csDataList.size() == 0) {
            TLog.i(TAG, "csDataList == null");
            finish();
            return;
        }
        if (mTimeOut > 0) {
            handler.sendEmptyMessageDelayed(MSG_TIMEOUT, mTimeOut);
        }
        if (csDataList != null && curReqIndex < csDataList.size()) {
            CsDataItem data = csDataList.get(curReqIndex);
            if (data != null) {
                curReqIndex++;
                fetchSplashAd(data);
            }
        } else {
            // This branch is reached only when the list is non-empty but every entry has already
            // been tried.
            handler.removeMessages(MSG_TIMEOUT);
            handler.sendEmptyMessageDelayed(MSG_DISMISS, 0);
        }
    }

    private void fetchSplashAd(final CsDataItem item) {
        TLog.i(TAG, "fetchSplashAd : " + item.toString());
        // One request id is created per attempt and passed to every SSPStat report for that
        // attempt.
        final String requestId = SSPStat.getInst().request(item.platform, tu, 1, item.placementId);
        AdsUtils.splash(context, getPlatformView(container), item.platform, requestId, item.placementId, new ADListener() {
            @Override
            public void onADReady() {
                recordEvent("onADReady");
                SSPStat.getInst().filled(item.placementId, item.platform, tu, 1, requestId);
            }

            @Override
            public void onADPresent() {
                recordEvent("onADPresent");
                // Once an ad is on screen the timeout is cancelled, so the ad is not cut short.
                // From then on only onADDismissed ends the splash.
                handler.removeMessages(MSG_TIMEOUT);
                SSPStat.getInst().ed(item.placementId, item.platform, tu, 0, 0, "splash", "splash", "splash", "", "", "", requestId);
            }

            @Override
            public void onADClicked() {
                recordEvent("onADClicked");
                SSPStat.getInst().click(item.placementId, item.platform, tu, 0, requestId);
                if (splashListener != null) {
                    splashListener.onAdClick();
                }
            }

            @Override
            public void onADDismissed() {
                recordEvent("onADDismissed");
                // Dismissal goes through the handler with zero delay rather than calling finish
                // directly, so it runs from the handler's message queue.
                handler.sendEmptyMessageDelayed(MSG_DISMISS, 0);
            }

            @Override
            public void onADError(String error) {
                recordEvent("onADError", error);
                // For example, with three entries, a failure on the first advances the index to 1
                // and loads the second. A failure on the third leaves the index at 3, which equals
                // the size, so the splash is dismissed.
                if (csDataList != null && curReqIndex < csDataList.size()) {
                    CsDataItem data = csDataList.get(curReqIndex);
                    if (data != null) {
                        curReqIndex++;
                        fetchSplashAd(data);
                    }
                } else {
                    handler.removeMessages(MSG_TIMEOUT);
                    handler.sendEmptyMessageDelayed(MSG_DISMISS, 0);
                }
            }

            @Override
            public void onADTimeOver() {
                recordEvent("onADTimeOver");
            }
        });
    }

    private void recordEvent(String event) {
        recordEvent(event, "");
    }

    private void recordEvent(String event, String error) {
        Map<String, Object> map = new HashMap<>();
        map.put("event", event);
        map.put("tu", tu);
        if (!TextUtils.isEmpty(error)) {
            map.put("error", error);
        }
        StatRecorder.record("key_path_splash", map);
        TLog.i(TAG, event + " : " + tu + " " + error);
    }

    /**
     * The tagged child is reused and emptied of the previous attempt's views. Otherwise a new
     * PlatformView with ratio 2/3 is added at full width and wrap-content height.
     */
    private ViewGroup getPlatformView(ViewGroup parent) {
        ViewGroup target = parent.findViewWithTag("platform");
        if (target == null) {
            target = new PlatformView(parent.getContext(), 2f / 3);
            target.setTag("platform");
            parent.addView(target, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        } else {
            target.removeAllViews();
        }
        return target;
    }

    private static class PlatformView extends FrameLayout {

        private final float ratio;

        public PlatformView(Context context, float ratio) {
            super(context);
            this.ratio = ratio;
        }

        /**
         * The view reshapes only when the width is exact and the height is not. Height becomes
         * width / ratio, and under AT_MOST it is clamped to between 80% and 88% of the available
         * height. For example, width 1080 gives 1620, and with 1800 available the range is 1440 to
         * 1584, so the height is 1584. Under UNSPECIFIED it stays 1620.
         */
        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int widthSpecMode = View.MeasureSpec.getMode(widthMeasureSpec);
            int heightSpecMode = View.MeasureSpec.getMode(heightMeasureSpec);
            if (widthSpecMode == View.MeasureSpec.EXACTLY && heightSpecMode != View.MeasureSpec.EXACTLY) {
                int height = Math.round(View.MeasureSpec.getSize(widthMeasureSpec) / ratio);
                switch (heightSpecMode) {
                    case View.MeasureSpec.AT_MOST:
                        height = Math.min(Math.max(height, Math.round(View.MeasureSpec.getSize(heightMeasureSpec) * .8f)), Math.round(View.MeasureSpec.getSize(heightMeasureSpec) * .88f));
                    case View.MeasureSpec.UNSPECIFIED:
                    default:
                }
                heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY);
            }
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
