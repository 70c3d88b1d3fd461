package com.daltedex.module_pixelpaint.view.lottery;

import android.view.View;

/**
 * Start and stop callbacks of the lottery wheel. onPanelStateStart gets the tapped centre button;
 * the listener decides whether a spin starts.
 */
public interface LotteryPanelStateListener {
    void onPanelStateStart(View view);

    void onPanelStateStop();
}
