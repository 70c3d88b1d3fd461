// Stand-in for ControlServerHttpHelper of the maker's ad library. The ad control server is answered on
// the device: one placeholder placement for every tu, with no HTTP call.
package com.daltedex.dialer.commercial.adbase.net;

import com.daltedex.dialer.commercial.model.ControlServerData;

import java.util.ArrayList;

import rx.Observable;

public class ControlServerHttpHelper {
    /**
     * The stand-in's own platform id; it is none of the real platforms'.
     */
    private static final int PLACEHOLDER_PLATFORM = 1;
    private static final String PLACEHOLDER_PLACEMENT = "placeholder";

    public static Observable<ControlServerData> getControlServerData(int tu) {
        ControlServerData.DataId dataId = new ControlServerData.DataId();
        dataId.adPlatformId = PLACEHOLDER_PLATFORM;
        dataId.style = "";
        dataId.placementId = PLACEHOLDER_PLACEMENT;
        dataId.liids = "";
        ControlServerData data = new ControlServerData();
        data.tu = tu;
        data.dataId = new ArrayList<>();
        data.dataId.add(dataId);
        return Observable.just(data);
    }
}
