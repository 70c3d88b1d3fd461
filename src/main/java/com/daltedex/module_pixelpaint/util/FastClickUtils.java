package com.daltedex.module_pixelpaint.util;

import com.daltedex.module_pixelpaint.benefit.util.ClickUtils;

public class FastClickUtils {
    private static final FastClickUtils INSTANCE = new FastClickUtils();

    public static FastClickUtils getInstance() {
        return INSTANCE;
    }

    /**
     * True for a click that follows the last accepted one within ClickUtils' window (300 ms).
     */
    public boolean isFastDoubleClick() {
        return ClickUtils.isFastClick();
    }
}
