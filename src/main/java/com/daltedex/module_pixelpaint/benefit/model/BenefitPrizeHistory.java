package com.daltedex.module_pixelpaint.benefit.model;

import java.io.Serializable;
import java.util.List;

public class BenefitPrizeHistory implements Serializable {
    public List<HistoryList> history_list;

    /**
     * A static nested class, serializable with the history that holds it.
     */
    public static class HistoryList implements Serializable {
        public int prize_id;
        public String desc;
        public String type;
        public int count;
        public String create_time;
    }
}
