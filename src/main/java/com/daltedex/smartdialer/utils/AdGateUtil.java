/*
 * Ads are on unless the ad_open setting holds something other than "true".
 */
package com.daltedex.smartdialer.utils;

import com.daltedex.smartdialer.Controller;

public class AdGateUtil {
    public static boolean isAdOpen() {
        return Boolean.parseBoolean(Controller.getInst().getValue(Controller.KEY_AD_OPEN, "true"));
    }
}
