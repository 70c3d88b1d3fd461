/*
 * Robolectric tests of the lottery page, opened from the home icon, from the Back-key offer and
 * directly. They run against a local test server started before each test. setUp skips the landing
 * page, gives each test a new server user through a fresh auth cookie, and resets the
 * LotteryHelper and UserPrivacyManager singletons. start records every screen so tearDown can
 * close them all. waitFor alternates main-looper time with real sleeps so server answers can
 * arrive. started finds the intent a screen launched. The tests then check fragment counts, draw
 * chances, check-in, reminders, task rows, exchange and the icon ad.
 */
package com.daltedex.module_pixelpaint.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.widget.Button;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.daltedex.dialer.base.pref.PrefEssentialUtil;
import com.daltedex.dialer.base.pref.PrefUtil;
import com.daltedex.module_pixelpaint.R;
import com.daltedex.module_pixelpaint.bean.ResultInfo;
import com.daltedex.module_pixelpaint.common.Constants;
import com.daltedex.module_pixelpaint.data.LotteryHelper;
import com.daltedex.module_pixelpaint.data.LotteryTask;
import com.daltedex.module_pixelpaint.dialog.CalendarReminderDialog;
import com.daltedex.module_pixelpaint.gamecenter.GameLogic;
import com.daltedex.module_pixelpaint.receiver.AlarmReceiver;
import com.daltedex.module_pixelpaint.datacenter.ModelManager;
import com.daltedex.module_pixelpaint.dialog.LotteryAccessDialog;
import com.daltedex.module_pixelpaint.dialog.LotteryPrizeDialog;
import com.daltedex.module_pixelpaint.dialog.LotteryRuleDialog;
import com.daltedex.module_pixelpaint.dialog.LotteryTipDialog;
import com.daltedex.module_pixelpaint.dialog.LotteryVipDialog;
import com.daltedex.module_pixelpaint.dialog.SignDialog;
import com.daltedex.module_pixelpaint.net.ApiSevice;
import com.daltedex.android.http.callback.SimpleCallBack;
import com.daltedex.android.http.exception.CooHttpException;
import com.daltedex.module_pixelpaint.bean.PrizeInfo;
import com.daltedex.smartdialer.startup.UserPrivacyManager;
import com.daltedex.smartdialer.v6.TPDTabActivity;

import standin.server.ServerForTests;

