/*
 * Keeps a per-day count of watched videos in preferences under a key built from the server date,
 * and turns it into reward and button states. query maps the count to a pair and pushes it to the
 * listener. addCount advances the count, and canNextReward tells whether the next view lands on a
 * reward step.
 */
package com.daltedex.module_pixelpaint.benefit;

import com.daltedex.dialer.base.pref.PrefEssentialUtil;
import com.daltedex.module_pixelpaint.benefit.newtimelimit.NewTimeLimitManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TaskWatchAdPresenter {

    private static final String KEY_WATCH_AD_COUNT_PRE = "key_benefit_task_watch_ad_count_";
    private static final String DATE_FORMAT = "yyyy-MM-dd";


    //通知ui层的状态
    private TaskWatchAdDataCalback mListener;

    public TaskWatchAdPresenter(TaskWatchAdDataCalback listener) {
        mListener = listener;
    }

    /**
     * For counts below 6, rewardState is count / 2 and btnState is count % 2. For example, a count
     * of 3 gives (1, 1), and any count of 6 or more gives (3, 2).
     */
    public void query() {
        int rewardState = 2;
        int btnState = 0;
        int state = getCount();
        // Zero, the default for a day with no stored value, and any negative value both give (0,
        // 0).
        if (state <= 0) {
            rewardState = 0;
            btnState = 0;
        } else if (state == 1) {
            rewardState = 0;
            btnState = 1;
        } else if (state == 2) {
            rewardState = 1;
            btnState = 0;
        } else if (state == 3) {
            rewardState = 1;
            btnState = 1;
        } else if (state == 4) {
            rewardState = 2;
            btnState = 0;
        } else if (state == 5) {
            rewardState = 2;
            btnState = 1;
        } else if (state >= 6) {
            /*
            最后一段进度
             */
            rewardState = 3;
            btnState = 2;
        }

        if (mListener != null) {
            mListener.onResult(rewardState, btnState);
        }
    }

    /**
     * Reads and writes under today's key, so the first call of a new day stores 1.
     */
    public void addCount() {
        int curCount = getCount();
        int nextCount = curCount + 1;
        PrefEssentialUtil.setKey(getKey(), nextCount);
    }

    public int getNextCount() {
        int curCount = getCount();
        return curCount + 1;
    }

    /**
     * True when the current count is 1, 3 or 5, which are the counts where query reports btnState
     * 1. For example, a count of 3 gives a next count of 4, so it returns true. From 6 on it
     * always returns false.
     */
    public boolean canNextReward() {
        int curCount = getCount();
        int nextCount = curCount + 1;
        if (nextCount == 2 || nextCount == 4 || nextCount == 6) {
            return true;
        }
        return false;
    }

    private int getCount() {
        int count = PrefEssentialUtil.getKeyInt(getKey(), 0);
        return count;
    }


    /**
     * Uses the server time formatted as yyyy-MM-dd in the default time zone, so a new day gives a
     * new key and the count starts again from 0.
     */
    private String getKey() {
        Calendar cal = Calendar.getInstance();
        long timeInMillis = NewTimeLimitManager.getInst().getServerTime();
        cal.setTimeInMillis(timeInMillis);
        Date date = cal.getTime();
        SimpleDateFormat df = new SimpleDateFormat(DATE_FORMAT);
        String start = df.format(date);
        return KEY_WATCH_AD_COUNT_PRE + start;
    }


    //数据返回的回调
    public interface TaskWatchAdDataCalback {
        void onResult(int rewardState, int btnState);

        void onFailed(String err);
    }
}
