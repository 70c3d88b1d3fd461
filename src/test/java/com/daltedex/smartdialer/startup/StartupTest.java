/*
 * Robolectric tests of startup after consent: the splash ad and its timing, the new-user time
 * stamp, the settings privacy link, the ad shown on return to the foreground, the ad switch, the
 * privacy upgrade notice, and the ad waterfall inside NewViewHolder. Every test begins with the
 * test server running, the landing page marked as done, the stored policy date equal to
 * StatConst.DATE_PRIVACY_UPGRADE and no UserPrivacyManager instance. Some tests poll the main
 * looper with real sleeps, so results that come back from other threads get posted and run.
 */
package com.daltedex.smartdialer.startup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.daltedex.dialer.base.pref.PrefEssentialUtil;
import com.daltedex.dialer.base.pref.PrefUtil;
import com.daltedex.dialer.commercial.model.ControlServerData;
import com.daltedex.module_pixelpaint.commercial.CsDataItem;
import com.daltedex.module_pixelpaint.commercial.InteractionActivity;
import com.daltedex.smartdialer.Controller;
import com.daltedex.smartdialer.assist.BrowserActivity;
import com.daltedex.smartdialer.commercial.AdsConstant;
import com.daltedex.smartdialer.usage.StatConst;
import com.daltedex.smartdialer.v6.TPDTabActivity;
import com.game.matrix_puzzle.R;

