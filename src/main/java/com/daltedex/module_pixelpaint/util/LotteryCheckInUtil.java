package com.daltedex.module_pixelpaint.util;

import com.daltedex.module_pixelpaint.bean.CheckInInfo;
import com.daltedex.module_pixelpaint.framework.thread.Callback;

/**
 * Check-in strip of the lottery page. It works on the server's date and on the record it shares
 * with CheckInUtil.
 */
public class LotteryCheckInUtil {

    /**
     * The server's date from the last successful getCheckInDate.
     */
    private static String sServerDate;

    public interface IOnCheckInSuccess {
        void onSuccess();

        void addReward(int count);
    }

    /**
     * Fetches the server's date. Answers true once it is known, false when the server does not
     * answer (the strip is then hidden).
     */
    public static void getCheckInDate(Callback<Boolean> callback) {
        CheckInUtil.getServerDate(date -> {
            if (date != null) {
                sServerDate = date;
            }
            callback.call(date != null);
        });
    }

    /**
     * The server's date; this device's date before getCheckInDate has succeeded.
     */
    public static String getTodayDateString() {
        return sServerDate != null ? sServerDate : CheckInUtil.getTodayDateLocal();
    }

    /**
     * Checks in the server's date at once: true when it was added, false when it was checked in
     * already.
     */
    public static void checkIn(Callback<Boolean> callback) {
        callback.call(CheckInUtil.checkIn(getTodayDateString()));
    }

    public static CheckInInfo getCheckInInfo() {
        return CheckInUtil.getCheckInInfo();
    }

    public static boolean hasCheckedIn(String date) {
        return CheckInUtil.hasCheckedIn(date);
    }

    public static void clearCheckInfo() {
        CheckInUtil.clearCheckInfo();
    }
}
