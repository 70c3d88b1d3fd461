// Stand-in for SSPStat of the maker's ad library: ad request statistics, written to the log.
package com.daltedex.dialer.commercial.adbase.sspstat;

import com.daltedex.base.tplog.TLog;

import java.util.UUID;

/**
 * Logs each step of an ad request: the request, the fill, the show and the click. Ids tie the
 * steps of one request together.
 */
public class SSPStat {
    private static final String TAG = "SSPStat";
    private static final SSPStat sInstance = new SSPStat();

    public static SSPStat getInst() {
        return sInstance;
    }

    /**
     * Starts the statistics of one slot request and returns its id.
     */
    public String initS(int tu) {
        String uniqueId = UUID.randomUUID().toString();
        TLog.i(TAG, "initS tu=%d id=%s", tu, uniqueId);
        return uniqueId;
    }

    public void request(String uniqueId, int tu, int count) {
        TLog.i(TAG, "request id=%s tu=%d count=%d", uniqueId, tu, count);
    }

    /**
     * Logs the request of one placement and returns its request id.
     */
    public String request(int platform, int tu, int type, String placementId) {
        String requestId = UUID.randomUUID().toString();
        TLog.i(TAG, "request platform=%d tu=%d type=%d placement=%s id=%s", platform, tu, type, placementId, requestId);
        return requestId;
    }

    public void filled(String placementId, int platform, int tu, int count, String requestId) {
        TLog.i(TAG, "filled placement=%s platform=%d tu=%d count=%d id=%s", placementId, platform, tu, count, requestId);
    }

    /**
     * Logs a shown ad; the six detail texts are logged as given.
     */
    public void ed(String placementId, int platform, int tu, int type, int position, String detail1, String detail2,
                   String detail3, String detail4, String detail5, String detail6, String requestId) {
        TLog.i(TAG, "ed placement=%s platform=%d tu=%d type=%d position=%d details=[%s,%s,%s,%s,%s,%s] id=%s", placementId,
                platform, tu, type, position, detail1, detail2, detail3, detail4, detail5, detail6, requestId);
    }

    /**
     * The same, with the shown ad object.
     */
    public void ed(String placementId, Object ad, int platform, int tu, int type, int position, String detail1,
                   String detail2, String detail3, String detail4, String detail5, String detail6, String requestId) {
        TLog.i(TAG, "ed ad=%s", ad);
        ed(placementId, platform, tu, type, position, detail1, detail2, detail3, detail4, detail5, detail6, requestId);
    }

    public void click(String placementId, int platform, int tu, int type, String requestId) {
        TLog.i(TAG, "click placement=%s platform=%d tu=%d type=%d id=%s", placementId, platform, tu, type, requestId);
    }
}
