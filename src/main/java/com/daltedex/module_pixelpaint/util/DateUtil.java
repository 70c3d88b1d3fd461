package com.daltedex.module_pixelpaint.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateUtil {
    private static final String DAY_PATTERN = "yyyy-MM-dd";

    /**
     * Today's local date, e.g. "2024-05-01"; used as part of per-day preference keys.
     */
    public static String today() {
        return formatDate(new Date());
    }

    public static String formatDate(Date date) {
        return new SimpleDateFormat(DAY_PATTERN, Locale.US).format(date);
    }

    /**
     * Formats a duration in milliseconds, e.g. 83000 with "mm:ss" gives "01:23". UTC is used so
     * the time zone adds no offset to the duration.
     */
    public static String formatDate(long ms, String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(ms));
    }
}
