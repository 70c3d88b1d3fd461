// Stand-in for IRwardAdListener of the maker's ad library: the events of a reward video.
package com.daltedex.dialer.commercial.strategy.interfaces;

public interface IRwardAdListener {

    void onAdShow();

    void onAdVideoBarClick();

    void onAdClose();

    void onVideoComplete();

    void onVideoError();

    void onSkippedVideo();
}
