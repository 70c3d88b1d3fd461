package com.daltedex.module_pixelpaint.benefit.model;

import java.io.Serializable;
import java.util.List;

public class BenefitPrizeHistory implements Serializable {
    public List<HistoryList> history_list;

    /**
     * A non-static inner class, so each HistoryList holds a reference to an enclosing
     * BenefitPrizeHistory.
     */
    public class HistoryList {
        public int prize_id;
        public String desc;
        public String type;
        public int count;
        public String create_time;
    }
}
