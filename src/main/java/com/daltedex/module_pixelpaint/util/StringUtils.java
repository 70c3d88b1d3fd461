package com.daltedex.module_pixelpaint.util;

import android.text.TextUtils;

public class StringUtils {

    /**
     * Also true for the text "null", which some server fields carry for a missing value.
     */
    public static boolean isEmptyOrNullStr(String str) {
        return TextUtils.isEmpty(str) || "null".equals(str);
    }

    public static boolean isEmpty(String str) {
        return TextUtils.isEmpty(str);
    }
}
