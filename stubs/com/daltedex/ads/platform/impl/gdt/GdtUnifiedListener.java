// Stand-in for GdtUnifiedListener of the maker's ad SDK: the events of a native ad shown in the app's view.
package com.daltedex.ads.platform.impl.gdt;

public interface GdtUnifiedListener {

    void onAdExposed();

    void onAdClicked();
}
