// Stand-in for Platform of the maker's ad SDK: an ad platform. The stand-in has none.
package com.daltedex.ads.platform;

public abstract class Platform {
}
