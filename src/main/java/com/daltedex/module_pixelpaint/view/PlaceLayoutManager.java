package com.daltedex.module_pixelpaint.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * Vertical list layout for the cards of a city. Each call gives a new manager, since a layout
 * manager serves one RecyclerView only.
 */
public class PlaceLayoutManager extends LinearLayoutManager {

    private PlaceLayoutManager(Context context) {
        super(context, VERTICAL, false);
    }

    public static PlaceLayoutManager getInstance(Context context) {
        return new PlaceLayoutManager(context);
    }
}
