package com.daltedex.smartdialer.utils;

import com.daltedex.base.tplog.TLog;

/**
 * The ad-duration limits come from the ad service, which the ad stand-in replaces: nothing to fetch.
 */
public class AdLimitUtil {
    public static void fetchAdDuration() {
        TLog.i("AdLimitUtil", "fetchAdDuration: no ad service");
    }
}
