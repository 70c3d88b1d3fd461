package com.daltedex.module_pixelpaint.commercial;

import android.content.Context;

import com.daltedex.module_pixelpaint.commercial.listener.IVideoRewardCallback;

/**
 * Full-screen video ads for one tu. The callers build it and set its callback; none of them
 * shows a video through it.
 */
public class FullScreenVideoAdHelper {
    private IVideoRewardCallback mCallback;

    public FullScreenVideoAdHelper(Context context, int tu) {
    }

    public void setCallback(IVideoRewardCallback callback) {
        this.mCallback = callback;
    }

    public void onDestroy() {
        mCallback = null;
    }
}
