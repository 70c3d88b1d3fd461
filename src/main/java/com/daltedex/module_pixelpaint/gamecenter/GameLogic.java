/*
 * Holds game rules and progress helpers: a time-based random score in the 50–999 range per
 * difficulty, per-level and picture-upload flags kept in preferences, and lookups of the next
 * image to play. findPlay and startGame both read images from the database on an io thread and
 * deliver the chosen ImageModel on the main thread. startGame starts at the first current city,
 * walks the afterCityName chain through pendingImage, and opens PuzzleActivity with the first
 * image not yet completed.
 */
package com.daltedex.module_pixelpaint.gamecenter;

import android.app.Activity;
import android.text.TextUtils;

import com.daltedex.dialer.base.pref.PrefUtil;
import com.daltedex.module_pixelpaint.data.DbImageModel;
import com.daltedex.module_pixelpaint.datacenter.ModelManager;
import com.daltedex.module_pixelpaint.datacenter.model.CityModel;
import com.daltedex.module_pixelpaint.datacenter.model.ImageModel;
import com.daltedex.module_pixelpaint.framework.thread.Callback;
import com.daltedex.module_pixelpaint.framework.thread.RxUtils;
import com.daltedex.module_pixelpaint.puzzle.PuzzleActivity;
import com.daltedex.module_pixelpaint.puzzle.bean.GameLevel;
import com.daltedex.module_pixelpaint.util.RandomUtils;
import com.daltedex.module_pixelpaint.util.Util;
import com.daltedex.module_pixelpaint.util.ValueOf;

import java.util.List;

public class GameLogic {

    /**
     * scopeTime is compared in milliseconds. Each level pushes the bands later, and the seven
     * bands run from getInt(950, 999) down to getInt(50, 300). Example: level 2 with scopeTime
     * 300000 (5 minutes) fails < 240000 and passes < 360000, so the value comes from getInt(800,
     * 900).
     */
    public static int getRandomPercent(long scopeTime, int level) {
        switch (level) {
            // Level 0 bands end at 30 s, then at 1, 2, 4, 6 and 8 minutes.
            case 0:
                if (scopeTime < 30 * 1000) {
                    return RandomUtils.getInt(950, 999);
                } else if (scopeTime < 60 * 1000) {
                    return RandomUtils.getInt(900, 950);
                } else if (scopeTime < 2 * 60 * 1000) {
                    return RandomUtils.getInt(800, 900);
                } else if (scopeTime < 4 * 60 * 1000) {
                    return RandomUtils.getInt(700, 800);
                } else if (scopeTime < 6 * 60 * 1000) {
                    return RandomUtils.getInt(500, 700);
                } else if (scopeTime < 8 * 60 * 1000) {
                    return RandomUtils.getInt(300, 500);
                } else {
                    return RandomUtils.getInt(50, 300);
                }
            case 1:
                if (scopeTime < 1 * 60 * 1000) {
                    return RandomUtils.getInt(950, 999);
                } else if (scopeTime < 2 * 60 * 1000) {
                    return RandomUtils.getInt(900, 950);
                } else if (scopeTime < 4 * 60 * 1000) {
                    return RandomUtils.getInt(800, 900);
                } else if (scopeTime < 6 * 60 * 1000) {
                    return RandomUtils.getInt(700, 800);
                } else if (scopeTime < 8 * 60 * 1000) {
                    return RandomUtils.getInt(500, 700);
                } else if (scopeTime < 10 * 60 * 1000) {
                    return RandomUtils.getInt(300, 500);
                } else {
                    return RandomUtils.getInt(50, 300);
                }
            case 2:
                if (scopeTime < 2 * 60 * 1000) {
                    return RandomUtils.getInt(950, 999);
                } else if (scopeTime < 4 * 60 * 1000) {
                    return RandomUtils.getInt(900, 950);
                } else if (scopeTime < 6 * 60 * 1000) {
                    return RandomUtils.getInt(800, 900);
                } else if (scopeTime < 8 * 60 * 1000) {
                    return RandomUtils.getInt(700, 800);
                } else if (scopeTime < 10 * 60 * 1000) {
                    return RandomUtils.getInt(500, 700);
                } else if (scopeTime < 12 * 60 * 1000) {
                    return RandomUtils.getInt(300, 500);
                } else {
                    return RandomUtils.getInt(50, 300);
                }
            case 3:
                if (scopeTime < 4 * 60 * 1000) {
                    return RandomUtils.getInt(950, 999);
                } else if (scopeTime < 6 * 60 * 1000) {
                    return RandomUtils.getInt(900, 950);
                } else if (scopeTime < 8 * 60 * 1000) {
                    return RandomUtils.getInt(800, 900);
                } else if (scopeTime < 10 * 60 * 1000) {
                    return RandomUtils.getInt(700, 800);
                } else if (scopeTime < 12 * 60 * 1000) {
                    return RandomUtils.getInt(500, 700);
                } else if (scopeTime < 14 * 60 * 1000) {
                    return RandomUtils.getInt(300, 500);
                } else {
                    return RandomUtils.getInt(50, 300);
                }
            case 4:
                if (scopeTime < 6 * 60 * 1000) {
                    return RandomUtils.getInt(950, 999);
                } else if (scopeTime < 8 * 60 * 1000) {
                    return RandomUtils.getInt(900, 950);
                } else if (scopeTime < 10 * 60 * 1000) {
                    return RandomUtils.getInt(800, 900);
                } else if (scopeTime < 12 * 60 * 1000) {
                    return RandomUtils.getInt(700, 800);
                } else if (scopeTime < 14 * 60 * 1000) {
                    return RandomUtils.getInt(500, 700);
                } else if (scopeTime < 16 * 60 * 1000) {
                    return RandomUtils.getInt(300, 500);
                } else {
                    return RandomUtils.getInt(50, 300);
                }
            // Levels above 4 and negative levels share these bands, whose first cut is at 8
            // minutes.
            default:
                if (scopeTime < 8 * 60 * 1000) {
                    return RandomUtils.getInt(950, 999);
                } else if (scopeTime < 10 * 60 * 1000) {
                    return RandomUtils.getInt(900, 950);
                } else if (scopeTime < 12 * 60 * 1000) {
                    return RandomUtils.getInt(800, 900);
                } else if (scopeTime < 14 * 60 * 1000) {
                    return RandomUtils.getInt(700, 800);
                } else if (scopeTime < 16 * 60 * 1000) {
                    return RandomUtils.getInt(500, 700);
                } else if (scopeTime < 18 * 60 * 1000) {
                    return RandomUtils.getInt(300, 500);
                } else {
                    return RandomUtils.getInt(50, 300);
                }
        }
    }

