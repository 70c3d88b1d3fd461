package com.daltedex.module_pixelpaint.util;

/**
 * Null-safe conversions: null gives false or "".
 */
public class ValueOf {

    /**
     * A Boolean as it is, any other object by its text ("true", ignoring case).
     */
    public static boolean toBoolean(Object value) {
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        return value != null && Boolean.parseBoolean(value.toString());
    }

    /**
     * Drops the fraction, e.g. 15.9 gives 15.
     */
    public static int toInt(double value) {
        return (int) value;
    }

    public static String toString(Object value) {
        return value == null ? "" : String.valueOf(value);
    }
}
