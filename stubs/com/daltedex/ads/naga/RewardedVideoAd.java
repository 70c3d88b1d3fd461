// Stand-in for RewardedVideoAd of the maker's ad SDK: one platform's reward video type. No ad is of it here.
package com.daltedex.ads.naga;

public class RewardedVideoAd {
}
