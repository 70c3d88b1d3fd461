package com.daltedex.smartdialer.commercial;

import com.daltedex.module_pixelpaint.common.Constants;

public class AdsConstant {
    /**
     * TU of the startup splash ad.
     */
    public static final int TYPE_STARTUP_ADS = Constants.MATRIX_TU_PREFIX + 10;
}
