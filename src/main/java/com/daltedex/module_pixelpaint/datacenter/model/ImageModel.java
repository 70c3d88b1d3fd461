package com.daltedex.module_pixelpaint.datacenter.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.daltedex.module_pixelpaint.gamecenter.GameHolder;
import com.daltedex.module_pixelpaint.puzzle.bean.GameLevel;
import com.daltedex.module_pixelpaint.puzzle.bean.PuzzleSlice;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * One puzzle picture: an image of the home config or a user upload. The config fields are the
 * config keys; level, progress, used time, the saved board, completed levels, unlock and benefit
 * state are kept on the device (DbImageModel).
 */
public class ImageModel implements Parcelable, Cloneable {
    public static final int BENEFIT_NONE = 0;
    public static final int BENEFIT_GOT = 1;
    public static final int BENEFIT_RECEIVED = 2;

    public String realId;
    public String imageId;
    public String preImageId;
    public String afterImageId;
    public String parentCityName;
    public String name;
    public String imageOrigin;
    public String imageIconUrl;
    public String desc;
    public String tagName;
    public String star;
    /**
     * Comma list of the level ids offered, in play order, e.g. "0,1,2".
     */
    public String gameLevels;
    /**
     * Comma list of the level ids finished; null or empty for none.
     */
    public String completeGameLevels;
    /**
     * Gson of the pieces lying on the board, or null.
     */
    public String puzzleSlicesJson;
    /**
     * Comma list of the level ids unlocked.
     */
    public String levelsUnLockStatus;
    /**
     * Current level id.
     */
    public int level;
    /**
     * 0 open, 1 locked (unlocked by a video), 2 subscribe.
     */
    public int unlockType;
    /**
     * Whether finishing the picture wins a benefit piece.
     */
    public boolean benefitPiece;
    /**
     * BENEFIT_NONE go play, BENEFIT_GOT waiting to be claimed, BENEFIT_RECEIVED claimed.
     */
    public int benefitStatus;
    public float progress;
    public long usedTime;
    public boolean userDefined;

    public ImageModel() {
    }

    public ImageModel(String realId, String imageId) {
        this.realId = realId;
        this.imageId = imageId;
    }

    private GameLevel currentGameLevel() {
        return GameHolder.getInstance().getGameLevel(level);
    }

    public int pieces() {
        return currentGameLevel().pieces;
    }

    public int singleWidth() {
        return currentGameLevel().singleWidth;
    }

    public int allWidth() {
        return currentGameLevel().allWidth;
    }

    public int allHeight() {
        return currentGameLevel().allHeight;
    }

    public int overlap() {
        return currentGameLevel().overlap;
    }

    static List<Integer> parseLevels(String levels) {
        List<Integer> result = new ArrayList<>();
        if (TextUtils.isEmpty(levels)) {
            return result;
        }
        for (String item : levels.split(",")) {
            try {
                result.add(Integer.parseInt(item.trim()));
            } catch (NumberFormatException ignored) {
            }
        }
        return result;
    }

    /**
     * The level ids offered, in play order.
     */
    public List<Integer> getGameLevelIds() {
        return parseLevels(gameLevels);
    }

    public List<GameLevel> getAllGameLevel() {
        List<GameLevel> result = new ArrayList<>();
        for (int id : getGameLevelIds()) {
            result.add(GameHolder.getInstance().getGameLevel(id));
        }
        return result;
    }

    private boolean isLevelComplete(int levelId) {
        return parseLevels(completeGameLevels).contains(levelId);
    }