    /**
     * Each level has its own preference key; for example, level 3 uses "key_has_play_level3". An
     * unset key reads as false.
     */
    public static boolean isPlayedWithLevel(int level) {
        return PrefUtil.getKeyBoolean("key_has_play_level" + level, false);
    }

    public static void playedWithLevel(int level) {
        PrefUtil.setKey("key_has_play_level" + level, true);
    }

    public static boolean isUploadPic() {
        return PrefUtil.getKeyBoolean("key_has_load_pic", false);
    }

    /**
     * Only ever stores true; no method here resets it.
     */
    public static void uploadPic() {
        PrefUtil.setKey("key_has_load_pic", true);
    }

    /**
     * Delivers through callback the first database image whose gameLevels contains the level as a
     * string and whose completeGameLevels does not. A null or empty completeGameLevels counts as
     * not completed. callback gets null when no image matches or the read fails.
     */
    public static void findPlay(final int level, Callback<ImageModel> callback) {
        RxUtils.io(
                args -> {
                    List<ImageModel> imageModels = DbImageModel.findAllByIdsSync();
                    // A null list from findAllByIdsSync throws here, and RxUtils turns that into a
                    // null result for callback.
                    for (ImageModel model: imageModels) {
                        if (model != null && model.gameLevels != null) {
                           String levelStr = ValueOf.toString(level);
                           if (model.gameLevels.contains(levelStr)) {
                               if (model.completeGameLevels != null
                                   && !model.completeGameLevels.isEmpty()) {
                                   if (model.completeGameLevels.contains(levelStr))
                                       continue;
                               }
                               return model;
                           }
                        }
                    }

                    return null;
                },
                callback
        );
    }


    public static void startGame(Activity activity) {
        // Nothing happens when the activity is dead or no cities are loaded.
        if (activity == null || activity.isFinishing() || activity.isDestroyed())
            return;

        List<CityModel> cityModels = ModelManager.getInstance().getCurrentAllCities();
        if (cityModels == null || cityModels.isEmpty()) {
            return;
        }

        // The search always begins at the first city, and pendingImage follows afterCityName from
        // there.
        CityModel first = cityModels.get(0);
        RxUtils.io(
                args -> pendingImage(first),
                image -> {
                    // The activity can finish while the io work runs, so it is checked again on
                    // the main thread.
                    if (!Util.activityIsAlive(activity) || image == null)
                        return;
                    PuzzleActivity.startActivity(activity, image);
                }
        );
    }


    /**
     * Returns the first image in the city that is not complete, with level set from nextLevel when
     * that is non-null. If every image is complete, it recurses into afterCityName, so recursion
     * depth grows with the length of the city chain.
     */
    private static ImageModel pendingImage(CityModel cityModel) {
        List<ImageModel> imageModels = DbImageModel.findAllByCityNameSync(cityModel.cityName);
        if (imageModels == null)    return null;

        for (int i = 0; i < imageModels.size(); i++) {
            ImageModel imageModel = imageModels.get(i);
            // A null entry ends the search with null instead of being skipped, so later images and
            // cities are not examined.
            if (imageModel == null)   return null;

            if (!imageModel.isAnyComplete()) {
                GameLevel gameLevel = imageModel.nextLevel();
                if (gameLevel != null) {
                    imageModel.level = gameLevel.level;
                }
                return imageModel;
            }
        }

        String after = cityModel.afterCityName;
        // A null or empty afterCityName ends the chain with no image.
        if (TextUtils.isEmpty(after))   return null;
        return pendingImage(ModelManager.getInstance().getCityByName(after));
    }
}
