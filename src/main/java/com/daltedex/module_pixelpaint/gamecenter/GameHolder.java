/*
 * Lazily creates one shared GameHolder and, when it is first created, parses its level table from
 * a JSON asset on an io thread. getGameLevel reads that table and falls back to a fixed default
 * level whenever the table is not ready yet or lacks the requested level. Parsing happens only
 * once, and the table is not reloaded afterward.
 */
package com.daltedex.module_pixelpaint.gamecenter;

import com.daltedex.dialer.base.baseutil.BaseUtil;
import com.daltedex.module_pixelpaint.common.Constants;
import com.daltedex.module_pixelpaint.framework.thread.RxUtils;
import com.daltedex.module_pixelpaint.puzzle.bean.GameLevel;
import com.daltedex.module_pixelpaint.util.FileUtil;
import com.daltedex.module_pixelpaint.util.StringUtils;
import com.google.gson.reflect.TypeToken;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GameHolder {
    private static volatile GameHolder instance = null;
    /**
     * Stays null until the background parse succeeds. It is volatile so that the io thread's
     * assignment is seen by reader threads.
     */
    private volatile Map<Integer, GameLevel> gameLevelMap = null;

    /**
     * Calls made right after the first getInstance can get the default, because parsing runs
     * asynchronously.
     */
    public GameLevel getGameLevel(int level) {
        if (gameLevelMap == null)
            return getDefaultGameLevel();
        GameLevel gameLevel = gameLevelMap.get(level);
        if (gameLevel == null)
            return getDefaultGameLevel();
        return gameLevel;
    }

    private boolean parseGameLevel() {
        String json = FileUtil.readFromAssets(BaseUtil.getAppContext(), Constants.GAME_LEVEL_JSON_PATH);
        ArrayList<GameLevel> gameLevels = null;
        // A missing or empty asset leaves gameLevels null, so the map stays unset and every lookup
        // returns the default.
        if (json != null && !StringUtils.isEmptyOrNullStr(json)) {
            gameLevels = new Gson().fromJson(json, new TypeToken<List<GameLevel>>() {
            }.getType());
        }

        if (gameLevels != null) {
            // Filled before it is published, so a lookup never sees a half-filled map.
            Map<Integer, GameLevel> levelMap = new HashMap<>();
            for (GameLevel gameLevel : gameLevels) {
                // Null entries and negative levels are skipped. When two entries share a level
                // number, the later one replaces the earlier one.
                if (gameLevel != null && gameLevel.level >= 0)
                    levelMap.put(gameLevel.level, gameLevel);
            }
            gameLevelMap = levelMap;
        }

        // The result is unused, because getInstance passes a null callback.
        return gameLevelMap != null;
    }

    /**
     * Builds a new object on each call, so a caller can modify it without affecting other callers.
     */
    private GameLevel getDefaultGameLevel() {
        GameLevel gameLevel = new GameLevel();
        gameLevel.level = 0;
        gameLevel.pieces = 3;
        gameLevel.singleHeight = 340;
        gameLevel.singleWidth = 340;
        gameLevel.allHeight = 660;
        gameLevel.allWidth = 660;
        gameLevel.overlap = 60;
        return gameLevel;
    }

    private GameHolder() {
    }

    public static GameHolder getInstance() {
        if (instance == null) {
            synchronized (GameHolder.class) {
                if (instance == null) {
                    instance = new GameHolder();
                    // The instance is published before parsing finishes. The null callback
                    // discards the result, and a parse failure only leaves the map null.
                    RxUtils.io(args -> instance.parseGameLevel(), null);
                }
            }
        }
        return instance;
    }
}
