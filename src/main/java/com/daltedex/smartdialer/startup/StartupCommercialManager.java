/*
 * Launches a full-screen startup commercial screen when the ad gate is open, and turns
 * control-server placement data into CsDataItem entries. The two paths share no state. show passes
 * the caller's source to StartupCommercialActivity as the EXTRA_TU extra.
 */
package com.daltedex.smartdialer.startup;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.daltedex.ads.platform.impl.naga.NagaAdReqEntity;
import com.daltedex.base.tplog.TLog;
import com.daltedex.dialer.commercial.model.ControlServerData;
import com.daltedex.module_pixelpaint.commercial.CsDataItem;
import com.daltedex.smartdialer.utils.AdGateUtil;

import java.util.ArrayList;
import java.util.List;

public class StartupCommercialManager {

    private static final String TAG = "StartupCommercialManager";

    private static final String KEY_TIME = "ads_exposed_time_";

    /**
     * Returns at once when AdGateUtil reports ads closed. Otherwise the activity is started on
     * every call, with no check for a screen that is already showing.
     */
    public static void decideShowCommercialAdAndCacheInfo(Context context, int source) {
        if (!AdGateUtil.isAdOpen()) {
            return;
        }

        show(context, source);
    }

    private static void show(Context context, int source) {
        try {
            Bundle bundle = new Bundle();
            bundle.putInt(StartupCommercialActivity.EXTRA_TU, source);
            Intent intent = new Intent(context, StartupCommercialActivity.class);
            intent.putExtras(bundle);
            // The context may not be an Activity, and Android refuses to start an activity from a
            // non-Activity context unless this flag is set.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            TLog.i(TAG, "show StartupCommercialActivity");
        } catch (Exception e) {
        }
    }

    /**
     * Returns null only for null input, and an empty list when dataId is null. Null entries are
     * skipped, and each other entry adds exactly one item in input order, always with 0 as the
     * last argument.
     */
    public static List<CsDataItem> map(ControlServerData csData) {
        if (csData == null) {
            return null;
        }
        List<CsDataItem> data = new ArrayList<>();
        if (csData.dataId != null) {
            for (ControlServerData.DataId dataId : csData.dataId) {
                if (dataId != null) {
                    // Naga platform placements are passed on as a JSON request entity
                    if (dataId.adPlatformId == 118) {
                        // Uses the top-level tu from csData, not a per-entry value, together with
                        // the entry's placementId and liids.
                        NagaAdReqEntity naga = new NagaAdReqEntity(dataId.placementId, dataId.liids, csData.tu, "");
                        data.add(new CsDataItem(dataId.adPlatformId, dataId.style, naga.toJsonString(), 0));
                    } else {
                        data.add(new CsDataItem(dataId.adPlatformId, dataId.style, dataId.placementId, 0));
                    }
                }
            }
        }

        return data;
    }
}
