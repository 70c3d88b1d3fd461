package com.daltedex.module_pixelpaint.util;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

import com.daltedex.dialer.base.pref.PrefUtil;
import com.daltedex.module_pixelpaint.common.Constants;
import com.daltedex.module_pixelpaint.receiver.AlarmReceiver;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * The daily lottery reminder: a daily event in the user's calendar when calendar access is
 * granted and a calendar exists, else the wake-up alarm that receiver.AlarmReceiver answers with
 * a notification.
 */
public class LotteryNotifyUtil {
    private static final String KEY_CALENDAR_EVENT_ADDED = "lottery_calendar_event_added";

    /**
     * Hour and minute of the daily alarms, one inside each of AlarmReceiver's four time windows.
     */
    private static final int[][] ALARM_TIMES = {{9, 0}, {12, 30}, {17, 30}, {21, 30}};

    public static boolean checkCalendarPermission(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CALENDAR) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_CALENDAR) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Sets the reminder up once: after a calendar event has been added, later calls do nothing.
     * The alarms replace their own earlier schedule, so calling again adds none.
     */
    public static void addCalendarEventOrNotify(Activity activity) {
        if (PrefUtil.getKeyBoolean(KEY_CALENDAR_EVENT_ADDED, false)) {
            return;
        }
        if (checkCalendarPermission(activity) && addCalendarEvent(activity)) {
            PrefUtil.setKey(KEY_CALENDAR_EVENT_ADDED, true);
        } else {
            scheduleAlarms(activity);
        }
        Toast.makeText(activity, "已开启每日抽奖提醒", Toast.LENGTH_SHORT).show();
    }

    /**
     * A daily event at 12:00 with an alert, in the first calendar of the device. False when the
     * device has no calendar.
     */
    private static boolean addCalendarEvent(Context context) {
        ContentResolver resolver = context.getContentResolver();
        long calendarId;
        try (Cursor cursor = resolver.query(CalendarContract.Calendars.CONTENT_URI,
                new String[]{CalendarContract.Calendars._ID}, null, null, null)) {
            if (cursor == null || !cursor.moveToFirst()) {
                return false;
            }
            calendarId = cursor.getLong(0);
        }
        ContentValues event = new ContentValues();
        event.put(CalendarContract.Events.CALENDAR_ID, calendarId);
        event.put(CalendarContract.Events.TITLE, "抽奖提醒");
        event.put(CalendarContract.Events.DESCRIPTION, "今天的抽奖机会已到账，快来抽奖吧");
        event.put(CalendarContract.Events.DTSTART, nextTime(12, 0));
        // A repeating event takes a duration instead of an end time.
        event.put(CalendarContract.Events.DURATION, "PT10M");
        event.put(CalendarContract.Events.RRULE, "FREQ=DAILY");
        event.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
        Uri eventUri = resolver.insert(CalendarContract.Events.CONTENT_URI, event);
        if (eventUri == null) {
            return false;
        }
        ContentValues reminder = new ContentValues();
        reminder.put(CalendarContract.Reminders.EVENT_ID, ContentUris.parseId(eventUri));
        reminder.put(CalendarContract.Reminders.MINUTES, 0);
        reminder.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);
        resolver.insert(CalendarContract.Reminders.CONTENT_URI, reminder);
        return true;
    }

    /**
     * One daily broadcast of Constants.ALARM_PUSH_ACTION_2 per time in ALARM_TIMES. Each time has
     * its own request code, so scheduling again replaces that alarm.
     */
    private static void scheduleAlarms(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        for (int i = 0; i < ALARM_TIMES.length; i++) {
            Intent intent = new Intent(Constants.ALARM_PUSH_ACTION_2).setClass(context, AlarmReceiver.class);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, i, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, nextTime(ALARM_TIMES[i][0], ALARM_TIMES[i][1]),
                    AlarmManager.INTERVAL_DAY, pendingIntent);
        }
    }

    /**
     * The next moment, today or tomorrow, at hour:minute local time, in epoch ms.
     */
    private static long nextTime(int hour, int minute) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        if (calendar.getTimeInMillis() <= System.currentTimeMillis()) {
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }
        return calendar.getTimeInMillis();
    }
}
