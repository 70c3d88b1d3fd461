/*
 * Writes one info line to TLog for each ad waterfall event, tagged alike and keyed by the tu
 * number, so that the steps for one tu can be followed in order in the log.
 */
package com.daltedex.module_pixelpaint.util;

import com.daltedex.ads.platform.AD;
import com.daltedex.base.tplog.TLog;

import java.util.List;

/**
 * Records the steps of an ad waterfall (fetch, render, show) per tu to the log.
 */
public class WaterfallUtil {
    private static final String TAG = "WaterfallUtil";

    public static void recordFetchAD(int tu) {
        TLog.i(TAG, "fetch tu=%d", tu);
    }

    public static void recordRenderAD(int tu, List<AD> ads, boolean preCache) {
        // A null ad list is logged as count 0, so the call does not fail.
        TLog.i(TAG, "render tu=%d count=%d preCache=%s", tu, ads == null ? 0 : ads.size(), preCache);
    }

    public static void recordNoAdFinish(int tu) {
        TLog.i(TAG, "no ad tu=%d", tu);
    }

    public static void recordClickShowAD(int tu, List<AD> ads, int type) {
        // cached is the size of the list passed in, and type is logged as given.
        TLog.i(TAG, "click show tu=%d cached=%d type=%d", tu, ads == null ? 0 : ads.size(), type);
    }

    public static void recordContextNull(int tu) {
        TLog.i(TAG, "context null tu=%d", tu);
    }

    public static void recordNetError(int tu) {
        TLog.i(TAG, "net error tu=%d", tu);
    }

    public static void recordAdFullFinish(int tu) {
        TLog.i(TAG, "full finish tu=%d", tu);
    }

    public static void recordStartShowAD(int tu, AD ad) {
        // A null ad logs the title as null, so the call does not fail.
        TLog.i(TAG, "start show tu=%d title=%s", tu, ad == null ? null : ad.getTitle());
    }
}
