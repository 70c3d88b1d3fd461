package com.daltedex.module_pixelpaint.bean;

/**
 * Answer of POST pixel_paint/price/award.
 */
public class ResultInfo {
    /**
     * "true" when the award was granted.
     */
    public String is_ok;
}
