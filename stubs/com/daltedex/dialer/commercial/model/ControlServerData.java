// Stand-in for ControlServerData of the maker's ad library: the ad control server's answer for one tu
// (ad slot), a list of platform placements to try in order.
package com.daltedex.dialer.commercial.model;

import java.util.List;

public class ControlServerData {
    public int tu;
    public List<DataId> dataId;

    public static class DataId {
        public int adPlatformId;
        public String style;
        public String placementId;
        public String liids;

        @Override
        public String toString() {
            return "DataId{adPlatformId=" + adPlatformId + ", style=" + style + ", placementId=" + placementId
                    + ", liids=" + liids + "}";
        }
    }

    @Override
    public String toString() {
        return "ControlServerData{tu=" + tu + ", dataId=" + dataId + "}";
    }
}
