// Stand-in for NagaAdReqEntity of the maker's ad SDK: one platform's ad request, passed on as JSON text.
package com.daltedex.ads.platform.impl.naga;

import com.google.gson.Gson;

public class NagaAdReqEntity {
    private final String placementId;
    private final String liids;
    private final int tu;
    private final String extra;

    public NagaAdReqEntity(String placementId, String liids, int tu, String extra) {
        this.placementId = placementId;
        this.liids = liids;
        this.tu = tu;
        this.extra = extra;
    }

    public String toJsonString() {
        return new Gson().toJson(this);
    }
}
