/*
 * Keeps every picture as one row keyed by realId in a single SQLite table, opened lazily through
 * one shared helper. Reads go through query and fromCursor. Writes build ContentValues and try
 * update first, inserting only when no row matched. Config writes touch the config columns and
 * position, and board saves touch only progress, time and slices. The benefit status is written
 * only on insert or by its two setters, so one caller's write leaves other callers' columns alone.
 * The async variants run their sync work through RxUtils.io and report to a Callback.
 */
package com.daltedex.module_pixelpaint.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.daltedex.dialer.base.baseutil.BaseUtil;
import com.daltedex.module_pixelpaint.datacenter.model.ImageModel;
import com.daltedex.module_pixelpaint.framework.thread.Callback;
import com.daltedex.module_pixelpaint.framework.thread.RxUtils;
import com.daltedex.module_pixelpaint.puzzle.bean.PuzzleSlice;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * Stored state of every picture, one row per realId in SQLite: the config images (written by
 * ModelManager) and the user uploads. Sync methods block; run them off the main thread where
 * possible.
 */
public class DbImageModel {
    /**
     * onUpgrade does nothing, so raising DB_VERSION leaves an existing table as it is.
     */
    private static final String DB_NAME = "puzzle_image.db";
    private static final int DB_VERSION = 1;
    private static final String TABLE = "image_model";

    private static final String REAL_ID = "real_id";
    private static final String IMAGE_ID = "image_id";
    private static final String PRE_IMAGE_ID = "pre_image_id";
    private static final String AFTER_IMAGE_ID = "after_image_id";
    private static final String PARENT_CITY_NAME = "parent_city_name";
    private static final String NAME = "name";
    private static final String IMAGE_ORIGIN = "image_origin";
    private static final String IMAGE_ICON_URL = "image_icon_url";
    private static final String DESCRIPTION = "description";
    private static final String TAG_NAME = "tag_name";
    private static final String STAR = "star";
    private static final String GAME_LEVELS = "game_levels";
    private static final String COMPLETE_GAME_LEVELS = "complete_game_levels";
    private static final String PUZZLE_SLICES_JSON = "puzzle_slices_json";
    private static final String LEVELS_UNLOCK_STATUS = "levels_unlock_status";
    private static final String LEVEL = "level";
    private static final String UNLOCK_TYPE = "unlock_type";
    private static final String BENEFIT_PIECE = "benefit_piece";
    private static final String BENEFIT_STATUS = "benefit_status";
    private static final String PROGRESS = "progress";
    private static final String USED_TIME = "used_time";
    private static final String USER_DEFINED = "user_defined";
    /**
     * Place of a config image in the config (city order, then image order).
     */
    private static final String POSITION = "position";

    /**
     * realId is the primary key, so a second insert of the same id makes insertOrThrow throw.
     * Numeric columns left out of an insert default to 0; for example, a board-only insert stores
     * level 0 and unlock type 0.
     */
    private static final String CREATE_TABLE = "CREATE TABLE " + TABLE + " ("
            + REAL_ID + " TEXT PRIMARY KEY NOT NULL, "
            + IMAGE_ID + " TEXT, "
            + PRE_IMAGE_ID + " TEXT, "
            + AFTER_IMAGE_ID + " TEXT, "
            + PARENT_CITY_NAME + " TEXT, "
            + NAME + " TEXT, "
            + IMAGE_ORIGIN + " TEXT, "
            + IMAGE_ICON_URL + " TEXT, "
            + DESCRIPTION + " TEXT, "
            + TAG_NAME + " TEXT, "
            + STAR + " TEXT, "
            + GAME_LEVELS + " TEXT, "
            + COMPLETE_GAME_LEVELS + " TEXT, "
            + PUZZLE_SLICES_JSON + " TEXT, "
            + LEVELS_UNLOCK_STATUS + " TEXT, "
            + LEVEL + " INTEGER NOT NULL DEFAULT 0, "
            + UNLOCK_TYPE + " INTEGER NOT NULL DEFAULT 0, "
            + BENEFIT_PIECE + " INTEGER NOT NULL DEFAULT 0, "
            + BENEFIT_STATUS + " INTEGER NOT NULL DEFAULT 0, "
            + PROGRESS + " REAL NOT NULL DEFAULT 0, "
            + USED_TIME + " INTEGER NOT NULL DEFAULT 0, "
            + USER_DEFINED + " INTEGER NOT NULL DEFAULT 0, "
            + POSITION + " INTEGER NOT NULL DEFAULT 0)";

