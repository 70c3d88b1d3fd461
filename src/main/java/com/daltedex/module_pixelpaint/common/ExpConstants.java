/*
 * Holds string keys for experiment settings; the stored text differs from the field names, e.g.
 * KEY_CAN_SHOW_DIALOG is is_test and KEY_CAN_SHOW_LOTTERY is is_phone.
 */
package com.daltedex.module_pixelpaint.common;

public class ExpConstants {

    /**
     * 拼图首页浏览间隔
     */
    public static final String KEY_PUZZLE_HOME_INTERVAL = "puzzle_home_interval";

    /**
     * 是否显示实验的弹框
     */
    public static final String KEY_CAN_SHOW_DIALOG = "is_test";
    public static final String KEY_CAN_SHOW_LOTTERY = "is_phone";

    /**
     * 分享临界值
     */
    public static final String KEY_PIXEL_CRITICAL_VIDEO_COUNT = "pixel_critical_video_count";
}
