package com.daltedex.module_pixelpaint.view.lottery;

/**
 * One day of the check-in strip. Reward types 0 and 1 give one draw, type 2 gives two.
 */
public interface ICheckinItemView {
    int getRewardType();

    void setChecked();

    void setTodayTitle();

    void setPrize(int rewardType, int index);
}
