package com.daltedex.module_pixelpaint.puzzle.view;

import java.util.ArrayList;

/**
 * Pool of PuzzleAnimatorUpdateListener objects told apart only by their isUsing flag. Up to
 * MAX_LENGTH (40) are kept for reuse.
 */
public class PuzzleAnimatorUpdateListenerCache {
    private static volatile PuzzleAnimatorUpdateListenerCache instance = null;
    private final static int MAX_LENGTH = 40;
    private final ArrayList<PuzzleAnimatorUpdateListener> cache = new ArrayList<>(MAX_LENGTH / 2);

    private PuzzleAnimatorUpdateListenerCache() {
    }

    static PuzzleAnimatorUpdateListener of(PuzzleView puzzleView, boolean isX) {
        PuzzleAnimatorUpdateListener updateListener = getInstance().get();
        updateListener.setPuzzleView(puzzleView);
        updateListener.setX(isX);
        return updateListener;
    }

    private synchronized PuzzleAnimatorUpdateListener get() {
        for (PuzzleAnimatorUpdateListener item : cache) {
            if (!item.isUsing()) {
                item.setUsing(true);
                return item;
            }
        }
        PuzzleAnimatorUpdateListener updateListener = new PuzzleAnimatorUpdateListener(null, false);
        updateListener.setUsing(true);
        cache.add(updateListener);
        // Past 40 entries the oldest one is dropped from the list; it is never handed out again.
        if (cache.size() > MAX_LENGTH) {
            cache.remove(0);
        }
        return updateListener;
    }

    /**
     * Clears the piece so a pooled listener holds no view, and marks it free.
     */
    synchronized void reset(PuzzleAnimatorUpdateListener updateListener) {
        if (updateListener == null) {
            return;
        }
        updateListener.setPuzzleView(null);
        updateListener.setUsing(false);
    }

    public static PuzzleAnimatorUpdateListenerCache getInstance() {
        if (instance == null) {
            synchronized (PuzzleAnimatorUpdateListenerCache.class) {
                if (instance == null) {
                    instance = new PuzzleAnimatorUpdateListenerCache();
                }
            }
        }
        return instance;
    }
}
