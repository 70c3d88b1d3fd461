package com.daltedex.module_pixelpaint.benefit.model;

import java.util.List;

/**
 * Sign-in state: days of the current streak (0 to 7), whether today is signed, and today's prizes.
 */
public class SignResult {
    public int signin;
    public boolean isTodaySign;
    public List<BenefitRewardPrize> rewardList;

    public static SignResult generate(int dayCount, boolean todaySigned) {
        SignResult result = new SignResult();
        result.signin = dayCount;
        result.isTodaySign = todaySigned;
        return result;
    }
}
