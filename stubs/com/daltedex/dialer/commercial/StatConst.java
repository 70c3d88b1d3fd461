// Stand-in for the ad statistics (StatConst) of the maker's ad library: written to the log.
package com.daltedex.dialer.commercial;

import com.daltedex.base.tplog.TLog;

public class StatConst {
    private static final String TAG = "AdStat";

    public static void recordQuestCS(int tu, String uniqueId) {
        TLog.i(TAG, "quest control server tu=%d id=%s", tu, uniqueId);
    }

    public static void recordRequestPlacementId(int tu, String placementId, String requestId, String uniqueId) {
        TLog.i(TAG, "request placement tu=%d placement=%s request=%s id=%s", tu, placementId, requestId, uniqueId);
    }
}
