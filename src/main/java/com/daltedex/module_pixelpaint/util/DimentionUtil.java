package com.daltedex.module_pixelpaint.util;

import android.content.Context;
import android.support.annotation.DimenRes;

import com.daltedex.dialer.base.baseutil.BaseUtil;

/**
 * Sizes in pixels. dp2px and getDimen read the app context's resources, so they also work in
 * static initialisers once the Application has set that context.
 */
public class DimentionUtil {

    /**
     * Rounded to the nearest pixel, e.g. 10dp at density 3 gives 30.
     */
    public static int dp2px(float dp) {
        return (int) (dp * BaseUtil.getAppContext().getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int getDimen(@DimenRes int dimenRes) {
        return BaseUtil.getAppContext().getResources().getDimensionPixelSize(dimenRes);
    }
}
