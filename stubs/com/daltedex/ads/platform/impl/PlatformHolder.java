// Stand-in for PlatformHolder of the maker's ad SDK: the registry of ad platforms, empty here.
package com.daltedex.ads.platform.impl;

import com.daltedex.ads.platform.Platform;

public class PlatformHolder {

    /**
     * No platform SDK is built in, so there is none for any id.
     */
    public static Platform getPlatform(int id) {
        return null;
    }
}