import standin.server.ServerForTests;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class StartupTest {

    /**
     * ServerForTests.start returns at once when the server is already running, so calling it
     * before every test costs nothing after the first.
     */
    @Before
    public void setUp() throws Exception {
        ServerForTests.start();
        PrefEssentialUtil.setKey("need_show_landing_page", false);
        // Storing the current policy date marks consent as up to date, so no upgrade notice
        // appears unless a test stores an older date.
        PrefEssentialUtil.setKey("KEY_USER_PRIVACY_DATE", StatConst.DATE_PRIVACY_UPGRADE);
        resetPrivacyManager();
    }

    /**
     * Clears the static instance so the next getInstance call is not served by an object made with
     * earlier preference values. Tests call this after changing the stored date.
     */
    private static void resetPrivacyManager() throws Exception {
        Field instance = UserPrivacyManager.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /**
     * Reads the application-wide queue of started intents, so starts from any activity are seen.
     * Each intent is returned once.
     */
    private static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * Depth-first search for a TextView whose whole text equals the given text. It is not a
     * substring match, and visibility is not checked.
     */
    private static boolean showsText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        // The instanceof test sits in the loop condition, so a plain View gets no iterations and
        // the method returns false.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (showsText(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void startShowsSplashThatClosesOnTime() {
        Robolectric.buildActivity(TPDTabActivity.class).setup();
        Intent splash = nextStarted();
        assertEquals(StartupCommercialActivity.class.getName(), splash.getComponent().getClassName());
        assertEquals(AdsConstant.TYPE_STARTUP_ADS, splash.getIntExtra(StartupCommercialActivity.EXTRA_TU, 0));

        // The clock is read before the splash is built, so the final check measures from the
        // moment it opened.
        long opened = SystemClock.uptimeMillis();
        StartupCommercialActivity activity = Robolectric.buildActivity(StartupCommercialActivity.class, splash).setup().get();
        ShadowLooper.idleMainLooper();
        assertTrue(showsText(activity.findViewById(R.id.content_container), "广告"));
        // Each frame of the tab's looping animations also moves the test clock on, whenever the
        // tab's replies come in, so the splash's age is read off the clock: its ad went up between
        // opened and shown.
        long shown = SystemClock.uptimeMillis();
        // Each 100 ms step first asserts that less than 3000 ms have passed since the ad showed,
        // and the last check asserts at least 3000 ms since opening. For example, with the ad
        // shown 200 ms after opening, the splash must close between 3000 and about 3200 ms after
        // it opened.
        while (!activity.isFinishing()) {
            assertTrue(SystemClock.uptimeMillis() - shown < 3000);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        assertTrue(SystemClock.uptimeMillis() - opened >= 3000);
    }

    @Test
    public void newTokenStartsNewUserWindow() throws Exception {
        // Polls at most 60 times with a real 50 ms sleep each, about 3 seconds, and stops as soon
        // as key_new_time_limit_activate_time is non-zero. No activity is built here, so the stamp
        // has to come from work already started for the application.
        for (int i = 0; i < 60 && PrefEssentialUtil.getKeyLong("key_new_time_limit_activate_time", 0) == 0; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        assertTrue(PrefEssentialUtil.getKeyLong("key_new_time_limit_activate_time", 0) > 0);
    }

    @Test
    public void settingsLinkOpensBrowserPage() {
        TPDTabActivity tab = Robolectric.buildActivity(TPDTabActivity.class).setup().get();
        // Takes the splash start off the queue so the next read returns the browser start.
        nextStarted();
        tab.findViewById(com.daltedex.module_pixelpaint.R.id.setting_iv).performClick();
        ShadowLooper.idleMainLooper();
        // The settings dialog is looked up by its tag "settingDialog" after the click's work has
        // run.
        DialogFragment settings = (DialogFragment) tab.getSupportFragmentManager().findFragmentByTag("settingDialog");
        settings.getView().findViewById(com.daltedex.module_pixelpaint.R.id.privacy_policy).performClick();
        Intent page = nextStarted();
        assertEquals(BrowserActivity.class.getName(), page.getComponent().getClassName());
        // The privacy link must carry separate_privacy_new_link as EXTRA_URL.
        assertEquals(tab.getString(R.string.separate_privacy_new_link), page.getStringExtra(BrowserActivity.EXTRA_URL));
    }

    @Test
    public void clickedSplashClosesWhenUserComesBack() {
        // Builds the splash intent directly, with the same ad type the tab puts in it.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StartupCommercialActivity.class)
                .putExtra(StartupCommercialActivity.EXTRA_TU, AdsConstant.TYPE_STARTUP_ADS);
        ActivityController<StartupCommercialActivity> splash = Robolectric.buildActivity(StartupCommercialActivity.class, intent).setup();
        ShadowLooper.idleMainLooper();
        // The ad is the first child of the view tagged "platform" inside content_container, and
        // clicking it counts as the user leaving to the ad.
        ViewGroup platform = splash.get().findViewById(R.id.content_container).findViewWithTag("platform");
        platform.getChildAt(0).performClick();

        splash.pause().stop();
        // Even 5 seconds of looper time while the splash is stopped must not close it.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertFalse(splash.get().isFinishing());
        splash.start().resume();
        assertTrue(splash.get().isFinishing());
        // Closing on return starts no other activity, so the queue stays empty.
        assertNull(nextStarted());
    }

    @Test
    public void returnToForegroundShowsInterstitial() {
        ActivityController<TPDTabActivity> tab = Robolectric.buildActivity(TPDTabActivity.class).setup();
        // Drops the splash start, so only the start caused by the return is read next.
        nextStarted();
        // Pausing and stopping, then starting and resuming, simulates leaving the app and coming
        // back.
        tab.pause().stop();
        tab.start().resume();
        Intent next = nextStarted();
        assertEquals(InteractionActivity.class.getName(), next.getComponent().getClassName());

        InteractionActivity ad = Robolectric.buildActivity(InteractionActivity.class, next).setup().get();
        ShadowLooper.idleMainLooper();
        Dialog shown = ShadowDialog.getShownDialogs().stream()
                .filter(dialog -> ((ContextWrapper) dialog.getContext()).getBaseContext() == ad).findFirst().get();
        assertTrue(showsText(shown.getWindow().getDecorView(), "广告"));
        // Dismissing the dialog must finish the activity that hosts it.
        shown.dismiss();
        ShadowLooper.idleMainLooper();
        assertTrue(ad.isFinishing());
    }

    @Test
    public void adsOffShowsNoStartupAdAndHidesAdEntries() throws Exception {
        // The ad switch is stored in PrefUtil, not PrefEssentialUtil, as the text "false" under
        // "controller_" plus KEY_AD_OPEN.
        PrefUtil.setKey("controller_" + Controller.KEY_AD_OPEN, "false");
        ActivityController<TPDTabActivity> tab = Robolectric.buildActivity(TPDTabActivity.class).setup();
        tab.pause().stop();
        tab.start().resume();
        // Null here means neither the first start nor the return put any activity start on the
        // queue.
        assertNull(nextStarted());
        // About 2 seconds of real time, 40 rounds of 50 ms, so replies can come in before the
        // entries are checked.
        for (int i = 0; i < 40; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        assertEquals(View.GONE, tab.get().findViewById(com.daltedex.module_pixelpaint.R.id.iv_lottery).getVisibility());
        assertEquals(View.GONE, tab.get().findViewById(com.daltedex.module_pixelpaint.R.id.boom_entry_view).getVisibility());
    }

    @Test
    public void upgradeNoticeShowsOnceForEarlierConsent() throws Exception {
        PrefEssentialUtil.setKey("KEY_USER_PRIVACY_DATE", "20190101");
        resetPrivacyManager();
        // recreate() after setup checks that rebuilding the tab does not add a second notice. The
        // count runs over framework fragments, not support fragments.
        TPDTabActivity tab = Robolectric.buildActivity(TPDTabActivity.class).setup().recreate().get();
        ShadowLooper.idleMainLooper();
        nextStarted();
        assertEquals(1, tab.getFragmentManager().getFragments().stream().filter(f -> f instanceof UpgradeDialog).count());
        UpgradeDialog notice = (UpgradeDialog) tab.getFragmentManager().findFragmentByTag("upgrade_dialog");
        TextView content = notice.getView().findViewById(R.id.content);
        ClickableSpan[] links = ((Spanned) content.getText()).getSpans(0, content.length(), ClickableSpan.class);
        // The first link of the notice must open separate_privacy_local_link.
        links[0].onClick(content);
        Intent page = nextStarted();
        assertEquals(BrowserActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(tab.getString(R.string.separate_privacy_local_link), page.getStringExtra(BrowserActivity.EXTRA_URL));

        // After btn dismisses the notice, a fresh manager and a fresh tab show none, so the
        // acknowledgement was stored.
        notice.getView().findViewById(R.id.btn).performClick();
        ShadowLooper.idleMainLooper();
        assertNull(tab.getFragmentManager().findFragmentByTag("upgrade_dialog"));
        resetPrivacyManager();
        TPDTabActivity again = Robolectric.buildActivity(TPDTabActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        assertNull(again.getFragmentManager().findFragmentByTag("upgrade_dialog"));
    }

    @Test
    public void upgradeCountsShownOnlyForTheCurrentPolicyDate() throws Exception {
        // Stored dates of "0", an earlier date and a later date each read as not shown. Only the
        // exact current policy date below reads as shown, and the date is used as the failure
        // message.
        for (String stored : new String[]{"0", "20190101", "20991231"}) {
            PrefEssentialUtil.setKey("KEY_USER_PRIVACY_DATE", stored);
            resetPrivacyManager();
            assertFalse(stored, UserPrivacyManager.getInstance().isHasShowUpgrade());
        }
        PrefEssentialUtil.setKey("KEY_USER_PRIVACY_DATE", StatConst.DATE_PRIVACY_UPGRADE);
        resetPrivacyManager();
        assertTrue(UserPrivacyManager.getInstance().isHasShowUpgrade());
        assertTrue(UserPrivacyManager.getInstance().isHasAccepted());

        // Acceptance still holds when need_show_landing_page is true, as long as the stored date
        // is the current one.
        PrefEssentialUtil.setKey("need_show_landing_page", true);
        resetPrivacyManager();
        assertTrue(UserPrivacyManager.getInstance().isHasAccepted());
    }

    @Test
    public void splashWaterfallEndsOnceAndIsNotCutOffByTimeout() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout container = new FrameLayout(activity);
        int[] finished = {0};
        NewViewHolder.SplashListener listener = new NewViewHolder.SplashListener() {
            @Override
            public void onFinish() {
                finished[0]++;
            }

            @Override
            public void onAdClick() {
            }
        };
        // With no items, onFinish runs once before showPlatformAd returns.
        new NewViewHolder(activity, AdsConstant.TYPE_STARTUP_ADS, container, listener, new ArrayList<>(), 5000).showPlatformAd();
        assertEquals(1, finished[0]);

        ControlServerData data = new ControlServerData();
        data.tu = AdsConstant.TYPE_STARTUP_ADS;
        // The null entry is dropped, leaving 2 items. The platform 118 placement becomes text that
        // starts with "{" and contains the slot name, and the platform 1 placement is kept as it
        // is.
        data.dataId = Arrays.asList(dataId(118, "naga_slot"), null, dataId(1, "slot"));
        List<CsDataItem> items = StartupCommercialManager.map(data);
        assertEquals(2, items.size());
        assertTrue(items.get(0).placementId.startsWith("{") && items.get(0).placementId.contains("naga_slot"));
        assertEquals("slot", items.get(1).placementId);

        finished[0] = 0;
        // With a 1000 ms timeout, nothing has finished after 2 seconds, so the timeout does not
        // cut the waterfall short. After 5 more seconds it has finished exactly once, and the
        // container holds one child.
        new NewViewHolder(activity, AdsConstant.TYPE_STARTUP_ADS, container, listener, items, 1000).showPlatformAd();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(0, finished[0]);
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertEquals(1, finished[0]);
        assertEquals(1, container.getChildCount());
    }

    /**
     * Builds one DataId with the platform and placement that map reads.
     */
    private static ControlServerData.DataId dataId(int platform, String placementId) {
        ControlServerData.DataId dataId = new ControlServerData.DataId();
        dataId.adPlatformId = platform;
        dataId.placementId = placementId;
        return dataId;
    }
}
