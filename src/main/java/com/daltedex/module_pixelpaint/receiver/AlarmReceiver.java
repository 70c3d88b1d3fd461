/*
 * Handles the timed reminder broadcast and, inside fixed daily windows, may post a notification
 * that opens the lottery screen. onReceive checks that the lottery can be shown, reduces the
 * current time to hours and minutes, and picks an id from 0 to 3 by the window it falls in. It
 * passes today's opened-app and lottery flags from preferences as 0 or 1. getNotificationInfo
 * skips users who did both; otherwise it asks the server for push text. On a complete reply it
 * posts a custom-view notification unless two were already shown today, then raises the daily
 * counter, and request, response and display are each recorded as stats.
 */
package com.daltedex.module_pixelpaint.receiver;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.daltedex.android.http.callback.SimpleCallBack;
import com.daltedex.android.http.exception.CooHttpException;
import com.daltedex.base.tplog.TLog;
import com.daltedex.dialer.base.baseutil.BaseUtil;
import com.daltedex.dialer.base.pref.PrefUtil;
import com.daltedex.smartdialer.usage.StatRecorder;
import com.daltedex.module_pixelpaint.PixelPaintExpEntry;
import com.daltedex.module_pixelpaint.R;
import com.daltedex.module_pixelpaint.activity.LotteryActivity;
import com.daltedex.module_pixelpaint.bean.NotificationInfo;
import com.daltedex.module_pixelpaint.common.StatConst;
import com.daltedex.module_pixelpaint.net.ApiSevice;
import com.daltedex.module_pixelpaint.util.DateUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class AlarmReceiver extends BroadcastReceiver {
    public static final String ALARM_PUSH_12 = "pixel.draw.coloring.number.unicorn.art.ALARM_PUSH_12";
    public static final String ALARM_PUSH_17 = "pixel.draw.coloring.number.unicorn.art.ALARM_PUSH_17";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || context == null) {
            return;
        }
        TLog.i(AlarmReceiver.class, "intent.action = [%s]", intent.getAction());
        if ("pixel.draw.coloring.number.unicorn.art.ACTION_2".equals(intent.getAction())) {
            if (PixelPaintExpEntry.canShowLottery()) {
                // Formatting then parsing with the same pattern drops the date, so now and every
                // bound are times on one base day and compare by time of day only.
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm", Locale.CHINA);
                try {
                    Date now = simpleDateFormat.parse(simpleDateFormat.format(new Date()));
                    Date date8 = simpleDateFormat.parse("8:00");
                    Date date10 = simpleDateFormat.parse("10:00");
                    // Bounds are strict, so at exactly 8:00 or 10:00 nothing is requested; the
                    // windows do not overlap, so one broadcast makes at most one request, e.g.
                    // 12:05 falls only in 11:30 to 13:30 and gives id 1.
                    if (now.after(date8) && now.before(date10)) {
                        // Flags are read under keys prefixed with today's date, so they start over
                        // each day; a missing key counts as false, which becomes 0.
                        getNotificationInfo(0, PrefUtil.getKeyBoolean(String.format("%s_OPEN_APP", DateUtil.today()), false) ? 1 : 0, PrefUtil.getKeyBoolean(String.format("%s_LOTTERY", DateUtil.today()), false) ? 1 : 0);
                    }
                    Date date1130 = simpleDateFormat.parse("11:30");
                    Date date1330 = simpleDateFormat.parse("13:30");
                    if (now.after(date1130) && now.before(date1330)) {
                        getNotificationInfo(1, PrefUtil.getKeyBoolean(String.format("%s_OPEN_APP", DateUtil.today()), false) ? 1 : 0, PrefUtil.getKeyBoolean(String.format("%s_LOTTERY", DateUtil.today()), false) ? 1 : 0);
                    }
                    Date date1630 = simpleDateFormat.parse("16:30");
                    Date date1830 = simpleDateFormat.parse("18:30");
                    if (now.after(date1630) && now.before(date1830)) {
                        getNotificationInfo(2, PrefUtil.getKeyBoolean(String.format("%s_OPEN_APP", DateUtil.today()), false) ? 1 : 0, PrefUtil.getKeyBoolean(String.format("%s_LOTTERY", DateUtil.today()), false) ? 1 : 0);
                    }
                    Date date2030 = simpleDateFormat.parse("20:30");
                    Date date2230 = simpleDateFormat.parse("22:30");
                    if (now.after(date2030) && now.before(date2230)) {
                        getNotificationInfo(3, PrefUtil.getKeyBoolean(String.format("%s_OPEN_APP", DateUtil.today()), false) ? 1 : 0, PrefUtil.getKeyBoolean(String.format("%s_LOTTERY", DateUtil.today()), false) ? 1 : 0);
                    }
                } catch (ParseException e) {
                    // A parse failure only prints the trace and no notification is tried for this
                    // broadcast.
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * notificationId is also the system notification id, so each window has one slot and a later
     * post with the same id replaces the earlier one.
     */
    private void getNotificationInfo(final int notificationId, int openedToday, int lotteryToday) {
        TLog.i(AlarmReceiver.class, "getNotificationInfo = [%s, %s, %s, %s]", notificationId, notificationId, openedToday, lotteryToday);
        // The request is skipped only when both flags are 1; either one alone still asks the
        // server.
        if (openedToday == 1 && lotteryToday == 1) {
            return;
        }
        StatRecorder.record(StatConst.MATRIX_PATH, "key_request_msg", 1);
        ApiSevice.getInstance().getPushText(openedToday, lotteryToday, "not_show", new SimpleCallBack<NotificationInfo>() {
            @Override
            public void onError(CooHttpException cooHttpException) {
                TLog.printStackTrace(cooHttpException);
            }

            @Override
            public void onSuccess(NotificationInfo notificationInfo) {
                TLog.i(AlarmReceiver.class, "info = [%s]", notificationInfo);
                StatRecorder.record(StatConst.MATRIX_PATH, "key_response_msg", 1);
                // Title, subtitle and button text must all be non-empty; otherwise the reply is
                // dropped silently after the response stat is recorded.
                if (notificationInfo != null && !TextUtils.isEmpty(notificationInfo.title) && !TextUtils.isEmpty(notificationInfo.sub_title) && !TextUtils.isEmpty(notificationInfo.button)) {
                    // Daily cap: the counter starts at 0 for each date, so posts happen at counts
                    // 0 and 1 and any later reply that day returns here.
                    int todayWakeup = PrefUtil.getKeyInt(String.format("%s_WAKE_COUNT", DateUtil.today()), 0);
                    TLog.i(AlarmReceiver.class, "todayWakeup = [%s]", todayWakeup);
                    if (todayWakeup >= 2) {
                        return;
                    }
                    RemoteViews remoteViews = new RemoteViews(BaseUtil.getAppContext().getPackageName(), R.layout.notifaction_wakeup);
                    remoteViews.setTextViewText(R.id.tv_title, notificationInfo.title);
                    remoteViews.setTextViewText(R.id.tv_sub_title, notificationInfo.sub_title);
                    // prize_count goes into a label that shows it against a fixed total of 10.
                    remoteViews.setTextViewText(R.id.tv_suipian_count, String.format("已有碎片 %s/10", notificationInfo.prize_count));
                    remoteViews.setTextViewText(R.id.tv_go, notificationInfo.button);
                    NotificationManager notifyManager = (NotificationManager) BaseUtil.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
                    // From API 26 a notification needs an existing channel; creating one again
                    // with the same id does not duplicate it.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        String channelName = BaseUtil.getAppContext().getResources().getString(R.string.app_name);
                        NotificationChannel notificationChannel = new NotificationChannel("pixel_draw_channel_02", channelName, NotificationManager.IMPORTANCE_DEFAULT);
                        notifyManager.createNotificationChannel(notificationChannel);
                    }
                    Intent lotteryintent = new Intent();
                    lotteryintent.putExtra("trigger_from", 1001);
                    lotteryintent.setClass(BaseUtil.getAppContext(), LotteryActivity.class);
                    // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent for all
                    // four ids and refreshes its extras with the current ones.
                    PendingIntent lotteryPendingIntent = PendingIntent.getActivity(BaseUtil.getAppContext(), 0, lotteryintent, PendingIntent.FLAG_UPDATE_CURRENT);
                    NotificationCompat.Builder opNotification = new NotificationCompat.Builder(BaseUtil.getAppContext(), "pixel_draw_channel_02").setSmallIcon(R.drawable.notification_white_small_icon).setCustomContentView(remoteViews).setContentIntent(lotteryPendingIntent);
                    // Auto-cancel removes the notification once it is tapped.
                    opNotification.setAutoCancel(true);
                    TLog.i(AlarmReceiver.class, "notificationId = [%s]", notificationId);
                    notifyManager.notify(notificationId, opNotification.build());
                    // The counter is raised only after notify, so dropped or failed replies do not
                    // use up the daily allowance.
                    PrefUtil.setKey(String.format("%s_WAKE_COUNT", DateUtil.today()), todayWakeup + 1);
                    StatRecorder.record(StatConst.MATRIX_PATH, "key_notification_show", 1);
                }
            }
        });
    }
}
