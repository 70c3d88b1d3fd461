package com.daltedex.module_pixelpaint.manager;

/**
 * Cool-down between two lottery videos. Nothing in the game starts it, so it never runs and the
 * lottery offers the next video at once.
 */
public class WatchvideoCountDownManager {
    private static final WatchvideoCountDownManager INSTANCE = new WatchvideoCountDownManager();

    public static WatchvideoCountDownManager getInstance() {
        return INSTANCE;
    }

    public boolean isRunning() {
        return false;
    }
}
