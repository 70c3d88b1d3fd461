package com.daltedex.module_pixelpaint.commercial.listener;

import android.view.View;

import java.util.List;

/**
 * Both callbacks receive the view and a raw List whose element type is not fixed here.
 */
public interface IVideoRewardCallback {

    void onVideoClosed(View view, List rewards);

    void onVideoFailed(View view, List rewards);

}
