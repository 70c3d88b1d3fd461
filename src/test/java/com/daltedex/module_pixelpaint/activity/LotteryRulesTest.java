/*
 * Robolectric tests for the lottery page's draw wheel, prize rewards, draw counter, daily tasks,
 * seven-day check-in and wake-up notifications, run against a server started through
 * ServerForTests. Before each test, setUp gives the test a distinct auth token and discards the
 * LotteryHelper singleton so it is rebuilt from preferences. drawWith runs a real draw but
 * overwrites the server's prize code, so each outcome can be forced. localTime and wakeUp move the
 * default time zone so that the current instant reads as a chosen local time, and tearDown puts
 * the zone back.
 */
package com.daltedex.module_pixelpaint.activity;

import static com.daltedex.module_pixelpaint.activity.LotteryActivityTest.open;
import static com.daltedex.module_pixelpaint.activity.LotteryActivityTest.resetSingleton;
import static com.daltedex.module_pixelpaint.activity.LotteryActivityTest.text;
import static com.daltedex.module_pixelpaint.activity.LotteryActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.daltedex.dialer.base.baseutil.BaseUtil;
import com.daltedex.dialer.base.pref.PrefEssentialUtil;
import com.daltedex.dialer.base.pref.PrefUtil;
import com.daltedex.module_pixelpaint.R;
import com.daltedex.module_pixelpaint.activity_assist.GamePropsCountHelper;
import com.daltedex.module_pixelpaint.bean.PrizeInfo;
import com.daltedex.module_pixelpaint.common.Constants;
import com.daltedex.module_pixelpaint.data.LotteryHelper;
import com.daltedex.module_pixelpaint.dialog.LotteryPrizeDialog;
import com.daltedex.module_pixelpaint.dialog.LotteryTipDialog;
import com.daltedex.module_pixelpaint.receiver.AlarmReceiver;
import com.daltedex.module_pixelpaint.util.DateUtil;

