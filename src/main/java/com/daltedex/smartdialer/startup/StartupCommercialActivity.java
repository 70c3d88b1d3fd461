/*
 * Hosts a startup splash ad for the ad type passed in EXTRA_TU. It fetches control-server data
 * with a 3-second timeout, maps it to CsDataItem entries and hands them to NewViewHolder with a
 * 5000 ms timeout. The activity finishes when the holder reports it is done. A missing extra, a
 * fetch error or timeout, or null data each finish it right away. The status field tracks ad
 * clicks: 0 at start, 1 after a click and 2 once the activity pauses after that click. onResume
 * finishes the activity at status 2, and the holder's onFinish is ignored at that status.
 */
package com.daltedex.smartdialer.startup;

import android.os.Bundle;
import android.widget.FrameLayout;

import com.daltedex.base.tplog.TLog;
import com.daltedex.dialer.base.pref.PrefUtil;
import com.daltedex.smartdialer.usage.StatRecorder;
import com.daltedex.dialer.commercial.adbase.net.ControlServerHttpHelper;
import com.daltedex.dialer.commercial.model.ControlServerData;
import com.daltedex.module_pixelpaint.commercial.CsDataItem;
import com.daltedex.smartdialer.TPBaseActivity;
import com.daltedex.smartdialer.commercial.AdsConstant;
import com.game.matrix_puzzle.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

public class StartupCommercialActivity extends TPBaseActivity {
    private static final String TAG = "StartupCommercial_Tag";

    public static String EXTRA_TU = "EXTRA_TU";
    private int tu = AdsConstant.TYPE_STARTUP_ADS;
    private int status = 0;
    private FrameLayout container;
    private Subscription subscription;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_startup_commercial);
        container = findViewById(R.id.content_container);
        Bundle bundle = getIntent().getExtras();
        // Without the extra the activity finishes at once, but the show_startup event below is
        // still recorded, using the default tu.
        if (bundle != null && bundle.containsKey(EXTRA_TU)) {
            tu = bundle.getInt(EXTRA_TU);
            showSplash();
        } else {
            finish();
        }
        Map<String, Object> map = new HashMap<>();
        map.put("event", "show_startup");
        map.put("tu", tu);
        StatRecorder.record("key_path_splash", map);
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Status 2 means the user left for a clicked ad, so returning here closes the splash.
        if (status == 2) {
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only a pause that follows an ad click moves to status 2. Other pauses leave the status
        // unchanged.
        if (status == 1) {
            status = 2;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unsubscribing stops a late server response from building a NewViewHolder after the
        // activity is destroyed.
        if (subscription != null) {
            if (!subscription.isUnsubscribed()) {
                subscription.unsubscribe();
            }
            subscription = null;
        }
    }

    private void showSplash() {
        // The 3000 ms timeout applies to the control-server fetch. If it fires, the timeout
        // reaches onError and the activity finishes.
        subscription = ControlServerHttpHelper.getControlServerData(tu)
                .timeout(3000, TimeUnit.MILLISECONDS)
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
                    public void onNext(ControlServerData data) {
                        TLog.i(TAG, "Server data = " + (data == null ? "null" : data.toString()));
                        if (data != null) {
                            // The first-show flag is cleared as soon as non-null data arrives,
                            // before any ad has loaded.
                            PrefUtil.setKey("first_show_startup_ad", false);
                            final List<CsDataItem> dataList = StartupCommercialManager.map(data);
                            new NewViewHolder(StartupCommercialActivity.this,
                                    tu,
                                    container,
                                    new NewViewHolder.SplashListener() {
                                        @Override
                                        public void onFinish() {
                                            // The status check leaves closing to onResume after a
                                            // click. The isFinishing check avoids a second finish
                                            // call.
                                            if (status != 2 && !isFinishing()) {
                                                finish();
                                            }
                                        }

                                        @Override
                                        public void onAdClick() {
                                            status = 1;
                                        }
                                    },
                                    dataList, 5000).showPlatformAd();
                        } else {
                            finish();
                        }
                    }
                });
    }
}
