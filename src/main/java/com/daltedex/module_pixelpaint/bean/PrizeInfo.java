package com.daltedex.module_pixelpaint.bean;

/**
 * Lottery state and draw result (GET and POST pixel_paint/lottery).
 */
public class PrizeInfo {
    /**
     * Prize code of the draw: 8, 10, 20, 30, 40, 50, 60 or 70.
     */
    public int prize;
    /**
     * 1 when the prize may be doubled by a video, else 0.
     */
    public int is_sup;
    /**
     * True when today's draws are used up.
     */
    public boolean con;
    /**
     * Fragments held.
     */
    public float prize_count;
    /**
     * Times fragments were exchanged.
     */
    public int win_count;

    @Override
    public String toString() {
        return "PrizeInfo{prize=" + prize + ", is_sup=" + is_sup + ", con=" + con + ", prize_count="
                + prize_count + ", win_count=" + win_count + '}';
    }
}
