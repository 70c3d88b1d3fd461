/*
 * Gson maps each JSON key named in @SerializedName onto the field below it.
 */
package com.daltedex.module_pixelpaint.benefit.model;

import com.google.gson.annotations.SerializedName;

/**
 * One prize of the new-user box.
 */
public class BenefitNewBeeBoomb {
    @SerializedName("title")
    public String title;
    @SerializedName("img_url")
    public String imgUrl;
    @SerializedName("prize_id")
    public int prizeId;
    @SerializedName("count")
    public int count;
    @SerializedName("total_count")
    public int totalCount;
}
