/*
 * Holds a prize list, a remaining time, an is_shiwu_done flag and the number of draws left, read
 * from JSON through the SerializedName keys. mock builds a fixed five-item sample in place of a
 * server answer.
 */
package com.daltedex.module_pixelpaint.benefit.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class BenefitNewBeeBoombResult {

    /**
     * False for a null or empty list, so the five-item mock always reports a reward.
     */
    public boolean hasReward() {
        return list != null && list.size() > 0;
    }

    @SerializedName("prize_list")
    public List<BenefitNewBeeBoomb> list;

    @SerializedName("remaining_time")
    public long remainingTime;

    @SerializedName("is_shiwu_done")
    public boolean isRewardRealNone;  //实物是否已领完

    @SerializedName("left_award_times")
    public long leftAwardTimes;  //剩余抽奖次数

    /**
     * Blocks the calling thread for about 200 ms before building the sample, so calling it on the
     * main thread stalls the UI for that long.
     */
    public static BenefitNewBeeBoombResult mock() {
        try {
            Thread.sleep(200);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // Every item uses prizeId 1 and totalCount 10, with counts 3, 9, 3, 3 and 0, so the sample
        // covers a nearly full item and an empty one.
        List<BenefitNewBeeBoomb> boombList = new ArrayList<>();
        BenefitNewBeeBoomb boomb0 = new BenefitNewBeeBoomb();
        boomb0.title = "华为P40碎片";
        boomb0.imgUrl = "http://cdn.example/matrix/idiom_master/zero/zero_iphone11.png";
        boomb0.prizeId = 1;
        boomb0.count = 3;
        boomb0.totalCount = 10;

        boombList.add(boomb0);
        BenefitNewBeeBoomb boomb1 = new BenefitNewBeeBoomb();
        boomb1.title = "iPhone11碎片";
        boomb1.imgUrl = "https://timgsa.baidu.com/timg?image&quality=80&size=b9999_10000&sec=1591681402587&di=0359f0207221b32d4a44dca2ad473c5a&imgtype=0&src=http%3A%2F%2Fa2.att.hudong.com%2F36%2F48%2F19300001357258133412489354717.jpg";
        boomb1.prizeId = 1;
        boomb1.count = 9;
        boomb1.totalCount = 10;
        boombList.add(boomb1);
        BenefitNewBeeBoomb boomb2 = new BenefitNewBeeBoomb();
        boomb2.title = "iPhone11碎片";
        boomb2.imgUrl = "https://timgsa.baidu.com/timg?image&quality=80&size=b9999_10000&sec=1591681402587&di=0359f0207221b32d4a44dca2ad473c5a&imgtype=0&src=http%3A%2F%2Fa2.att.hudong.com%2F36%2F48%2F19300001357258133412489354717.jpg";
        boomb2.prizeId = 1;
        boomb2.count = 3;
        boomb2.totalCount = 10;
        boombList.add(boomb2);

        BenefitNewBeeBoomb boomb3 = new BenefitNewBeeBoomb();
        boomb3.title = "华为P40碎片";
        boomb3.imgUrl = "http://cdn.example/matrix/idiom_master/zero/zero_iphone11.png";
        boomb3.prizeId = 1;
        boomb3.count = 3;
        boomb3.totalCount = 10;
        boombList.add(boomb3);

        BenefitNewBeeBoomb boomb4 = new BenefitNewBeeBoomb();
        boomb4.title = "华为P40碎片";
        boomb4.imgUrl = "http://cdn.example/matrix/idiom_master/zero/zero_iphone11.png";
        boomb4.prizeId = 1;
        boomb4.count = 0;
        boomb4.totalCount = 10;
        boombList.add(boomb4);

        BenefitNewBeeBoombResult boombResult = new BenefitNewBeeBoombResult();
        boombResult.list = boombList;
        // 3 * 24 * 60 * 60 is 259200, which is three days when counted in seconds.
        boombResult.remainingTime = 3* 24 * 60 * 60;
        boombResult.isRewardRealNone = false;

        // The sample leaves zero draws, with is_shiwu_done set to false.
        boombResult.leftAwardTimes = 0;


        return boombResult;

    }
}
