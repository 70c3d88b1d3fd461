package com.daltedex.module_pixelpaint.benefit.model;

import com.google.gson.annotations.SerializedName;

/**
 * Time left of the time-limited prize activity.
 */
public class BenefitBoomTimeBean {
    /**
     * Seconds.
     */
    @SerializedName("remaining_time")
    public long remainingTime;
    @SerializedName("is_remain_prize")
    public boolean isRemainPrize;
}
