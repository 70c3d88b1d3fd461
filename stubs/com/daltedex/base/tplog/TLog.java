// Stand-in for TLog of the maker's logging library: writes to android.util.Log.
package com.daltedex.base.tplog;

import android.util.Log;

/**
 * Logs to android.util.Log. A message is run through String.format only when arguments are
 * given, so a message that holds a '%' (a file path, say) is logged as it is.
 */
public class TLog {

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void i(String tag, String format, Object... args) {
        Log.i(tag, format(format, args));
    }

    /**
     * A class tag logs as the class's simple name.
     */
    public static void i(Class<?> tag, String format, Object... args) {
        Log.i(tag.getSimpleName(), format(format, args));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void e(String tag, String format, Object... args) {
        Log.e(tag, format(format, args));
    }

    public static void w(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void printStackTrace(Throwable throwable) {
        Log.e("TLog", Log.getStackTraceString(throwable));
    }

    private static String format(String format, Object... args) {
        if (args == null || args.length == 0) {
            return String.valueOf(format);
        }
        return String.format(format, args);
    }
}
