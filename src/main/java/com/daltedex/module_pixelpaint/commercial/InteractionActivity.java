/*
 * Runs a screen whose only job is to fetch the backup interaction-ad configuration and show
 * interaction ads from it, closing itself when nothing can be shown. startInteractionAd checks the
 * experiment gate and a live context before launching. onCreate requests the control-server data,
 * whose result is mapped into a list of CsDataItem entries. showInteraction tries those entries
 * one at a time, moving to the next on an ad error and finishing on dismissal or when the list
 * runs out. onDestroy drops the pending request.
 */
package com.daltedex.module_pixelpaint.commercial;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.daltedex.ads.platform.ADListener;
import com.daltedex.base.tplog.TLog;
import com.daltedex.dialer.base.activity.BaseActivity;
import com.daltedex.dialer.base.pref.PrefUtil;
import com.daltedex.smartdialer.usage.StatRecorder;
import com.daltedex.dialer.commercial.AdsUtils;
import com.daltedex.dialer.commercial.adbase.net.ControlServerHttpHelper;
import com.daltedex.dialer.commercial.model.ControlServerData;
import com.daltedex.module_pixelpaint.PixelPaintExpEntry;
import com.daltedex.module_pixelpaint.R;
import com.daltedex.module_pixelpaint.common.Constants;
import com.daltedex.module_pixelpaint.common.StatConst;
import com.daltedex.module_pixelpaint.util.ContextUtil;
import com.daltedex.smartdialer.startup.StartupCommercialManager;

import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

public class InteractionActivity extends BaseActivity {
    private static final String TAG = "InteractionActivity_";
    private Subscription subscription;

    /**
     * Does nothing unless the ad gate passes and the context is alive; the stat event is recorded
     * only when the activity is actually started.
     */
    public static void startInteractionAd(Context context) {
        if (!PixelPaintExpEntry.shouldShowAd()) {
            return;
        }
        if (ContextUtil.activityIsAlive(context)) {
            Intent intent = new Intent(context, InteractionActivity.class);
            context.startActivity(intent);
            StatRecorder.recordEvent(StatConst.MATRIX_PATH, "ad_should_show_interaction");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_interaction);
        requestCS();

    }


    private void requestCS() {
        // A response slower than 3000 ms arrives as onError, which finishes the activity;
        // observing on the main thread keeps finish and ad display on the UI thread.
        subscription = ControlServerHttpHelper.getControlServerData(Constants.AD_BACKUP_INTERACTION_AD).timeout(3000L, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ControlServerData>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        finish();
                    }

                    @Override
                    public void onNext(ControlServerData controlServerData) {
                        TLog.i(TAG, "Server data = " + (controlServerData == null ? "null" : controlServerData.toString()));
                        if (controlServerData != null) {
                            // Stores false under the first_show_startup_ad key as soon as any data
                            // arrives, before any ad is tried.
                            PrefUtil.setKey("first_show_startup_ad", false);
                            List<CsDataItem> itemList = StartupCommercialManager.map(controlServerData);
                            showInteraction(itemList);
                        } else {
                            finish();
                        }
                    }
                });

    }


    /**
     * Consumes the list destructively: the head is removed and shown, and onADError calls back in
     * with the shortened list, so three entries that all fail give three attempts and then finish.
     * The list must therefore be mutable.
     */
    private void showInteraction(final List<CsDataItem> itemList) {
        if (itemList == null || itemList.size() == 0) {
            finish();
            return;
        }
        CsDataItem item = itemList.get(0);
        itemList.remove(0);
        AdsUtils.showInteractionAd(this, item.platform, item.placementId, "", 1024, 1000, new ADListener() {
            @Override
            public void onADPresent() {
            }

            @Override
            public void onADClicked() {
            }

            @Override
            public void onADDismissed() {
                // Only dismissal closes the screen; present, click and time-over callbacks leave
                // it open.
                InteractionActivity.this.finish();
            }

            @Override
            public void onADTimeOver() {
            }

            @Override
            public void onADError(String msg) {
                showInteraction(itemList);
            }

            @Override
            public void onADReady() {
            }
        });
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unsubscribing stops a late response from calling finish or showing an ad on a destroyed
        // activity.
        if (subscription != null) {
            if (!subscription.isUnsubscribed()) {
                subscription.unsubscribe();
            }
            subscription = null;
        }
    }
}
