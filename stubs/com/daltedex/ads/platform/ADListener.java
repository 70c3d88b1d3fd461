// Stand-in for ADListener of the maker's ad SDK: the events of a splash, banner or interstitial ad.
package com.daltedex.ads.platform;

public interface ADListener {

    void onADReady();

    void onADPresent();

    void onADClicked();

    void onADDismissed();

    void onADError(String error);

    void onADTimeOver();
}