import java.lang.reflect.Field;
import java.text.DecimalFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class LotteryActivityTest {
    /**
     * Shared by every test through start; closeAll empties it after destroying each screen.
     */
    private static final List<ActivityController<?>> OPENED = new ArrayList<>();
    /**
     * Counts tests in this run and goes into the cookie, so each test gets its own server user.
     */
    private static int sUser;

    @Before
    public void setUp() throws Exception {
        ServerForTests.start();
        // Without this, TPDTabActivity on a market channel opens the landing page and finishes. An
        // empty channel code counts as a market channel.
        PrefEssentialUtil.setKey("need_show_landing_page", false);
        // a new server user per test
        PrefEssentialUtil.setKey("seattle_tp_cookie", "auth_token=lottery" + (++sUser) + "_" + System.nanoTime());
        // resetSingleton expects the class to hold its instance in a static field named sInstance.
        resetSingleton(LotteryHelper.class);
        resetSingleton(UserPrivacyManager.class);
    }

    @After
    public void tearDown() {
        closeAll();
    }

    static void closeAll() {
        for (ActivityController<?> screen : OPENED) {
            // Drives each screen through the normal teardown order, so its destroy-time cleanup
            // runs before the next test.
            screen.pause().stop().destroy();
        }
        OPENED.clear();
    }

    static <T extends Activity> T start(Class<T> screen, Intent intent) {
        // setup() takes the activity through create, start, resume and visible before the test
        // touches it.
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        OPENED.add(controller);
        return controller.get();
    }

    static void resetSingleton(Class<?> type) throws ReflectiveOperationException {
        Field instance = type.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 200 rounds: each advances the main looper clock by 100 ms and sleeps 20 ms so
        // background threads can answer. After about 4 s of real time, the final assertTrue fails
        // the test if the condition still does not hold.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            ShadowLooper.shadowMainLooper().idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }

    static Intent started(Activity from, Class<?> screen) {
        Intent next;
        // Taking intents consumes them, so intents to other screens before the match are dropped.
        // If no intent matches, an AssertionError names the screen.
        while ((next = shadowOf(from).getNextStartedActivity()) != null) {
            if (next.getComponent() != null && next.getComponent().getClassName().equals(screen.getName())) {
                return next;
            }
        }
        throw new AssertionError(screen.getName() + " not started");
    }

    static LotteryActivity open(Intent intent) throws InterruptedException {
        LotteryActivity page = start(LotteryActivity.class, intent);
        TextView fragments = page.findViewById(R.id.cj_suipian);
        // The fragment text holds a decimal point only once the server's count is shown, as in
        // "(0.5/10)".
        waitFor(() -> fragments.getText().toString().contains("."));
        return page;
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static TPDTabActivity homeLoaded() throws InterruptedException {
        TPDTabActivity tab = start(TPDTabActivity.class, null);
        View icon = tab.findViewById(R.id.iv_lottery);
        // Home counts as loaded when the lottery icon is visible and the catalogue holds more than
        // one city.
        waitFor(() -> icon.getVisibility() == View.VISIBLE && ModelManager.getInstance().getAllCityCount() > 1);
        return tab;
    }

    @Test
    public void homeIconOpensPage() throws Exception {
        TPDTabActivity tab = homeLoaded();
        tab.findViewById(R.id.iv_lottery).performClick();
        LotteryActivity page = open(started(tab, LotteryActivity.class));
        // A new server user starts with 0.5 of 10 fragments, so exchange stays disabled.
        assertEquals("(0.5/10)", text(page, R.id.cj_suipian));
        assertFalse(page.findViewById(R.id.btnexchange).isEnabled());
        waitFor(() -> page.findViewById(R.id.notify_layout).getVisibility() == View.VISIBLE);
        assertEquals("已有碎片 0.5/10，集齐可兑换手机", text(page, R.id.notify_tv));
        // This test leaves the pref lottery_signed_in_lottery_activity unset, and the first open
        // shows a SignDialog. Tests below set that pref before opening.
        assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(shown -> shown instanceof SignDialog));
    }

    @Test
    public void closedPageLeavesNoTimerThreadBehind() throws Exception {
        // A snapshot of live threads; afterwards no new thread named "pool-", the name Executors'
        // default thread factory uses, may remain.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        open(new Intent());
        closeAll();
        waitFor(() -> Thread.getAllStackTraces().keySet().stream()
                .noneMatch(thread -> thread.getName().startsWith("pool-") && !before.contains(thread)));
    }

    @Test
    public void firstDayBackOffersDialogThatDrawsAtOnce() throws Exception {
        TPDTabActivity tab = start(TPDTabActivity.class, null);
        // On a new user's first day, Back offers the lottery dialog instead of leaving, so the tab
        // must not be finishing.
        tab.onBackPressed();
        // Runs the pending fragment transaction so the dialog can be found by tag.
        ShadowLooper.idleMainLooper();
        assertFalse(tab.isFinishing());
        DialogFragment dialog = (DialogFragment) tab.getSupportFragmentManager().findFragmentByTag("LotteryAccessDialog");
        assertTrue(dialog instanceof LotteryAccessDialog);
        dialog.getDialog().findViewById(R.id.lottieAnimationView).performClick();
        open(started(tab, LotteryActivity.class));
        assertTrue(ShadowDialog.getLatestDialog() instanceof LotteryVipDialog);
    }

    @Test
    public void drawAsksServerSpinsAndShowsPrize() throws Exception {
        PrefUtil.setKey("lottery_signed_in_lottery_activity", true);
        LotteryActivity page = open(new Intent());
        page.findViewById(R.id.btn_action).performClick();
        // The draw button first shows the VIP choice; btn_normal takes the plain draw.
        Dialog vip = ShadowDialog.getLatestDialog();
        vip.findViewById(R.id.btn_normal).performClick();
        // Waits for either outcome dialog; the server decides which one appears.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof LotteryPrizeDialog || ShadowDialog.getLatestDialog() instanceof LotteryTipDialog);
        // The new user's single draw is spent.
        assertEquals(0, LotteryHelper.get().getExchangeCount());
        PrizeInfo[] server = new PrizeInfo[1];
        // Asks the server for the count on its own, so the page text can be checked against it.
        // For example, prize_count 1.5 must show as "(1.5/10)".
        ApiSevice.getInstance().getLotteryPrize(new SimpleCallBack<PrizeInfo>() {
            @Override
            public void onSuccess(PrizeInfo prizeInfo) {
                server[0] = prizeInfo;
            }

            @Override
            public void onError(CooHttpException e) {
            }
        });
        waitFor(() -> server[0] != null);
        assertEquals("(" + new DecimalFormat("0.0").format(server[0].prize_count) + "/10)", text(page, R.id.cj_suipian));
    }

    @Test
    public void noChanceLeftOffersVideoForOne() throws Exception {
        // With no chances stored, the action button offers a video for one draw.
        PrefUtil.setKey("have_exchange_count", 0);
        PrefUtil.setKey("lottery_signed_in_lottery_activity", true);
        LotteryActivity page = open(new Intent());
        assertEquals("看视频抽1次", text(page, R.id.txt_award_count));
        page.findViewById(R.id.btn_action).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof LotteryVipDialog);
        // One chance is added after the click on the empty button.
        assertEquals(1, LotteryHelper.get().getExchangeCount());
    }

    @Test
    public void checkInStripChecksInOnceAndAddsDraw() throws Exception {
        PrefUtil.setKey("lottery_signed_in_lottery_activity", true);
        LotteryActivity page = open(new Intent());
        ViewGroup day1 = page.findViewById(R.id.checkin1);
        // Waits until the first check-in cell reads "今天", meaning the strip has loaded.
        waitFor(() -> "今天".equals(((TextView) day1.getChildAt(0)).getText().toString()));
        page.findViewById(R.id.iv_checkin_btn).performClick();
        assertEquals("已签到", ((TextView) day1.getChildAt(1)).getText().toString());
        // The check-in adds one draw to the single starting draw, giving 2.
        assertEquals(2, LotteryHelper.get().getExchangeCount());
        assertEquals("当前剩余2次机会", text(page, R.id.txt_award_count));
        // A second check-in on the same day must not add another draw.
        page.findViewById(R.id.iv_checkin_btn).performClick();
        assertEquals(2, LotteryHelper.get().getExchangeCount());
    }

    @Test
    public void reminderAfterCheckInSetsDailyAlarms() throws Exception {
        PrefUtil.setKey("lottery_signed_in_lottery_activity", true);
        LotteryActivity page = open(new Intent());
        ViewGroup day1 = page.findViewById(R.id.checkin1);
        waitFor(() -> "今天".equals(((TextView) day1.getChildAt(0)).getText().toString()));
        page.findViewById(R.id.iv_checkin_btn).performClick();
        Dialog reminder = ShadowDialog.getLatestDialog();
        assertTrue(reminder instanceof CalendarReminderDialog);
        reminder.findViewById(R.id.btn_add).performClick();
        // Grants exactly what the reminder asked for, then delivers request code 100 with two
        // grants as the page's result.
        String[] asked = shadowOf(page).getLastRequestedPermission().requestedPermissions;
        shadowOf(page.getApplication()).grantPermissions(asked);
        page.onRequestPermissionsResult(100, asked, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        List<ShadowAlarmManager.ScheduledAlarm> alarms = shadowOf((AlarmManager) page.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
        // The reminder schedules four alarms; the first one sends ALARM_PUSH_ACTION_2 to
        // AlarmReceiver.
        assertEquals(4, alarms.size());
        Intent fired = shadowOf(alarms.get(0).operation).getSavedIntent();
        assertEquals(Constants.ALARM_PUSH_ACTION_2, fired.getAction());
        assertEquals(AlarmReceiver.class.getName(), fired.getComponent().getClassName());
    }

    @Test
    public void taskAndMissionRowsClaimOneDrawOnce() throws Exception {
        TPDTabActivity tab = homeLoaded();
        String nextCity = ModelManager.getInstance().getCityByMissionPosition(1);
        // Unlocking the mission's next city and playing a sixteen-piece level make both rows
        // claimable before the page opens.
        ModelManager.getInstance().unlockCity(nextCity);
        GameLogic.playedWithLevel(LotteryTask.SIXTEEN_PIECE.level);
        PrefUtil.setKey("lottery_signed_in_lottery_activity", true);
        tab.findViewById(R.id.iv_lottery).performClick();
        LotteryActivity page = open(started(tab, LotteryActivity.class));
        ViewGroup tasks = page.findViewById(R.id.fl_new_task_container);
        Button sixteen = tasks.getChildAt(0).findViewById(R.id.btn_task_action);
        assertEquals("领取", sixteen.getText().toString());
        // The second task row has not been met, so it still asks the user to go and complete it.
        assertEquals("去完成", ((Button) tasks.getChildAt(1).findViewById(R.id.btn_task_action)).getText().toString());
        sixteen.performClick();
        // A double click must give one draw only: the count goes from 1 to 2 and the button turns
        // disabled.
        sixteen.performClick();
        assertEquals("已领取", sixteen.getText().toString());
        assertFalse(sixteen.isEnabled());
        assertEquals(2, LotteryHelper.get().getExchangeCount());

        assertEquals("买票抵达" + nextCity, text(page, R.id.lottery_renwu_5_title));
        assertEquals("领取", text(page, R.id.lottery_renwu_5_action));
        page.findViewById(R.id.lottery_renwu_5_action).performClick();
        assertEquals(3, LotteryHelper.get().getExchangeCount());
        // Claiming the mission adds a third draw and moves the row on to the city at mission
        // position 2.
        assertEquals("买票抵达" + ModelManager.getInstance().getCityByMissionPosition(2), text(page, R.id.lottery_renwu_5_title));
    }

    @Test
    public void exchangeOpensAtTenFragments() throws Exception {
        // Five award calls raise the new user's 0.5 fragments to 10.5, which is 2 fragments per
        // call as the server counts them.
        for (int i = 0; i < 5; i++) {
            boolean[] done = new boolean[1];
            ApiSevice.getInstance().getLotteryAward("{\"price\":\"20\",\"type\":\"double_kill\"}", new SimpleCallBack<ResultInfo>() {
                @Override
                public void onSuccess(ResultInfo resultInfo) {
                    done[0] = true;
                }

                @Override
                public void onError(CooHttpException e) {
                }
            });
            waitFor(() -> done[0]);
        }
        LotteryActivity page = open(new Intent());
        assertEquals("(10.5/10)", text(page, R.id.cj_suipian));
        // At 10 or more of 10 fragments, exchange is enabled and opens LotteryExchangeActivity.
        assertTrue(page.findViewById(R.id.btnexchange).isEnabled());
        page.findViewById(R.id.btnexchange).performClick();
        started(page, LotteryExchangeActivity.class);
    }

    @Test
    public void rulesOpen() throws Exception {
        LotteryActivity page = open(new Intent());
        page.findViewById(R.id.lottery_guize).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof LotteryRuleDialog);
    }

    @Test
    public void iconAdShowsOnItsTickAndRefreshesOnClick() throws Exception {
        LotteryActivity page = open(new Intent());
        // what the page's five-minute tick runs
        page.mIconAdHelper.fetchAd();
        // The ad container shows once the fetched ad arrives.
        waitFor(() -> page.mIconAdContainer.getVisibility() == View.VISIBLE);
        View.OnClickListener first = shadowOf(page.mIconAdContainer).getOnClickListener();
        page.mIconAdContainer.performClick();
        // A click swaps in a new click listener, which shows that the ad has been loaded again.
        waitFor(() -> shadowOf(page.mIconAdContainer).getOnClickListener() != first);
    }
}
