package com.daltedex.module_pixelpaint.util;

import android.content.res.Resources;
import android.util.DisplayMetrics;

import com.daltedex.dialer.base.baseutil.BaseUtil;

/**
 * Screen measures from the app context, in px.
 */
public class ScreenSizeUtil {

    public static DisplayMetrics getScreenSize() {
        return BaseUtil.getAppContext().getResources().getDisplayMetrics();
    }

    public static int getStatusBarHeight() {
        return getSystemDimen("status_bar_height");
    }

    public static int getNavBarHeight() {
        return getSystemDimen("navigation_bar_height");
    }

    /**
     * A dimension of the system's own resources; 0 when the system has none of that name.
     */
    private static int getSystemDimen(String name) {
        Resources resources = BaseUtil.getAppContext().getResources();
        int id = resources.getIdentifier(name, "dimen", "android");
        return id == 0 ? 0 : resources.getDimensionPixelSize(id);
    }
}