import standin.server.ServerForTests;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class LotteryRulesTest {
    /**
     * The wheel's eight prize cells; item5 is not in the list, so focusedCell never looks at it.
     */
    private static final int[] WHEEL = {R.id.item1, R.id.item2, R.id.item3, R.id.item4, R.id.item6, R.id.item7, R.id.item8, R.id.item9};
    /**
     * Incremented once per setUp so that each test's auth token differs even if two tokens are
     * built in the same nanosecond.
     */
    private static int sUser;
    /**
     * Captured when the test instance is built so tearDown can restore it after the tests that
     * replace the default zone.
     */
    private final TimeZone mZone = TimeZone.getDefault();

    @Before
    public void setUp() throws Exception {
        ServerForTests.start();
        // The token joins the running counter and the current nanoTime, so no two tests send the
        // same cookie.
        PrefEssentialUtil.setKey("seattle_tp_cookie", "auth_token=rules" + (++sUser) + "_" + System.nanoTime());
        PrefUtil.setKey("lottery_signed_in_lottery_activity", true);
        // The helper keeps its counts in the singleton, so dropping it makes the next get() read
        // them again from preferences.
        resetSingleton(LotteryHelper.class);
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(mZone);
        LotteryActivityTest.closeAll();
    }

    /**
     * A real draw whose server answer is replaced by the given prize code before the wheel stops.
     */
    private static Dialog drawWith(LotteryActivity page, int code, boolean doubleOffered) throws Exception {
        // Adds one draw so the action button has a count to spend on this draw.
        LotteryHelper.get().addExchangeCount();
        Field result = LotteryActivity.class.getDeclaredField("currentPrizeResult");
        Field isDouble = LotteryActivity.class.getDeclaredField("isDoublePatch");
        result.setAccessible(true);
        isDouble.setAccessible(true);
        // Cleared so the wait below only ends once this draw's server answer has been stored.
        result.set(page, null);
        page.findViewById(R.id.btn_action).performClick();
        Dialog vip = ShadowDialog.getLatestDialog();
        // The action click first shows an offer dialog; its normal button starts the plain draw.
        vip.findViewById(R.id.btn_normal).performClick();
        waitFor(() -> {
            try {
                return result.get(page) != null;
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        });
        // The forced prize replaces the server answer only after that answer has arrived; written
        // earlier, it would be overwritten when the answer came in.
        PrizeInfo prize = new PrizeInfo();
        prize.prize = code;
        result.set(page, prize);
        isDouble.set(page, doubleOffered);
        // The next dialog differs from the offer dialog only once the wheel has stopped and shown
        // its result.
        waitFor(() -> ShadowDialog.getLatestDialog() != vip);
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Returns the text of the last wheel cell whose background is that fixed colour, or null when
     * no cell has it; the label is the cell's second child.
     */
    private static String focusedCell(LotteryActivity page) {
        String focused = null;
        for (int id : WHEEL) {
            ViewGroup cell = page.findViewById(id);
            if (((ColorDrawable) cell.getBackground()).getColor() == 0xFFFFC34D) {
                focused = ((TextView) cell.getChildAt(1)).getText().toString();
            }
        }
        return focused;
    }

    @Test
    public void prizeCodesStopOnTheirCellAndGiveTheirReward() throws Exception {
        LotteryActivity page = open(new Intent());
        int[] codes = {10, 20, 30, 40, 50};
        String[] cells = {"P40手机碎片*1", "P40手机碎片*2", "P40手机碎片*0.5", "P40手机碎片*0.2", "P40手机碎片*0.1"};
        // Each draw adds its piece count to the running total: 0.5 + 1.0 = 1.5, then +2.0 = 3.5,
        // +0.5 = 4.0, +0.2 = 4.2, +0.1 = 4.3, so the page starts at 0.5.
        String[] totals = {"1.5", "3.5", "4.0", "4.2", "4.3"};
        String[] pieces = {"1.0", "2.0", "0.5", "0.2", "0.1"};
        for (int i = 0; i < codes.length; i++) {
            Dialog dialog = drawWith(page, codes[i], false);
            assertTrue(dialog instanceof LotteryPrizeDialog);
            assertEquals(cells[i], focusedCell(page));
            assertEquals("(" + totals[i] + "/10)", text(page, R.id.cj_suipian));
            assertEquals("手机碎片*" + pieces[i], ((TextView) dialog.findViewById(R.id.patch_num)).getText().toString());
        }

        Dialog hint = drawWith(page, 60, false);
        assertEquals("道具-提示", focusedCell(page));
        assertEquals("恭喜获取拼图'提示'道具！", ((TextView) hint.findViewById(R.id.patch_num)).getText().toString());
        // Code 60 adds one to prop 9's stock, and code 70 below adds one to prop 8's stock.
        assertEquals(1, GamePropsCountHelper.getInstance().getPropStorage(9));

        Dialog glass = drawWith(page, 70, false);
        assertEquals("道具-透视", focusedCell(page));
        assertEquals(R.drawable.lottery_puzzle_toushi, shadowOf(((ImageView) glass.findViewById(R.id.prize_icon)).getDrawable()).getCreatedFromResId());
        assertEquals(1, GamePropsCountHelper.getInstance().getPropStorage(8));

        // Code 8 lands on the no-prize cell, opens the tip dialog instead of the prize dialog, and
        // leaves the total at 4.3.
        Dialog nothing = drawWith(page, 8, false);
        assertEquals("谢谢参与", focusedCell(page));
        assertTrue(nothing instanceof LotteryTipDialog);
        assertEquals("(4.3/10)", text(page, R.id.cj_suipian));
    }

    @Test
    public void doubledFragmentsAreAddedAgainWithOneDecimal() throws Exception {
        LotteryActivity page = open(new Intent());
        Dialog offer = drawWith(page, 50, true);
        // Code 50 is worth 0.1, so the total goes from the starting 0.5 to 0.6.
        assertEquals("(0.6/10)", text(page, R.id.cj_suipian));
        // Taking the double offer adds another 0.1, giving 0.7, while the new dialog shows the
        // doubled amount of 0.2.
        offer.findViewById(R.id.double_btn).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof LotteryPrizeDialog && ShadowDialog.getLatestDialog() != offer);
        assertEquals("(0.7/10)", text(page, R.id.cj_suipian));
        assertEquals("手机碎片*0.2", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.patch_num)).getText().toString());
    }

    @Test
    public void drawCountStartsAtOneNeverGoesNegativeAndPersists() throws Exception {
        LotteryHelper helper = LotteryHelper.get();
        // A fresh user has one draw; the first use succeeds and the second returns false with the
        // count still at zero.
        assertEquals(1, helper.getExchangeCount());
        assertTrue(helper.useExchangeCount());
        assertFalse(helper.useExchangeCount());
        // Adding zero keeps the count at 0.
        helper.addExchangeCount(0);
        assertEquals(0, helper.getExchangeCount());
        helper.addTaskCount(LotteryHelper.LotteryTaskType.TaskTypeWatchVideo);
        // The video task adds one and this call adds two, so 0 + 1 + 2 = 3 must still be there
        // after the singleton is rebuilt.
        helper.addExchangeCount(2);
        resetSingleton(LotteryHelper.class);
        assertEquals(3, LotteryHelper.get().getExchangeCount());
        assertEquals(1, LotteryHelper.get().getTaskProgress(LotteryHelper.LotteryTaskType.TaskTypeWatchVideo)[0]);
    }

    @Test
    public void dailyTasksStartAgainOnTheNextDay() {
        // the same moment read 26 hours apart falls on two different dates
        TimeZone.setDefault(new SimpleTimeZone(-12 * 3600000, "before"));
        LotteryHelper helper = LotteryHelper.get();
        helper.addTaskCount(LotteryHelper.LotteryTaskType.TaskTypeCheckIn);
        helper.addTaskCount(LotteryHelper.LotteryTaskType.TaskTypeWatchVideo);
        // One draw at the start plus one for each of the two tasks gives 3.
        assertEquals(3, helper.getExchangeCount());

        TimeZone.setDefault(new SimpleTimeZone(14 * 3600000, "after"));
        // Under the new date the video task reads as not yet done.
        assertEquals(0, helper.getTaskProgress(LotteryHelper.LotteryTaskType.TaskTypeWatchVideo)[0]);
        // Checking in again on the new day adds one more draw, 3 → 4, and restarts the check-in
        // progress at 1.
        helper.addTaskCount(LotteryHelper.LotteryTaskType.TaskTypeCheckIn);
        assertEquals(4, helper.getExchangeCount());
        assertEquals(1, helper.getTaskProgress(LotteryHelper.LotteryTaskType.TaskTypeCheckIn)[0]);
    }

    /**
     * Builds the check-in record for the given number of days, newest first; for example
     * checkedDays(2) gives {"checkin_info":[{"date":"2000-01-02"},{"date":"2000-01-01"}]}. Only
     * single digits fit after the fixed "0", so days must stay between 1 and 9.
     */
    private static String checkedDays(int days) {
        StringBuilder json = new StringBuilder("{\"checkin_info\":[");
        for (int i = days; i > 0; i--) {
            json.append("{\"date\":\"2000-01-0").append(i).append("\"}").append(i > 1 ? "," : "");
        }
        return json.append("]}").toString();
    }

    @Test
    public void seventhCheckInGivesTwoDrawsAndTheNextDayStartsAgain() throws Exception {
        // With six days already recorded, the seventh cell becomes today's cell.
        PrefUtil.setKey(Constants.CHECKIN_INFO, checkedDays(6));
        LotteryActivity page = open(new Intent());
        ViewGroup day7 = page.findViewById(R.id.checkin7);
        waitFor(() -> "今天".equals(((TextView) day7.getChildAt(0)).getText().toString()));
        page.findViewById(R.id.iv_checkin_btn).performClick();
        assertEquals("已签到", ((TextView) day7.getChildAt(1)).getText().toString());
        // The seventh check-in adds two draws to the starting one: 1 + 2 = 3.
        assertEquals(3, LotteryHelper.get().getExchangeCount());

        // With all seven days recorded, the row starts again at day 1, and day 7 keeps its label
        // for two draws.
        PrefUtil.setKey(Constants.CHECKIN_INFO, checkedDays(7));
        page = open(new Intent());
        ViewGroup day1 = page.findViewById(R.id.checkin1);
        waitFor(() -> "今天".equals(((TextView) day1.getChildAt(0)).getText().toString()));
        assertEquals("抽奖+2", ((TextView) ((ViewGroup) page.findViewById(R.id.checkin7)).getChildAt(1)).getText().toString());
        // taps within 300 ms of the last accepted one are dropped
        Thread.sleep(300);
        page.findViewById(R.id.iv_checkin_btn).performClick();
        // The day-1 check-in adds a single draw: 3 → 4.
        assertEquals(4, LotteryHelper.get().getExchangeCount());
    }

    /**
     * Moves the default time zone so that this moment reads hour:minute on this UTC date.
     */
    private static void localTime(int hour, int minute) {
        Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        // The offset in minutes is the wanted local time minus the current UTC time; for example,
        // 9:00 wanted at 14:20 UTC gives 540 − 860 = −320 minutes, so the zone is UTC−5:20.
        // Seconds are ignored.
        int minutes = hour * 60 + minute - utc.get(Calendar.HOUR_OF_DAY) * 60 - utc.get(Calendar.MINUTE);
        TimeZone.setDefault(new SimpleTimeZone(minutes * 60000, "lottery"));
    }

    /**
     * Shows the current instant as the given local time, sends the wake alarm, and returns the
     * number of notifications posted so far.
     */
    private static int wakeUp(int hour, int minute) throws InterruptedException {
        localTime(hour, minute);
        Context context = RuntimeEnvironment.getApplication();
        // The counter's key includes DateUtil.today(), so it is read after the zone change and
        // belongs to the local date being tested.
        int before = PrefUtil.getKeyInt(DateUtil.today() + "_WAKE_COUNT", 0);
        context.sendBroadcast(new Intent(Constants.ALARM_PUSH_ACTION_2).setClass(context, AlarmReceiver.class));
        // Polls for at most 20 × 50 ms = 1 s; when the receiver does not bump the counter, the
        // full second passes before the count is read.
        for (int i = 0; i < 20 && PrefUtil.getKeyInt(DateUtil.today() + "_WAKE_COUNT", 0) == before; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).size();
    }

    @Test
    public void wakeUpNotificationsOnlyInTheirWindowsAndTwiceADay() throws Exception {
        localTime(9, 0);
        // These flags are keyed to the date at 9:00 local; with the lottery flag set, even a 9:00
        // alarm posts nothing.
        PrefUtil.setKey(DateUtil.today() + "_OPEN_APP", true);
        PrefUtil.setKey(DateUtil.today() + "_LOTTERY", true);
        assertEquals(0, wakeUp(9, 0));
        PrefUtil.setKey(DateUtil.today() + "_LOTTERY", false);
        // With the flag cleared, 10:30 and 8:00 still post nothing, 9:00 posts the first
        // notification and 12:30 the second.
        assertEquals(0, wakeUp(10, 30));
        assertEquals(0, wakeUp(8, 0));
        assertEquals(1, wakeUp(9, 0));
        assertEquals(2, wakeUp(12, 30));
        // Later alarms at 17:30 and 21:30 leave the count at two for the day.
        assertEquals(2, wakeUp(17, 30));
        assertEquals(2, wakeUp(21, 30));
    }

    @Test
    public void notificationOpensLotteryPage() throws Exception {
        assertEquals(1, wakeUp(9, 0));
        Notification shown = shadowOf((NotificationManager) BaseUtil.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(LotteryActivity.class.getName(), tap.getComponent().getClassName());
        // The tap intent opens the lottery page with trigger_from set to 1001, and open(tap)
        // checks that the page starts from it.
        assertEquals(1001, tap.getIntExtra("trigger_from", 0));
        open(tap);
    }
}
