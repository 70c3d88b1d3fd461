/*
 * Counts solved puzzles in preferences, at most once per image realId. It keeps a spendable count
 * and a lifetime count. Spending removes 10 at a time and never touches the lifetime count.
 */
package com.daltedex.module_pixelpaint.benefit.util;

import com.daltedex.dialer.base.pref.PrefUtil;
import com.daltedex.module_pixelpaint.datacenter.model.ImageModel;

public class MagicPieceHelper {
    private static volatile MagicPieceHelper sInst = null;

    private static String PUZZLE_PLAY_SUCCESS_TIMES = "puzzle_play_success_times";
    private static String PUZZLE_PLAY_SUCCESS_TIMES_ALL = "puzzle_play_success_times_all";

    private MagicPieceHelper() {

    }

    public static synchronized MagicPieceHelper getInst() {
        if (null == sInst) {
            synchronized (MagicPieceHelper.class) {
                if (null == sInst) {
                    sInst = new MagicPieceHelper();
                }
            }
        }

        return sInst;
    }

    public int getCurrentCount() {
        return PrefUtil.getKeyInt(PUZZLE_PLAY_SUCCESS_TIMES, 0);
    }

    public void produceCount(ImageModel model) {
        // The per-image flag keeps a repeated solve of the same realId from raising either count.
        if (!PrefUtil.getKeyBoolean("puzzle_success_magic_piece_prefix" + model.realId, false)) {
            PrefUtil.setKey(PUZZLE_PLAY_SUCCESS_TIMES, getCurrentCount() + 1);
            PrefUtil.setKey(PUZZLE_PLAY_SUCCESS_TIMES_ALL, getAllCount() + 1);
            PrefUtil.setKey("puzzle_success_magic_piece_prefix" + model.realId, true);
        }
    }

    public void consumeCount() {
        int currentCount = getCurrentCount();
        // Floors at zero. Example: 13 becomes 3, and 7 becomes 0, though canConsume rejects 7.
        PrefUtil.setKey(PUZZLE_PLAY_SUCCESS_TIMES, Math.max(currentCount - 10, 0));
    }

    public boolean canConsume() {
        return getCurrentCount() >= 10;
    }

    public int getAllCount() {
        return PrefUtil.getKeyInt(PUZZLE_PLAY_SUCCESS_TIMES_ALL, 0);
    }

    public boolean isAllPlay() {
        // Exact equality, so a lifetime count above 120 reports false.
        return getAllCount() == 120;
    }
}
