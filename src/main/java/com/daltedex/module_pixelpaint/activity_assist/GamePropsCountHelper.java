package com.daltedex.module_pixelpaint.activity_assist;

import com.daltedex.dialer.base.pref.PrefUtil;

/**
 * Stock of the puzzle props, kept in the preferences: type 8 the perspective glass, type 9 the
 * hint. The stock starts at 0 and never goes below it.
 */
public class GamePropsCountHelper {
    private static final String KEY_PROP_STORAGE_PREFIX = "game_props_storage_";
    private static final GamePropsCountHelper INSTANCE = new GamePropsCountHelper();

    public static GamePropsCountHelper getInstance() {
        return INSTANCE;
    }

    public int getPropStorage(int type) {
        return PrefUtil.getKeyInt(KEY_PROP_STORAGE_PREFIX + type, 0);
    }

    public void addAwardProp(int type, int count) {
        PrefUtil.setKey(KEY_PROP_STORAGE_PREFIX + type, getPropStorage(type) + count);
    }

    public void useOneProp(int type) {
        PrefUtil.setKey(KEY_PROP_STORAGE_PREFIX + type, Math.max(0, getPropStorage(type) - 1));
    }
}
