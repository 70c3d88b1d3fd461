/*
 * Drives rewarded-video ads on the lottery page and in RewardVideoAdHelper under Robolectric
 * against the test server. The tests check that a watched video adds a draw, that no network shows
 * a hint and changes nothing, and how the daily video limit and the backup ad slot behave. setUp
 * clears LotteryHelper's singleton by reflection, so each test reads the draw count anew.
 */
package com.daltedex.module_pixelpaint.commercial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;

import com.daltedex.dialer.base.pref.PrefUtil;
import com.daltedex.module_pixelpaint.R;
import com.daltedex.module_pixelpaint.activity.LotteryActivity;
import com.daltedex.module_pixelpaint.common.Constants;
import com.daltedex.module_pixelpaint.commercial.listener.IVideoRewardCallback;
import com.daltedex.module_pixelpaint.data.LotteryHelper;
import com.daltedex.module_pixelpaint.util.DateUtil;

import standin.server.ServerForTests;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RewardVideoAdHelperTest {
    /**
     * The per-day count key is prefixed with today's date, computed once when the class loads.
     */
    private static final String VIDEO_COUNT_KEY = DateUtil.today() + "/critical_video_count";

    @Before
    public void setUp() throws Exception {
        ServerForTests.start();
        Field instance = LotteryHelper.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /**
     * Builds the page, then runs 40 rounds of idling the main looper and sleeping 50 ms (about 2
     * s), so that its asynchronous loading can settle.
     */
    private static LotteryActivity openLotteryPage() throws InterruptedException {
        LotteryActivity page = Robolectric.buildActivity(LotteryActivity.class).setup().get();
        for (int i = 0; i < 40; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        return page;
    }

    @Test
    public void lotteryVideoGivesADraw() throws Exception {
        LotteryActivity page = openLotteryPage();
        // The draw count before the click is the baseline; a watched video must raise it by
        // exactly one.
        int draws = LotteryHelper.get().getExchangeCount();
        page.findViewById(R.id.btn_watchvideo_exchange).performClick();
        ShadowLooper.idleMainLooper();

        assertEquals(draws + 1, PrefUtil.getKeyInt("have_exchange_count", 0));
        assertEquals(1, PrefUtil.getKeyInt(VIDEO_COUNT_KEY, 0));
        assertTrue(ShadowToast.showedToast("收获1次抽手机机会"));
    }

    @Test
    public void noNetworkShowsHintAndGivesNothing() throws Exception {
        LotteryActivity page = openLotteryPage();
        int draws = LotteryHelper.get().getExchangeCount();
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the click must stop before any ad is played or counted.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        page.findViewById(R.id.btn_watchvideo_exchange).performClick();
        ShadowLooper.idleMainLooper();

        assertEquals(page.getString(R.string.no_internet_hint), ShadowToast.getTextOfLatestToast());
        assertEquals(draws, LotteryHelper.get().getExchangeCount());
        assertEquals(0, PrefUtil.getKeyInt(VIDEO_COUNT_KEY, 0));
    }

    @Test
    public void dailyCountFromHostSettingThenBackupSlot() {
        // The host setting allows 2 videos a day, and 1 is already used, so the first start below
        // reaches the limit.
        PrefUtil.setKey("controller_pixel_critical_video_count", "2");
        PrefUtil.setKey(VIDEO_COUNT_KEY, 1);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        int[] closed = {0};
        RewardVideoAdHelper helper = new RewardVideoAdHelper(activity, Constants.AD_LOTTERY_EXCHANGE_TU);
        helper.setCallback(new IVideoRewardCallback() {
            @Override
            public void onVideoClosed(View view, List<String> rewards) {
                closed[0]++;
            }

            @Override
            public void onVideoFailed(View view, List<String> rewards) {
            }
        });
        View button = new View(activity);

        // The first play is counted, bringing the day's count to 2, and it reports a close.
        helper.startRewardAD(button, null);
        ShadowLooper.idleMainLooper();
        assertEquals(1, closed[0]);
        assertEquals(2, PrefUtil.getKeyInt(VIDEO_COUNT_KEY, 0));
        assertTrue(helper.checkVideoCount());

        // The log is cleared so that only WaterfallUtil lines from the second start are searched.
        ShadowLog.clear();
        // Once the limit is reached, a play still closes normally but is not counted (the count
        // stays 2), and it fetches from the backup reward ad slot instead.
        helper.startRewardAD(button, null);
        ShadowLooper.idleMainLooper();
        assertEquals(2, closed[0]);
        assertEquals(2, PrefUtil.getKeyInt(VIDEO_COUNT_KEY, 0));
        assertTrue(ShadowLog.getLogsForTag("WaterfallUtil").stream()
                .anyMatch(log -> log.msg.equals("fetch tu=" + Constants.AD_BACKUP_REWARD_AD)));
    }
}
