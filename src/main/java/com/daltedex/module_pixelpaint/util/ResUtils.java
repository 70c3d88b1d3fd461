/*
 * The two getString overloads split by their first argument: a format text is filled in directly,
 * while a resource id is looked up through the application context that BaseUtil holds.
 */
package com.daltedex.module_pixelpaint.util;

import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.support.v4.content.ContextCompat;

import com.daltedex.dialer.base.baseutil.BaseUtil;

/**
 * Strings and drawables from the app context.
 */
public class ResUtils {

    /**
     * Only String.format with the default locale; no resource is read, so this needs no context.
     */
    public static String getString(String format, Object... args) {
        return String.format(format, args);
    }

    public static String getString(@StringRes int resId, Object... args) {
        return BaseUtil.getAppContext().getString(resId, args);
    }

    public static Drawable getDrawable(@DrawableRes int resId) {
        return ContextCompat.getDrawable(BaseUtil.getAppContext(), resId);
    }
}
