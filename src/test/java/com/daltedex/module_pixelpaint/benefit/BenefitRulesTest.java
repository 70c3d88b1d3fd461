/*
 * Checks the benefit-centre rules against the test server under Robolectric: the daily sign-in
 * streak, the watch-ad task count, magic puzzle pieces, ID-card validation and the sign on award
 * requests. Each test sets up its state through preference keys, then drives the real presenters,
 * helpers and services. The static helpers openCentre, setStatic and waitFor come from
 * BenefitCenterTest. setUp starts the server and clears NewTimeLimitManager's singleton, so no
 * test sees the server time cached by an earlier one.
 */
package com.daltedex.module_pixelpaint.benefit;

import static com.daltedex.module_pixelpaint.benefit.BenefitCenterTest.openCentre;
import static com.daltedex.module_pixelpaint.benefit.BenefitCenterTest.setStatic;
import static com.daltedex.module_pixelpaint.benefit.BenefitCenterTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.daltedex.dialer.base.account.AccountUtil;
import com.daltedex.dialer.base.baseutil.net.NetHandler;
import com.daltedex.dialer.base.pref.PrefEssentialUtil;
import com.daltedex.module_pixelpaint.R;
import com.daltedex.module_pixelpaint.benefit.model.BenefitLotteryResult;
import com.daltedex.module_pixelpaint.benefit.model.SignResult;
import com.daltedex.module_pixelpaint.benefit.newtimelimit.NewTimeLimitManager;
import com.daltedex.module_pixelpaint.benefit.util.IdCardUtil;
import com.daltedex.module_pixelpaint.benefit.util.MagicPieceHelper;
import com.daltedex.module_pixelpaint.datacenter.model.ImageModel;
import com.daltedex.module_pixelpaint.net.ApiSevice;
import com.daltedex.module_pixelpaint.net.retrofit.BaseResponse;
import com.daltedex.android.http.HttpConfig;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.ServerForTests;

@RunWith(RobolectricTestRunner.class)
public class BenefitRulesTest {
    private static final long DAY = 24 * 3600 * 1000L;

    @Before
    public void setUp() throws Exception {
        ServerForTests.start();
        setStatic(NewTimeLimitManager.class, "sInst", null);
    }

    /**
     * Runs one real sign-in query and blocks in waitFor until onResult has stored a result.
     * onFailed stores nothing, so a failed query never satisfies the wait.
     */
    private static SignResult signIn() throws InterruptedException {
        AtomicReference<SignResult> result = new AtomicReference<>();
        new SignPresenter(new SignPresenter.SignDataCalback() {
            @Override
            public void onResult(SignResult signResult) {
                result.set(signResult);
            }

            @Override
            public void onFailed(String message) {
            }
        }).query();
        waitFor(() -> result.get() != null);
        return result.get();
    }

    /**
     * Stores a cookie whose auth_token is unique on every call (System.nanoTime), so the next
     * request carries a token the server has not seen.
     */
    private static void newUser() {
        PrefEssentialUtil.setKey("seattle_tp_cookie", "auth_token=" + System.nanoTime() + ";");
    }

    @Test
    public void signInAdvancesTheStreakOnceADayAndWrapsAfterSevenDays() throws Exception {
        // A streak of 3 with the last success one day ago means today's sign-in should count as
        // day 4.
        PrefEssentialUtil.setKey("key_sign_suc_day_count", 3);
        PrefEssentialUtil.setKey("key_last_sign_suc_timestamp", System.currentTimeMillis() - DAY);
        SignResult first = signIn();
        assertEquals(4, first.signin);
        assertTrue(first.isTodaySign);
        assertNotNull(first.rewardList);

        // signed today: no second request, even for a server that would grant one
        newUser();
        SignResult again = signIn();
        assertEquals(4, again.signin);
        assertTrue(again.isTodaySign);
        // A null rewardList shows that the result was built locally, without a server round trip.
        assertNull(again.rewardList);

        // After day 7 the streak wraps, so a sign-in the next day reports 1 rather than 8.
        PrefEssentialUtil.setKey("key_sign_suc_day_count", 7);
        PrefEssentialUtil.setKey("key_last_sign_suc_timestamp", System.currentTimeMillis() - DAY);
        assertEquals(1, signIn().signin);
    }

