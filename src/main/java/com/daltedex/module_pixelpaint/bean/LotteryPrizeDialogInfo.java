package com.daltedex.module_pixelpaint.bean;

/**
 * What the lottery prize dialog shows: a prop (name and icon) or fragments (amount, code and new
 * total), and whether doubling is offered.
 */
public class LotteryPrizeDialogInfo {
    public String propsName;
    /**
     * Drawable resource id of the prize icon.
     */
    public int drawable;
    public boolean isDouble;
    public boolean prizeCon;
    public float patchNum;
    public String patchNumCode;
    public float totalPatchNum;

    public void setPropsName(String propsName) {
        this.propsName = propsName;
    }

    public void setDrawable(int drawable) {
        this.drawable = drawable;
    }

    public void setDouble(boolean isDouble) {
        this.isDouble = isDouble;
    }

    public void setPrizeCon(boolean prizeCon) {
        this.prizeCon = prizeCon;
    }

    public void setPatchNum(float patchNum) {
        this.patchNum = patchNum;
    }

    public void setPatchNumCode(String patchNumCode) {
        this.patchNumCode = patchNumCode;
    }

    public void setTotalPatchNum(float totalPatchNum) {
        this.totalPatchNum = totalPatchNum;
    }
}
