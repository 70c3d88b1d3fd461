package com.daltedex.module_pixelpaint.benefit.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's prizes and super chips.
 */
public class BenefitPrizeListWrapper {
    @SerializedName("prize_list")
    public List<BenefitPrizeInfo> list;
    @SerializedName("level_reward_list")
    public List<String> levelRewardList;
    /**
     * Super chips held; the super-chip dialog shows the count and a hundredth of it in yuan.
     */
    @SerializedName("chip_can_exchange")
    public int chipCanExchange;

    /**
     * Fixed sample data for BenefitConstant.MOCK.
     */
    public static BenefitPrizeListWrapper mock() {
        BenefitPrizeListWrapper wrapper = new BenefitPrizeListWrapper();
        wrapper.list = new ArrayList<>();
        String[] titles = {"手机", "耳机"};
        for (int i = 0; i < titles.length; i++) {
            BenefitPrizeInfo info = new BenefitPrizeInfo();
            info.prizeId = i + 1;
            info.title = titles[i];
            info.count = 3;
            info.totalCount = 10;
            wrapper.list.add(info);
        }
        wrapper.levelRewardList = new ArrayList<>();
        wrapper.chipCanExchange = 100;
        return wrapper;
    }
}
