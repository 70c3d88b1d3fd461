package com.daltedex.module_pixelpaint.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * Checked days of the current seven-day check-in cycle (util.CheckInUtil).
 */
public class CheckInInfo {
    public List<DailyCheckInInfo> checkin_info = new ArrayList<>();

    /**
     * Never null; at most seven entries, oldest first.
     */
    public List<DailyCheckInInfo> getcheckin_info() {
        if (checkin_info == null) {
            checkin_info = new ArrayList<>();
        }
        return checkin_info;
    }

    public static class DailyCheckInInfo {
        /**
         * "yyyy-MM-dd"
         */
        public String date;

        public DailyCheckInInfo(String date) {
            this.date = date;
        }

        @Override
        public String toString() {
            return date;
        }
    }
}
