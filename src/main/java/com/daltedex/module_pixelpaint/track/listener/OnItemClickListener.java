package com.daltedex.module_pixelpaint.track.listener;

import android.view.View;

/**
 * Taps on an item of the city gallery: the item itself, or its status button.
 */
public interface OnItemClickListener {
    void onItemClick(int position);

    void onCityStatusClick(View view, int position);
}
