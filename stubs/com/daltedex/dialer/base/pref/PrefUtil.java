// Stand-in for PrefUtil of the maker's base library: the app's key-value store on SharedPreferences.
package com.daltedex.dialer.base.pref;

import android.content.Context;
import android.content.SharedPreferences;

import com.daltedex.dialer.base.baseutil.BaseUtil;

/**
 * The app's general preferences, one SharedPreferences file.
 */
public class PrefUtil {
    private static final String PREF_NAME = "dialer_pref";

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
