// Stand-in for PrefEssentialUtil of the maker's base library: the essential key-value store (consent, cookie,
// sign-in and activation times), a SharedPreferences file of its own, apart from PrefUtil's.
package com.daltedex.dialer.base.pref;

import android.content.Context;
import android.content.SharedPreferences;

import com.daltedex.dialer.base.baseutil.BaseUtil;

/**
 * The essential preferences, kept in a file apart from PrefUtil's.
 */
public class PrefEssentialUtil {
    private static final String PREF_NAME = "dialer_essential_pref";

    private static SharedPreferences getPref() {
        return BaseUtil.getAppContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static boolean getKeyBoolean(String key, boolean defaultValue) {
        return getPref().getBoolean(key, defaultValue);
    }

    public static int getKeyInt(String key, int defaultValue) {
        return getPref().getInt(key, defaultValue);
    }

    public static long getKeyLong(String key, long defaultValue) {
        return getPref().getLong(key, defaultValue);
    }

    public static String getKeyString(String key, String defaultValue) {
        return getPref().getString(key, defaultValue);
    }

    public static void setKey(String key, boolean value) {
        getPref().edit().putBoolean(key, value).apply();
    }

    public static void setKey(String key, int value) {
        getPref().edit().putInt(key, value).apply();
    }

    public static void setKey(String key, long value) {
        getPref().edit().putLong(key, value).apply();
    }

    public static void setKey(String key, String value) {
        getPref().edit().putString(key, value).apply();
    }
}