    /**
     * onCreate runs only when the database file does not exist yet.
     */
    private static class Helper extends SQLiteOpenHelper {
        Helper(Context context) {
            super(context, DB_NAME, null, DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(CREATE_TABLE);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    /**
     * Volatile with double-checked locking, so concurrent first calls create only one helper.
     */
    private static volatile Helper sHelper;

    private static SQLiteDatabase db() {
        if (sHelper == null) {
            synchronized (DbImageModel.class) {
                if (sHelper == null) {
                    sHelper = new Helper(BaseUtil.getAppContext());
                }
            }
        }
        // SQLiteOpenHelper keeps the database it opened, so repeated calls reuse it.
        return sHelper.getWritableDatabase();
    }

    private static List<ImageModel> query(String selection, String[] args, String orderBy) {
        List<ImageModel> result = new ArrayList<>();
        // A null column list selects every column. fromCursor needs them all, because it looks
        // each one up by name and throws if one is absent.
        Cursor cursor = db().query(TABLE, null, selection, args, null, null, orderBy);
        try {
            while (cursor.moveToNext()) {
                result.add(fromCursor(cursor));
            }
        } finally {
            // Closing in finally keeps the cursor from leaking when fromCursor throws.
            cursor.close();
        }
        return result;
    }

    private static ImageModel fromCursor(Cursor c) {
        ImageModel model = new ImageModel();
        model.realId = c.getString(c.getColumnIndexOrThrow(REAL_ID));
        model.imageId = c.getString(c.getColumnIndexOrThrow(IMAGE_ID));
        model.preImageId = c.getString(c.getColumnIndexOrThrow(PRE_IMAGE_ID));
        model.afterImageId = c.getString(c.getColumnIndexOrThrow(AFTER_IMAGE_ID));
        model.parentCityName = c.getString(c.getColumnIndexOrThrow(PARENT_CITY_NAME));
        model.name = c.getString(c.getColumnIndexOrThrow(NAME));
        model.imageOrigin = c.getString(c.getColumnIndexOrThrow(IMAGE_ORIGIN));
        model.imageIconUrl = c.getString(c.getColumnIndexOrThrow(IMAGE_ICON_URL));
        model.desc = c.getString(c.getColumnIndexOrThrow(DESCRIPTION));
        model.tagName = c.getString(c.getColumnIndexOrThrow(TAG_NAME));
        model.star = c.getString(c.getColumnIndexOrThrow(STAR));
        model.gameLevels = c.getString(c.getColumnIndexOrThrow(GAME_LEVELS));
        model.completeGameLevels = c.getString(c.getColumnIndexOrThrow(COMPLETE_GAME_LEVELS));
        model.puzzleSlicesJson = c.getString(c.getColumnIndexOrThrow(PUZZLE_SLICES_JSON));
        model.levelsUnLockStatus = c.getString(c.getColumnIndexOrThrow(LEVELS_UNLOCK_STATUS));
        model.level = c.getInt(c.getColumnIndexOrThrow(LEVEL));
        model.unlockType = c.getInt(c.getColumnIndexOrThrow(UNLOCK_TYPE));
        // Booleans are stored as 0/1 integers, and any non-zero value reads back as true.
        model.benefitPiece = c.getInt(c.getColumnIndexOrThrow(BENEFIT_PIECE)) != 0;
        model.benefitStatus = c.getInt(c.getColumnIndexOrThrow(BENEFIT_STATUS));
        model.progress = c.getFloat(c.getColumnIndexOrThrow(PROGRESS));
        model.usedTime = c.getLong(c.getColumnIndexOrThrow(USED_TIME));
        model.userDefined = c.getInt(c.getColumnIndexOrThrow(USER_DEFINED)) != 0;
        // position is not copied into the model; it is used only to order queries.
        return model;
    }

    /**
     * What the config says about an image.
     */
    private static ContentValues configValues(ImageModel model) {
        ContentValues values = new ContentValues();
        values.put(IMAGE_ID, model.imageId);
        values.put(PRE_IMAGE_ID, model.preImageId);
        values.put(AFTER_IMAGE_ID, model.afterImageId);
        values.put(PARENT_CITY_NAME, model.parentCityName);
        values.put(NAME, model.name);
        values.put(IMAGE_ORIGIN, model.imageOrigin);
        values.put(IMAGE_ICON_URL, model.imageIconUrl);
        values.put(DESCRIPTION, model.desc);
        values.put(TAG_NAME, model.tagName);
        values.put(STAR, model.star);
        values.put(GAME_LEVELS, model.gameLevels);
        values.put(BENEFIT_PIECE, model.benefitPiece ? 1 : 0);
        values.put(USER_DEFINED, model.userDefined ? 1 : 0);
        return values;
    }

    /**
     * Everything but the benefit state, which only benefitReceived and benefitAvailable change:
     * screens hold older copies of a model and save them after a claim.
     */
    private static ContentValues allValues(ImageModel model) {
        // Builds on configValues, so a full save also rewrites the config columns from the model.
        ContentValues values = configValues(model);
        values.put(COMPLETE_GAME_LEVELS, model.completeGameLevels);
        values.put(PUZZLE_SLICES_JSON, model.puzzleSlicesJson);
        values.put(LEVELS_UNLOCK_STATUS, model.levelsUnLockStatus);
        values.put(LEVEL, model.level);
        values.put(UNLOCK_TYPE, model.unlockType);
        values.put(PROGRESS, model.progress);
        values.put(USED_TIME, model.usedTime);
        return values;
    }

    private static void insert(ImageModel model, ContentValues values) {
        // The key and the benefit status are added only here. An update never changes realId, and
        // allValues leaves the status out. The passed values are modified in place.
        values.put(REAL_ID, model.realId);
        values.put(BENEFIT_STATUS, model.benefitStatus);
        // insertOrThrow throws on a duplicate realId or on any other failure instead of returning
        // -1.
        db().insertOrThrow(TABLE, null, values);
    }

    private static int update(String realId, ContentValues values) {
        // Returns the number of rows changed. Callers treat 0 as "no row yet" and insert.
        return db().update(TABLE, values, REAL_ID + " = ?", new String[]{realId});
    }

    /**
     * The config images of one city, in config order.
     */
    public static List<ImageModel> findAllByCityNameSync(String cityName) {
        // A null city returns an empty list before any query is built.
        if (cityName == null) {
            return new ArrayList<>();
        }
        return query(USER_DEFINED + " = 0 AND " + PARENT_CITY_NAME + " = ?", new String[]{cityName}, POSITION);
    }

    /**
     * Every config image, in config order.
     */
    public static List<ImageModel> findAllNotUserDefinedSync() {
        return query(USER_DEFINED + " = 0", null, POSITION);
    }

    /**
     * Returns the same result as findAllNotUserDefinedSync and takes no ids.
     */
    public static List<ImageModel> findAllByIdsSync() {
        return findAllNotUserDefinedSync();
    }

    /**
     * The uploads, oldest first.
     */
    public static List<ImageModel> findAllUserDefinedSync() {
        // Sorted by realId as text, which matches creation order only when the realIds sort that
        // way.
        return query(USER_DEFINED + " = 1", null, REAL_ID);
    }

    public static ImageModel findByIdSync(String realId) {
        if (realId == null) {
            return null;
        }
        // Because realId is the primary key, the list holds at most one model.
        List<ImageModel> models = query(REAL_ID + " = ?", new String[]{realId}, null);
        return models.isEmpty() ? null : models.get(0);
    }

    public static void saveSync(ImageModel model) {
        // Only inserts, so a realId that is already stored makes insertOrThrow throw. Rows that
        // may exist go through updateOrSave.
        insert(model, allValues(model));
    }

    /**
     * Writes a config image at its place in the config. A stored row keeps the player's state;
     * a new row starts at the first offered level.
     */
    public static void saveConfigImageSync(ImageModel model, int position) {
        ContentValues values = configValues(model);
        values.put(POSITION, position);
        // For example, when a config is sent again, an existing row gets only its config columns
        // and position rewritten, and its level, unlock type, progress, slices and benefit status
        // stay untouched.
        if (update(model.realId, values) == 0) {
            List<Integer> levels = model.getGameLevelIds();
            // With no game level ids the new row starts at level 0. Its unlock type is taken from
            // the config model.
            values.put(LEVEL, levels.isEmpty() ? 0 : levels.get(0));
            values.put(UNLOCK_TYPE, model.unlockType);
            insert(model, values);
        }
    }

    private static void updateOrSaveSync(ImageModel model) {
        ContentValues values = allValues(model);
        // Tries update first, so the model's benefit status reaches the table only when the row is
        // new.
        if (update(model.realId, values) == 0) {
            insert(model, values);
        }
    }

    /**
     * Saves the whole model off the main thread; the callback, if any, runs once on the main
     * thread.
     */
    public static void updateOrSave(ImageModel model, Callback<Boolean> callback) {
        // The sync save runs on the io thread, and true goes to the callback once the update or
        // insert returns.
        RxUtils.io(args -> {
            updateOrSaveSync(model);
            return true;
        }, callback);
    }

    /**
     * Saves the board of one picture off the main thread; (id, 0f, 0L, null, cb) clears it.
     */
    public static void updateOrSave(String realId, float progress, long usedTime, List<PuzzleSlice> snapshot, Callback<Boolean> callback) {
        RxUtils.io(args -> {
            // A blank realId ends with false and writes nothing.
            if (TextUtils.isEmpty(realId)) {
                return false;
            }
            ContentValues values = new ContentValues();
            values.put(PROGRESS, progress);
            values.put(USED_TIME, usedTime);
            // A null snapshot stores SQL NULL, which clears the saved board. Otherwise Gson writes
            // the slice list as JSON.
            values.put(PUZZLE_SLICES_JSON, snapshot == null ? null : new Gson().toJson(snapshot));
            if (update(realId, values) == 0) {
                // For an id not stored yet, a row is created from an ImageModel built with the id
                // twice. Only the board columns, the key and the benefit status are set, and the
                // other numeric columns take their defaults.
                ImageModel model = new ImageModel(realId, realId);
                insert(model, values);
            }
            return true;
        }, callback);
    }

    /**
     * Opens the picture; a null status keeps the stored unlocked levels.
     */
    public static void updateUnlockStatusSync(String realId, String levelsUnLockStatus) {
        ContentValues values = new ContentValues();
        // Unlock type 0 is written on every call, even when a status is given.
        values.put(UNLOCK_TYPE, 0);
        if (levelsUnLockStatus != null) {
            values.put(LEVELS_UNLOCK_STATUS, levelsUnLockStatus);
        }
        // When no row has this realId nothing changes, and the update count is ignored.
        update(realId, values);
    }

    private static boolean updateBenefitStatus(ImageModel model, int status) {
        if (model == null || TextUtils.isEmpty(model.realId)) {
            return false;
        }
        // The in-memory model changes even when no row matches, and in that case the method
        // returns false.
        model.benefitStatus = status;
        ContentValues values = new ContentValues();
        values.put(BENEFIT_STATUS, status);
        return update(model.realId, values) > 0;
    }

    public static boolean benefitReceived(ImageModel model) {
        return updateBenefitStatus(model, ImageModel.BENEFIT_RECEIVED);
    }

    /**
     * The piece is won but not claimed yet (also after a failed claim).
     */
    public static boolean benefitAvailable(ImageModel model) {
        return updateBenefitStatus(model, ImageModel.BENEFIT_GOT);
    }
}
