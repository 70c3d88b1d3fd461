/*
 * Lists the lottery task rows, each with a title, a reward subtitle, an action label and a level.
 * The upload task uses level -1.
 */
package com.daltedex.module_pixelpaint.data;

public enum LotteryTask {
    SIXTEEN_PIECE("完成一副16块的拼图", "抽奖机会+1", "去完成", 2),
    TWENTY_FIVE_PIECE("完成一副25块的拼图", "抽奖机会+1", "去完成", 3),
    THIRTY_SIX_PIECE("完成一副36块的拼图", "抽奖机会+1", "去完成", 4),
    UPLOAD_PIC("上传一副自定义拼图", "抽奖机会+1", "去上传", -1);

    public String title;
    public String subTitle;
    public String action;
    public int level;

    LotteryTask(String title, String subTitle, String action, int level) {
        this.title = title;
        this.subTitle = subTitle;
        this.action = action;
        this.level = level;
    }
}
