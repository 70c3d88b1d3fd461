package com.daltedex.module_pixelpaint.track.listener;

import android.view.View;

/**
 * A city of the track was chosen (by scrolling or tapping it), or its status button was tapped.
 */
public interface OnCityClickListener {
    void onCitySelected(View view, int position);

    void onCityStatusClick(View view, int position);
}
