/*
 * Tracks a per-day count of watched videos in preferences, using the same key scheme as
 * TaskWatchAdPresenter, so both read and write the same daily counter. addCount and getNextCount
 * work on that count. The listener is only stored.
 */
package com.daltedex.module_pixelpaint.benefit;

import com.daltedex.dialer.base.pref.PrefEssentialUtil;
import com.daltedex.module_pixelpaint.benefit.newtimelimit.NewTimeLimitManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TaskWatchAdPresenter3 {

    private static final String KEY_WATCH_AD_COUNT_PRE = "key_benefit_task_watch_ad_count_";
    private static final String DATE_FORMAT = "yyyy-MM-dd";


    //通知ui层的状态
    private TaskWatchAdDataCalback mListener;

    public TaskWatchAdPresenter3(TaskWatchAdDataCalback listener) {
        mListener = listener;
    }

    public void addCount() {
        int curCount = getCount();
        int nextCount = curCount + 1;
        PrefEssentialUtil.setKey(getKey(), nextCount);
    }

    public int getNextCount() {
        return getCount() + 1;
    }

    public boolean canNextReward() {
        // Ignores the count, so every closed video in TaskFragment3 leads to a prize request.
        return true;
    }

    private int getCount() {
        int count = PrefEssentialUtil.getKeyInt(getKey(), 0);
        return count;
    }


    /**
     * Same prefix and date format as TaskWatchAdPresenter, keyed on the server date in the default
     * time zone, so the count restarts each day.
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
