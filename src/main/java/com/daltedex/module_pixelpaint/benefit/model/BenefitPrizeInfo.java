/*
 * Describes one prize: its id, image, title, fractional count, total and status, read from JSON,
 * plus a local isSelected flag for exchange choice. Identity rests on prizeId alone.
 */
package com.daltedex.module_pixelpaint.benefit.model;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

public class BenefitPrizeInfo {
    @SerializedName("prize_id")
    public int prizeId;
    @SerializedName("img_url")
    public String imgUrl;
    @SerializedName("title")
    public String title;
    @SerializedName("count")
    public float count;
    @SerializedName("total_count")
    public int totalCount;

    public boolean isSelected;  //兑换时选择
    @SerializedName("status")
    public int status;

    @Override
    public String toString() {
        // Leaves out imgUrl, totalCount and isSelected.
        return "BenefitPrizeInfo{" +

                "prizeId=" + prizeId +

                ", title=" + title +

                ", count=" + count +

                ", status=" + status +

                '}';
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (object == null || getClass() != object.getClass()) {
            return false;
        }
        BenefitPrizeInfo benefitPrizeInfo = (BenefitPrizeInfo) object;
        // Two prizes with the same prizeId are equal even when count, status or isSelected differ,
        // so a set keeps only one entry per id.
        return this.prizeId == (benefitPrizeInfo.prizeId);
    }

    @Override
    public int hashCode() {
        // Hashes the prizeId alone, as equals compares it alone.
        return Objects.hash(prizeId);
    }
}
