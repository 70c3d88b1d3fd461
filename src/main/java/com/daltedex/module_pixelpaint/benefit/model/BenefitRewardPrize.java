/*
 * A granted prize as a title and a count. Gson fills it from JSON, and Parcelable lets it travel
 * in intents and bundles as these same two fields.
 */
package com.daltedex.module_pixelpaint.benefit.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * One prize granted by an award.
 */
public class BenefitRewardPrize implements Parcelable {
    @SerializedName("title")
    public String title;
    @SerializedName("count")
    public int count;

    public BenefitRewardPrize() {
    }

    /**
     * The sign-in message for a single prize.
     */
    public String generateSignRewardContent() {
        // Both values fill %s. For example, title "T" and count 2 give "今日获得T碎片*2，" followed by a
        // newline and the rest.
        return String.format("今日获得%s碎片*%s，\n明天签到可继续领取碎片哦～", title, count);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order, title then count, must match the reads in the Parcel constructor, or
        // the fields come back swapped or corrupt.
        dest.writeString(title);
        dest.writeInt(count);
    }

    protected BenefitRewardPrize(Parcel in) {
        title = in.readString();
        count = in.readInt();
    }

    /**
     * Android's Parcelable mechanism looks this field up by name to rebuild instances, so it must
     * stay public, static and named CREATOR.
     */
    public static final Creator<BenefitRewardPrize> CREATOR = new Creator<BenefitRewardPrize>() {
        @Override
        public BenefitRewardPrize createFromParcel(Parcel source) {
            return new BenefitRewardPrize(source);
        }

        @Override
        public BenefitRewardPrize[] newArray(int size) {
            return new BenefitRewardPrize[size];
        }
    };
}
