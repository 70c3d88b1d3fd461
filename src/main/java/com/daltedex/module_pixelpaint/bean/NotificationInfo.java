package com.daltedex.module_pixelpaint.bean;

/**
 * Texts of the wake-up notification (GET pixel_paint/msg).
 */
public class NotificationInfo {
    public String title;
    public String sub_title;
    public String button;
    /**
     * Fragments the user holds, shown as "%s/10".
     */
    public String prize_count;

    @Override
    public String toString() {
        return "NotificationInfo{title=" + title + ", sub_title=" + sub_title + ", button=" + button
                + ", prize_count=" + prize_count + '}';
    }
}
