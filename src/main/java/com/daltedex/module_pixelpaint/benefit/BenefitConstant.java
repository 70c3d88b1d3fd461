/*
 * Constants shared by the benefit screens: the rules page address, the reward-type keys, a
 * preference key, the sign-in message texts and prize status codes.
 */
package com.daltedex.module_pixelpaint.benefit;

import com.daltedex.dialer.base.baseutil.BaseUtil;

public class BenefitConstant {
    public static final String RULE_URL = "http://www.puzzleapp.example/puzzle/activity_rules.html";

    public static final int  PRIZE_ID_HINT = 10;

    /**
     * The && false term makes this constant false, so the branches that test it do not run.
     */
    public static final boolean MOCK = BaseUtil.isDebugMode() && false;

    public static final String REWARD_TYPE_FIGHT       = "fight";
    public static final String REWARD_TYPE_FIGHT_V2    = "fight_v2";
    public static final String REWARD_TYPE_FIGHT_V3    = "fight_v3";
    public static final String REWARD_TYPE_VIEW        = "view";
    public static final String REWARD_TYPE_VIEW_V2     = "view_v2";
    public static final String REWARD_TYPE_SIGNIN      = "signin";
    public static final String REWARD_TYPE_SIGNIN_V2      = "signin_v2";
    public static final String REWARD_TYPE_WULIN      = "wulin";
    public static final String REWARD_TYPE_NEW_BEE_BOOMB    = "new_v3";
    /**
     * The reward type BenefitCenterActivity2 passes to queryPrizeList.
     */
    public static final String REWARD_TYPE_SUPER_CHIP       = "super_chip";
    public static final String REWARD_TYPE_SUPER_CHIP_EXCHANGE    = "super_chip_exchange";

    /**
     * Preference key under which the time-limit-over toast is recorded as shown.
     */
    public static final String KEY_NEW_TIME_LIMIT_OVER_TOAST_SHOW = "key_benefit_ntl_over_toast_has_show";

    public static final String SIGN_SUC_TEXT      = "签到成功";
    public static final String SIGN_NEXT_DAY_TEXT = "明天签到可继续领取碎片哦～";

    /**
     * Prize status codes 0, 1 and 2: in progress, waiting to be exchanged, and exchanged.
     */
    public static final int STATUS_PRIZE_ING           = 0;
    public static final int STATUS_PRIZE_WAIT_EXCHANGED= 1;
    public static final int STATUS_PRIZE_EXCHANGED_DONE= 2;
}
