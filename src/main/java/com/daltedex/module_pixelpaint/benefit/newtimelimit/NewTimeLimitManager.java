/*
 * Tracks a time-limited new-user event with three pieces of state: when the event was activated,
 * an estimate of the current server time, and how many prizes have been claimed. Server time comes
 * from a network query that reports seconds. It is stored in milliseconds and anchored to the
 * monotonic clock in memory, so getServerTime can extrapolate from it. The countdown is the
 * activation time plus 15 days, minus that estimate. The first successful fetch from either
 * onActivate or updateServerTime fixes the activation time, and later fetches never change it.
 * Activation and server times live in PrefEssentialUtil, while the prize count lives in PrefUtil.
 */
package com.daltedex.module_pixelpaint.benefit.newtimelimit;

import android.os.SystemClock;

import com.daltedex.dialer.base.baseutil.net.NetHandler;
import com.daltedex.dialer.base.baseutil.thread.BackgroundExecutor;
import com.daltedex.dialer.base.pref.PrefEssentialUtil;
import com.daltedex.dialer.base.pref.PrefUtil;
import com.daltedex.module_pixelpaint.benefit.BenefitService;
import com.daltedex.module_pixelpaint.net.retrofit.BaseResponse;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

public class NewTimeLimitManager {

    /**
     * Equals the number of entries in REWARD_LEVEL (42).
     */
    public static final int REWARD_COUNT = 42;
    public static final int[] REWARD_LEVEL = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10,
            11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 25, 30, 35, 40, 45, 50,
            75, 80, 85, 90, 100, 110, 120, 130, 150, 170, 200, 230, 260, 290, 320, 350};
    /**
     * Every value here also appears in REWARD_LEVEL.
     */
    public static final int[] REWARD_DOUBLE_LEVEL = {7, 14, 25, 80, 150, 350};

    private static NewTimeLimitManager sInst = null;

    /**
     * 15 × 24 × 3600 × 1000 = 1,296,000,000 ms.
     */
    private static final long INTERVAL = 15 * 24 * 3600 * 1000L;// 15d
    private static final String KEY_ACTIVATE_TIME = "key_new_time_limit_activate_time";

    /**
     * SystemClock.elapsedRealtime() taken at the last successful server fetch. It is kept only in
     * memory, so it is zero after a process restart, and getServerTime then falls back to the
     * device clock even though a saved server time exists.
     */
    private long mLastUpdateServerTime;
    private static final String KEY_CUR_SERVER_TIME = "key_new_time_limit_cur_server_time";
    //当前领取奖励的个数
    private static final String KEY_CUR_GOT_PRIZE = "key_cur_got_prize";

    private NewTimeLimitManager() {

    }

    public static NewTimeLimitManager getInst() {
        if (null == sInst) {
            synchronized (NewTimeLimitManager.class) {
                if (null == sInst) {
                    sInst = new NewTimeLimitManager();
                }
            }
        }

        return sInst;
    }

    public void addPrizeCount() {
        // Read and write are two separate preference calls, each adding exactly one to the stored
        // count.
        int cur = PrefUtil.getKeyInt(KEY_CUR_GOT_PRIZE, 0);
        PrefUtil.setKey(KEY_CUR_GOT_PRIZE, cur + 1);
    }

    public int getCurPrizeCount() {
        return PrefUtil.getKeyInt(KEY_CUR_GOT_PRIZE, 0);
    }

    public boolean isTimeOver() {
        return false;
    }

    /**
     * @return 剩余时间，单位秒
     */
    public int getTimeCountDownInSec() {
        // Example: activated at 1,000,000,000 ms with a server time of 1,086,400,000 ms gives
        // (1,000,000,000 + 1,296,000,000 − 1,086,400,000) / 1000 = 1,209,600 s (14 days). The
        // result goes negative once the 15 days have passed.
        return (int) ((PrefEssentialUtil.getKeyLong(KEY_ACTIVATE_TIME, 0) + INTERVAL - getServerTime()) / 1000);
    }

    /**
     * Uses the device clock until a server time is fetched in this process. After that it
     * extrapolates from that time with the monotonic clock, so device clock changes don't shift it.
     */
    public long getServerTime() {
        long savedServerTime = PrefEssentialUtil.getKeyLong(KEY_CUR_SERVER_TIME, 0);
        // A saved time is unusable without an anchor from this process, since elapsedRealtime
        // restarts from zero.
        if (savedServerTime == 0 || mLastUpdateServerTime == 0) {
            return System.currentTimeMillis();
        }
        // Example: saved 5,000,000 ms, anchor 20,000 ms, now 80,000 ms elapsed gives 5,060,000 ms.
        return savedServerTime + SystemClock.elapsedRealtime() - mLastUpdateServerTime;
    }

    public void onActivate() {
        // Only fetches while no activation time is stored. The callback sets the activation time
        // but does not store the server time or the anchor.
        if (PrefEssentialUtil.getKeyLong(KEY_ACTIVATE_TIME, 0) == 0) {
            updateServerTimeImpl(new TimeCallback() {
                @Override
                public void onTime(int timeInSec) {
                    setActivateTimeIfNeed(timeInSec);
                }
            });

        }
    }

    /**
     * cb runs on the main thread after a successful fetch. On a network error it is never run.
     */
    public void updateServerTime(Runnable cb) {
        updateServerTimeImpl(new TimeCallback() {
            @Override
            public void onTime(int timeInSec) {
                updateCurrentTime(timeInSec);
                if (cb != null) {
                    cb.run();
                }
            }
        });
    }

    public void updateCurrentTime(int timeInSec) {
        // The first successful fetch also fixes the activation time if onActivate has not done so.
        if (!hasActivateTime()) {
            setActivateTimeIfNeed(timeInSec);
        }

        // Multiplying by 1000L makes the product long, so a seconds value near the int limit does
        // not overflow.
        PrefEssentialUtil.setKey(KEY_CUR_SERVER_TIME, timeInSec * 1000L);
        // Anchor taken right after storing the time, so getServerTime extrapolates from this
        // moment.
        mLastUpdateServerTime = SystemClock.elapsedRealtime();
    }

    private boolean hasActivateTime() {
        return PrefEssentialUtil.getKeyLong(KEY_ACTIVATE_TIME, 0) > 0L;
    }

    private void setActivateTimeIfNeed(int timeInSec) {
        long serverTime = timeInSec * 1000L;
        // Write-once: an existing activation time is never overwritten.
        if (PrefEssentialUtil.getKeyLong(KEY_ACTIVATE_TIME, 0) == 0) {
            PrefEssentialUtil.setKey(KEY_ACTIVATE_TIME, serverTime);
        }
    }

    private void updateServerTimeImpl(final TimeCallback callback) {
        // Runs the query on the network executor and delivers the result on the main thread.
        // onError is empty, so a failure silently skips the callback.
        NetHandler.createService(BenefitService.class)
                .queryServerTime()
                .subscribeOn(BackgroundExecutor.network())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<BaseResponse>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onNext(BaseResponse response) {
                        // The response timestamp is a string of seconds.
                        callback.onTime(Integer.parseInt(response.timestamp));
                    }
                });
    }

    /**
     * Receives the server time in seconds.
     */
    interface TimeCallback {
        void onTime(int timeInSec);
    }
}
