// Stand-in for IAdView of the maker's ad library: where a presenter hands the ads it fetched.
package com.daltedex.dialer.commercial.strategy.interfaces;

import com.daltedex.ads.platform.AD;

import java.util.List;

public interface IAdView {

    void renderAd(List<AD> adList);
}