    @Test
    public void watchTaskRewardsEverySecondViewUpToSixADayOnTheServerDay() throws Exception {
        // a server time stored by an earlier run does not move today's count to another day
        PrefEssentialUtil.setKey("key_new_time_limit_cur_server_time", System.currentTimeMillis() - 3 * DAY);
        int[] states = new int[2];
        TaskWatchAdPresenter presenter = new TaskWatchAdPresenter(new TaskWatchAdPresenter.TaskWatchAdDataCalback() {
            @Override
            public void onResult(int rewardState, int btnState) {
                states[0] = rewardState;
                states[1] = btnState;
            }

            @Override
            public void onFailed(String err) {
            }
        });
        StringBuilder rewarded = new StringBuilder();
        // canNextReward is read before each addCount, so the stored count is 0..6 across the seven
        // views. 'R' appears only when that count is odd (1, 3 and 5), which gives "-R-R-R-".
        for (int view = 1; view <= 7; view++) {
            rewarded.append(presenter.canNextReward() ? 'R' : '-');
            presenter.addCount();
        }
        assertEquals("-R-R-R-", rewarded.toString());
        // The count is stored under today's local date in yyyy-MM-dd form, so all seven views must
        // land under today's key despite the stale server time set above.
        assertEquals(7, PrefEssentialUtil.getKeyInt("key_benefit_task_watch_ad_count_" + new SimpleDateFormat("yyyy-MM-dd").format(new Date()), 0));
        presenter.query();
        assertEquals(3, states[0]);
        assertEquals(2, states[1]);

        // The centre page must reflect the finished task: progress 3/3 and a disabled button with
        // the come-back-tomorrow text.
        BenefitCenterActivity2 centre = openCentre();
        TextView button = centre.findViewById(R.id.watch_action_btn);
        assertEquals("3/3", ((TextView) centre.findViewById(R.id.watch_progress_tv)).getText().toString());
        assertEquals("明日再来", button.getText().toString());
        assertFalse(button.isEnabled());
    }

    @Test
    public void magicPiecesCountDistinctPuzzlesAndADrawSpendsTen() {
        // Each of the 13 distinct realIds is produced twice, yet the count ends at 13, so repeats
        // of one puzzle add nothing.
        ImageModel model = new ImageModel();
        for (int i = 0; i < 13; i++) {
            model.realId = "image" + i;
            MagicPieceHelper.getInst().produceCount(model);
            MagicPieceHelper.getInst().produceCount(model);
        }
        assertEquals(13, MagicPieceHelper.getInst().getCurrentCount());
        assertTrue(MagicPieceHelper.getInst().canConsume());
        // One draw spends 10 pieces (13 to 3); 3 is below that cost, so canConsume turns false.
        // getAllCount still reports the 13 ever earned.
        MagicPieceHelper.getInst().consumeCount();
        assertEquals(3, MagicPieceHelper.getInst().getCurrentCount());
        assertFalse(MagicPieceHelper.getInst().canConsume());
        assertEquals(13, MagicPieceHelper.getInst().getAllCount());
    }

    @Test
    public void idCardNeedsBirthDateAndCheckCharacter() {
        assertTrue(IdCardUtil.isIdCard("110101199003076632"));
        // A lowercase final x is accepted as the check character, the same as uppercase X in the
        // next case.
        assertTrue(IdCardUtil.isIdCard("11010119900301081x"));
        assertTrue(IdCardUtil.isIdCard("11010120000229123X"));
        // This differs from the first valid number only in its last character, so it fails on the
        // check character alone.
        assertFalse(IdCardUtil.isIdCard("110101199003076633"));
        assertFalse(IdCardUtil.isIdCard("11010119990229123X"));
        assertFalse(IdCardUtil.isIdCard("110101209901011239"));
        assertFalse(IdCardUtil.isIdCard("11010119900307663"));
        assertFalse(IdCardUtil.isIdCard("1101011990030766a2"));
    }

    @Test
    public void awardRequestsCarryTheSignOfQueryTokenAndTime() throws Exception {
        String token = AccountUtil.getAuthToken();
        // The timestamp is in seconds, and the same ts goes both into the query and into the sign.
        long ts = System.currentTimeMillis() / 1000;
        String query = "_token=" + token + "&_ts=" + ts;
        // Expected sign: "v1" plus the first 10 hex digits of MD5(query + token + ts). %032x keeps
        // leading zeros, so the 10 digits are always taken from a full 32-digit hash.
        byte[] digest = MessageDigest.getInstance("MD5").digest((query + token + ts).getBytes("UTF-8"));
        assertEquals("v1" + String.format("%032x", new BigInteger(1, digest)).substring(0, 10),
                ApiSevice.createSign(query, ts));

        Map<String, Object> body = new HashMap<>();
        body.put("type", "view");
        // A request made through the service gets the sign added, so the server accepts it (2000)
        // and grants a reward.
        BaseResponse<BenefitLotteryResult> signed = NetHandler.createService(BenefitService.class).reward(token, ts, body).toBlocking().first();
        assertEquals(2000, signed.resultCode);
        assertTrue(signed.result.hasReward());

        // PATH_REWARD's first character is dropped before it is joined to the base URL. The same
        // query is then posted without a sign.
        String url = HttpConfig.getBaseUrl() + BenefitService.PATH_REWARD.substring(1) + "?" + query;
        Request unsigned = new Request.Builder().url(url)
                .post(RequestBody.create(MediaType.parse("application/json"), "{\"type\":\"view\"}")).build();
        String answer = new OkHttpClient().newCall(unsigned).execute().body().string();
        // The body is passed as the failure message, so a mismatch shows what the server returned
        // instead of 4006.
        assertTrue(answer, answer.contains("\"resultCode\":4006"));
    }
}
