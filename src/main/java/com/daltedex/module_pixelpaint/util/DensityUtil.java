/*
 * Converts dp to px through DimentionUtil.dp2px, rounded to the nearest pixel.
 */
package com.daltedex.module_pixelpaint.util;

public class DensityUtil {

    public static int dp2px(float dp) {
        return DimentionUtil.dp2px(dp);
    }
}
