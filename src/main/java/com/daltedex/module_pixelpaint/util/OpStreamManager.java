package com.daltedex.module_pixelpaint.util;

import android.content.Context;

/**
 * Operation stream of one picture. FancyActivity creates it for the picture it shows and calls
 * nothing on it, so it holds nothing.
 */
public class OpStreamManager {

    public OpStreamManager(Context context, String realId) {
    }
}