    /**
     * Index in getAllGameLevel() of the first offered level not yet finished; -1 when all are.
     */
    public int nextLevelIndex() {
        List<Integer> ids = getGameLevelIds();
        for (int i = 0; i < ids.size(); i++) {
            if (!isLevelComplete(ids.get(i))) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The first offered level not yet finished, or null when every level is finished.
     */
    public GameLevel nextLevel() {
        int index = nextLevelIndex();
        return index < 0 ? null : getAllGameLevel().get(index);
    }

    /**
     * The offered level after the current one, or the current one when it is the last.
     */
    public int getLevelForLockStatus() {
        List<Integer> ids = getGameLevelIds();
        int index = ids.indexOf(level);
        if (index >= 0 && index + 1 < ids.size()) {
            return ids.get(index + 1);
        }
        return level;
    }

    public boolean isFirstLevel() {
        List<Integer> ids = getGameLevelIds();
        return ids.isEmpty() || ids.get(0) == level;
    }

    /**
     * True when there is no higher level to move up to.
     */
    public boolean isUnlockMaxLevel() {
        return getLevelForLockStatus() == level;
    }

    public boolean isAnyComplete() {
        return !parseLevels(completeGameLevels).isEmpty();
    }

    public boolean isAllComplete() {
        if (!isAnyComplete()) {
            return false;
        }
        for (int id : getGameLevelIds()) {
            if (!isLevelComplete(id)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Marks the current level finished.
     */
    public void complete() {
        if (!isLevelComplete(level)) {
            completeGameLevels = TextUtils.isEmpty(completeGameLevels) ? String.valueOf(level) : completeGameLevels + "," + level;
        }
    }

    /**
     * Opens the picture and records the current level as unlocked.
     */
    public void unlock() {
        unlockType = 0;
        if (!parseLevels(levelsUnLockStatus).contains(level)) {
            levelsUnLockStatus = TextUtils.isEmpty(levelsUnLockStatus) ? String.valueOf(level) : levelsUnLockStatus + "," + level;
        }
    }

    public void resetProgress() {
        progress = 0;
        usedTime = 0;
        puzzleSlicesJson = null;
    }

    /**
     * The saved board, a new mutable list on every call; null when nothing is saved.
     */
    public List<PuzzleSlice> getPuzzleSlices() {
        if (TextUtils.isEmpty(puzzleSlicesJson)) {
            return null;
        }
        return new Gson().fromJson(puzzleSlicesJson, new TypeToken<ArrayList<PuzzleSlice>>() {
        }.getType());
    }

    /**
     * Null clears the saved board.
     */
    public void setPuzzleSlices(List<PuzzleSlice> slices) {
        puzzleSlicesJson = slices == null ? null : new Gson().toJson(slices);
    }

    public boolean existBenefitPiece() {
        return benefitPiece && !userDefined;
    }

    public boolean isBenefitNone() {
        return benefitStatus == BENEFIT_NONE;
    }

    public boolean isBenefitGot() {
        return benefitStatus == BENEFIT_GOT;
    }

    public boolean isBenefitReceived() {
        return benefitStatus == BENEFIT_RECEIVED;
    }

    @Override
    public ImageModel clone() {
        try {
            return (ImageModel) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The Parcel constructor reads the fields in this order.
        dest.writeString(realId);
        dest.writeString(imageId);
        dest.writeString(preImageId);
        dest.writeString(afterImageId);
        dest.writeString(parentCityName);
        dest.writeString(name);
        dest.writeString(imageOrigin);
        dest.writeString(imageIconUrl);
        dest.writeString(desc);
        dest.writeString(tagName);
        dest.writeString(star);
        dest.writeString(gameLevels);
        dest.writeString(completeGameLevels);
        dest.writeString(puzzleSlicesJson);
        dest.writeString(levelsUnLockStatus);
        dest.writeInt(level);
        dest.writeInt(unlockType);
        dest.writeByte((byte) (benefitPiece ? 1 : 0));
        dest.writeInt(benefitStatus);
        dest.writeFloat(progress);
        dest.writeLong(usedTime);
        dest.writeByte((byte) (userDefined ? 1 : 0));
    }

    protected ImageModel(Parcel in) {
        realId = in.readString();
        imageId = in.readString();
        preImageId = in.readString();
        afterImageId = in.readString();
        parentCityName = in.readString();
        name = in.readString();
        imageOrigin = in.readString();
        imageIconUrl = in.readString();
        desc = in.readString();
        tagName = in.readString();
        star = in.readString();
        gameLevels = in.readString();
        completeGameLevels = in.readString();
        puzzleSlicesJson = in.readString();
        levelsUnLockStatus = in.readString();
        level = in.readInt();
        unlockType = in.readInt();
        benefitPiece = in.readByte() != 0;
        benefitStatus = in.readInt();
        progress = in.readFloat();
        usedTime = in.readLong();
        userDefined = in.readByte() != 0;
    }

    public static final Creator<ImageModel> CREATOR = new Creator<ImageModel>() {
        @Override
        public ImageModel createFromParcel(Parcel source) {
            return new ImageModel(source);
        }

        @Override
        public ImageModel[] newArray(int size) {
            return new ImageModel[size];
        }
    };
}
