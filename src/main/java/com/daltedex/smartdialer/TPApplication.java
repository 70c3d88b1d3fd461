/*
 * The host application. onCreate publishes the app context through a static getter and through
 * BaseUtil, records the first start time once, starts the game module with this object as its
 * callback, and registers an account listener and a startup-ad lifecycle watcher. Most callback
 * answers come from Controller string settings, which are parsed on each call; the channel comes
 * from manifest meta-data, and web links open in BrowserActivity. StartupAdCallbacks counts
 * started activities to notice each return to the foreground and chooses between the splash and
 * the interstitial.
 */
package com.daltedex.smartdialer;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.daltedex.base.tplog.TLog;
import com.daltedex.dialer.base.account.AccountUtil;
import com.daltedex.dialer.base.baseutil.BaseUtil;
import com.daltedex.dialer.base.pref.PrefUtil;
import com.daltedex.module_pixelpaint.PixelPaintExpEntry;
import com.daltedex.module_pixelpaint.commercial.InteractionActivity;
import com.daltedex.smartdialer.assist.BrowserActivity;
import com.daltedex.smartdialer.commercial.AdsConstant;
import com.daltedex.smartdialer.listener.AccountListener;
import com.daltedex.smartdialer.startup.StartupCommercialActivity;
import com.daltedex.smartdialer.startup.StartupCommercialManager;
import com.daltedex.smartdialer.startup.UserPrivacyManager;
import com.daltedex.smartdialer.utils.AdGateUtil;
import com.daltedex.smartdialer.utils.ChannelCodeUtils;

import java.util.ArrayList;

/**
 * The host application: sets up the stand-ins, hands the game module the host's callback and
 * registers the account listener.
 */
public class TPApplication extends Application implements PixelPaintExpEntry.ExpCallback {
    private static final String TAG = "TPApplication";

    private static Context sContext;

    public static Context getAppContext() {
        return sContext;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sContext = this;
        BaseUtil.setAppContext(this);
        // 0 means the value was never written, so only the first run stores the time and later
        // runs keep it.
        if (PrefUtil.getKeyLong("tp_app_first_startup_time", 0L) == 0L) {
            PrefUtil.setKey("tp_app_first_startup_time", System.currentTimeMillis());
        }
        // This runs after the context is stored, because callbacks such as getChannelCode read
        // BaseUtil.getAppContext().
        PixelPaintExpEntry.init(this);
        AccountUtil.registerListener(new AccountListener());
        registerActivityLifecycleCallbacks(new StartupAdCallbacks());
    }

    @Override
    public boolean canShow(String key) {
        // Boolean.parseBoolean gives true only for "true" in any letter case. A missing setting
        // defaults to "true", while a value such as "yes" or "1" gives false.
        return Boolean.parseBoolean(Controller.getInst().getValue(key, "true"));
    }

    @Override
    public int getCriticalVideoCount(String key) {
        // A missing setting gives 20; a non-numeric value throws NumberFormatException to the
        // caller.
        return Integer.parseInt(Controller.getInst().getValue(key, "20"));
    }

    @Override
    public String getChannelCode() {
        return ChannelCodeUtils.getChannelCode();
    }

    @Override
    public void launchWebView(String url) {
        Intent intent = new Intent(this, BrowserActivity.class);
        // The intent is started from the application context, not from an activity, and that
        // requires FLAG_ACTIVITY_NEW_TASK.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(BrowserActivity.EXTRA_URL, url);
        startActivity(intent);
    }

    @Override
    public boolean shouldShowPolicyDialog() {
        return Boolean.parseBoolean(Controller.getInst().getValue("show_policy_dialog", "false"));
    }

    @Override
    public boolean shouldShowAd() {
        return AdGateUtil.isAdOpen();
    }

    @Override
    public String ezGetValue(String group, String key) {
        // Group and key are joined with "_": group "home" and key "x" read setting
        // "controller_home_x". A missing setting gives "".
        return Controller.getInst().getValue(group + "_" + key, "");
    }

    @Override
    public String getControllerValue(String key) {
        return Controller.getInst().getValue(key, "");
    }

    @Override
    public void ezTrigger(ArrayList<String> treatment) {
        // Only logs the treatment list; nothing else happens.
        TLog.i(TAG, "ezTrigger: %s", treatment);
    }

    /**
     * Shows a startup ad each time the app comes to the foreground (its first screen starts) once
     * the user has consented: the splash the first time in this process, afterwards an
     * interstitial over the screen the user comes back to. Coming back to an ad screen, or a screen
     * re-created for a configuration change, shows none.
     */
    private static class StartupAdCallbacks implements ActivityLifecycleCallbacks {
        private int mStartedActivities;
        private boolean mChangingConfigurations;
        private boolean mHasBeenInForeground;

        @Override
        public void onActivityStarted(Activity activity) {
            // On a cold launch the first start takes the count from 0 to 1, which counts as the
            // foreground. Moving from screen A to screen B starts B (count 2) before A stops, so
            // it does not count. On rotation, A stops while changing configuration, then A is
            // re-created with count 1 and the flag set, so no ad shows. Pressing Home and
            // returning gives count 1 with the flag clear, which counts as the foreground.
            boolean toForeground = ++mStartedActivities == 1 && !mChangingConfigurations;
            // Cleared on every start so the flag affects only the start right after that stop.
            mChangingConfigurations = false;
            if (!toForeground) {
                return;
            }
            // This is marked before the ad-screen and consent checks. A first foreground entry
            // into an ad screen, or before consent, still uses up the splash, and later returns
            // get the interstitial.
            boolean firstTime = !mHasBeenInForeground;
            mHasBeenInForeground = true;
            if (activity instanceof StartupCommercialActivity || activity instanceof InteractionActivity
                    || !UserPrivacyManager.getInstance().isHasAccepted()) {
                return;
            }
            if (firstTime) {
                StartupCommercialManager.decideShowCommercialAdAndCacheInfo(activity, AdsConstant.TYPE_STARTUP_ADS);
            } else {
                InteractionActivity.startInteractionAd(activity);
            }
        }

        @Override
        public void onActivityStopped(Activity activity) {
            mStartedActivities--;
            // Only the most recently stopped activity decides; a screen stopping for a
            // configuration change makes the next start's return not count.
            mChangingConfigurations = activity.isChangingConfigurations();
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }
}
