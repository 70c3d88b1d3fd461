/*
 * Holds a lottery answer, with its status, a reason text and the prize list, read from JSON
 * through the SerializedName keys and passed between Android components as a Parcelable.
 */
package com.daltedex.module_pixelpaint.benefit.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class BenefitLotteryResult implements Parcelable {

    @SerializedName("status")
    public int status;
    @SerializedName("reason")
    public String reason;
    @SerializedName("prize_list")

    public List<BenefitRewardPrize> list;

    /**
     * True only for a non-null, non-empty prize list; TaskFragment uses it to choose between the
     * prize dialog and the reason toast.
     */
    public boolean hasReward() {
        return list != null && list.size() > 0;
    }

    public BenefitLotteryResult() {
    }
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.status);
        dest.writeString(this.reason);
        dest.writeTypedList(this.list);
    }

    /**
     * Reads the fields in the same order writeToParcel writes them: status, reason, list. Changing
     * one order without the other misreads the parcel.
     */
    protected BenefitLotteryResult(Parcel in) {
        this.status = in.readInt();
        this.reason = in.readString();
        this.list = in.createTypedArrayList(BenefitRewardPrize.CREATOR);
    }

    public static final Creator<BenefitLotteryResult> CREATOR = new Creator<BenefitLotteryResult>() {
        @Override
        public BenefitLotteryResult createFromParcel(Parcel source) {
            return new BenefitLotteryResult(source);
        }

        @Override
        public BenefitLotteryResult[] newArray(int size) {
            return new BenefitLotteryResult[size];
        }
    };
}
