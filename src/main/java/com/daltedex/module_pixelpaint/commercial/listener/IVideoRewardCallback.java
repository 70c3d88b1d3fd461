package com.daltedex.module_pixelpaint.commercial.listener;

import android.view.View;

import java.util.List;

/**
 * Both callbacks receive the view and the payload list the video was started with.
 */
public interface IVideoRewardCallback {

    void onVideoClosed(View view, List<String> rewards);

    void onVideoFailed(View view, List<String> rewards);

}
