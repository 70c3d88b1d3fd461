// Stand-in for GdtPlatform of the maker's ad SDK: one ad platform's type. PlatformHolder never holds one.
package com.daltedex.ads.platform.impl.gdt;

import com.daltedex.ads.platform.Platform;

public class GdtPlatform extends Platform {

    public void onDestroy() {
    }
}
