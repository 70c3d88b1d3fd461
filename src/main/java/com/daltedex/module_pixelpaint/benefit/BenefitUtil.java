package com.daltedex.module_pixelpaint.benefit;

import android.util.Pair;

import com.daltedex.module_pixelpaint.benefit.model.BenefitRewardPrize;
import com.daltedex.module_pixelpaint.framework.stat.StatRec;

import java.util.Calendar;
import java.util.List;

public class BenefitUtil {

    /**
     * Whether both times fall on the same calendar day in the device's time zone.
     */
    public static boolean isSameDay(long ms1, long ms2) {
        Calendar calendar1 = Calendar.getInstance();
        calendar1.setTimeInMillis(ms1);
        Calendar calendar2 = Calendar.getInstance();
        calendar2.setTimeInMillis(ms2);
        return calendar1.get(Calendar.YEAR) == calendar2.get(Calendar.YEAR)
                && calendar1.get(Calendar.DAY_OF_YEAR) == calendar2.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * Records one "reward_prize" event per granted prize, with the reward type as its source.
     */
    public static void recordReward(List<BenefitRewardPrize> prizes, String type) {
        if (prizes == null) {
            return;
        }
        for (BenefitRewardPrize prize : prizes) {
            if (prize != null) {
                StatRec.record("path_benefit", "reward_prize", new Pair<>("prize_title", prize.title),
                        new Pair<>("count", prize.count), new Pair<>("source", type));
            }
        }
    }

    /**
     * As recordReward(prizes, type), with the puzzle level the prize was won on.
     */
    public static void recordReward(List<BenefitRewardPrize> prizes, String type, int level) {
        if (prizes == null) {
            return;
        }
        for (BenefitRewardPrize prize : prizes) {
            if (prize != null) {
                StatRec.record("path_benefit", "reward_prize", new Pair<>("prize_title", prize.title),
                        new Pair<>("count", prize.count), new Pair<>("source", type),
                        new Pair<>("hard_level", level));
            }
        }
    }
}
