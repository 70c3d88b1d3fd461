// Stand-in for SPUtil of the maker's ad library: a small key-value store of its own on SharedPreferences.
package com.daltedex.dialer.commercial.adbase.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SPUtil {
    private static final String PREF_NAME = "commercial_sp";

    private static SharedPreferences getPref(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static int getInt(Context context, String key, int defaultValue) {
        return getPref(context).getInt(key, defaultValue);
    }

    public static void putInt(Context context, String key, int value) {
        getPref(context).edit().putInt(key, value).apply();
    }

    /**
     * "" when the key is absent.
     */
    public static String getString(Context context, String key) {
        return getPref(context).getString(key, "");
    }

    public static void putString(Context context, String key, String value) {
        getPref(context).edit().putString(key, value).apply();
    }
}
