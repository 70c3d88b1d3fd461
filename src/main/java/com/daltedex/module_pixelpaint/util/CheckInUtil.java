package com.daltedex.module_pixelpaint.util;

import android.text.TextUtils;

import com.daltedex.android.http.callback.SimpleCallBack;
import com.daltedex.android.http.exception.CooHttpException;
import com.daltedex.dialer.base.pref.PrefUtil;
import com.daltedex.module_pixelpaint.bean.CheckInInfo;
import com.daltedex.module_pixelpaint.common.Constants;
import com.daltedex.module_pixelpaint.framework.thread.Callback;
import com.daltedex.module_pixelpaint.net.ApiSevice;
import com.google.gson.Gson;

import java.util.List;

/**
 * Daily check-in. The record holds the checked days of the current seven-day cycle ("yyyy-MM-dd")
 * and is kept in the preference Constants.CHECKIN_INFO; the sign dialog and the lottery page's
 * check-in strip (LotteryCheckInUtil) share it.
 */
public class CheckInUtil {
    private static final int CYCLE_DAYS = 7;

    /**
     * Today's date on this device.
     */
    public static String getTodayDateLocal() {
        return DateUtil.today();
    }

    /**
     * Null until the first check-in, and again after clearCheckInfo.
     */
    public static CheckInInfo getCheckInInfo() {
        String json = PrefUtil.getKeyString(Constants.CHECKIN_INFO, "");
        return TextUtils.isEmpty(json) ? null : new Gson().fromJson(json, CheckInInfo.class);
    }

    public static void clearCheckInfo() {
        PrefUtil.setKey(Constants.CHECKIN_INFO, "");
    }

    /**
     * Answers on the main thread, after this call returns, whether today is checked in.
     */
    public static void hasCheckedInDate(Callback<Boolean> callback) {
        getToday(date -> callback.call(hasCheckedIn(date)));
    }

    /**
     * Checks today in. Answers on the main thread, after this call returns: true when today was
     * added, false when it was checked in already.
     */
    public static void checkInForDialog(Callback<Boolean> callback) {
        getToday(date -> callback.call(checkIn(date)));
    }

    static boolean hasCheckedIn(String date) {
        CheckInInfo info = getCheckInInfo();
        if (info == null) {
            return false;
        }
        for (CheckInInfo.DailyCheckInInfo day : info.getcheckin_info()) {
            if (TextUtils.equals(day.date, date)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Adds the date to the record; a full cycle of seven days starts a new one. False when the
     * date is there already.
     */
    static boolean checkIn(String date) {
        if (hasCheckedIn(date)) {
            return false;
        }
        CheckInInfo info = getCheckInInfo();
        if (info == null) {
            info = new CheckInInfo();
        }
        List<CheckInInfo.DailyCheckInInfo> days = info.getcheckin_info();
        if (days.size() >= CYCLE_DAYS) {
            days.clear();
        }
        days.add(new CheckInInfo.DailyCheckInInfo(date));
        PrefUtil.setKey(Constants.CHECKIN_INFO, new Gson().toJson(info));
        return true;
    }

    /**
     * Today's date as the server sees it ("visit_time", "yyyy-MM-dd HH:mm:ss"), on the main
     * thread; null when the server does not answer.
     */
    static void getServerDate(Callback<String> callback) {
        ApiSevice.getInstance().getCheckInDateFromServer(new SimpleCallBack<String>() {
            @Override
            public void onSuccess(String visitTime) {
                callback.call(visitTime == null || visitTime.length() < 10 ? null : visitTime.substring(0, 10));
            }

            @Override
            public void onError(CooHttpException e) {
                callback.call(null);
            }
        });
    }

    /**
     * The server's date, or this device's when the server does not answer.
     */
    private static void getToday(Callback<String> callback) {
        getServerDate(date -> callback.call(date != null ? date : getTodayDateLocal()));
    }
}
