/*
 * Keeps the lottery's draw chances, which it calls the exchange count, and the tasks that earn
 * them, storing all state in PrefUtil keys and serving it from a lazily created singleton. Daily
 * check-in and video tasks are counted under keys that embed today's date and are cached in memory
 * for that day. Four image missions and one city mission step through positions in ModelManager's
 * ordering, and level and upload awards are one-time flags. Each completing method grants one
 * chance through addExchangeCount, and useExchangeCount spends one. Static methods decide whether
 * to show the access dialog once per trigger type, resolving an AppCompatActivity from a Context.
 */
package com.daltedex.module_pixelpaint.data;

import android.content.Context;
import android.content.ContextWrapper;
import android.support.v4.util.Pair;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.WindowManager;

import com.daltedex.base.tplog.TLog;
import com.daltedex.dialer.base.pref.PrefUtil;
import com.daltedex.module_pixelpaint.PixelPaintExpEntry;
import com.daltedex.module_pixelpaint.datacenter.ModelManager;
import com.daltedex.module_pixelpaint.datacenter.model.CityModel;
import com.daltedex.module_pixelpaint.datacenter.model.ImageModel;
import com.daltedex.module_pixelpaint.dialog.LotteryAccessDialog;
import com.daltedex.module_pixelpaint.util.DateUtil;

import java.util.HashMap;
import java.util.List;

public class LotteryHelper {
    /**
     * Set on the first get() call, which also loads the stored exchange count.
     */
    private static LotteryHelper sInstance;

    private static final String MISSION_1 = "lottery_mission_1";
    private static final String MISSION_2 = "lottery_mission_2";
    private static final String MISSION_3 = "lottery_mission_3";
    private static final String MISSION_4 = "lottery_mission_4";
    private static final String MISSION_5 = "lottery_mission_5";

    /**
     * Only the four image mission keys are listed here, so getMaxMissionPosition never looks at
     * the city key MISSION_5.
     */
    private static final String[] ALL_MISSIONS = new String[]{MISSION_1, MISSION_2, MISSION_3, MISSION_4};

    public static final int STATUS_GO = 0;
    public static final int STATUS_DONE = 1;
    public static final int STATUS_FINISH = 2;

    public static final int SHOW_LOTTERY_DIALOG_CHANCE_EXIT_DRAW = 1;
    public static final int SHOW_LOTTERY_DIALOG_CHANCE_CLICK_BACK = 2;
    public static final int SHOW_LOTTERY_DIALOG_CHANCE_CLOSE_LOCK = 3;
    public static final int SHOW_LOTTERY_DIALOG_CHANCE_CLICK_TAB_2 = 4;

    /**
     * Daily cap on counted videos: addTaskCount stops at 9999, and isCompleteAllTask needs this
     * many videos today.
     */
    private final int mWtachVideoCount = 9999;
    /**
     * Daily cap for check-in and every other task type: one completion per day.
     */
    private final int mOtherTaskCount = 1;
    /**
     * -1 means today's count has not been read yet. Once set, getTaskProgress returns this
     * in-memory value instead of re-reading the pref, until the date changes.
     */
    private int mCurCheckInTask = -1;
    /**
     * Same -1 caching rule as mCurCheckInTask, for the watch-video count.
     */
    private int mCurWatchVideoTask = -1;
    /**
     * Date of the last getTaskProgress call. It starts null, so the first call always resets both
     * cached counts.
     */
    private String mTaskDay;
    /**
     * -1 until getExchangeCount reads the pref, whose default of 1 gives a new install one chance.
     */
    private int iExchangeCount = -1;
    public LotteryTaskType mCurrentTaskType = LotteryTaskType.TaskTypeNone;
    public static final String FIRST_START_TIME = "tp_app_first_startup_time";
    private static final String KEY_HAVEEXCHANGE_COUNT = "have_exchange_count";
    private static final String KEY_PRE = "show_lottery_dialog_chance_type_pre_";

    public enum LotteryTaskType {
        TaskTypeNone,
        TaskTypeCheckIn,
        TaskTypeWatchVideo
    }

    /**
     * Loading the exchange count at creation means the add and use methods start from the stored
     * value rather than from -1.
     */
    public static LotteryHelper get() {
        if (sInstance == null) {
            synchronized (LotteryHelper.class) {
                if (sInstance == null) {
                    sInstance = new LotteryHelper();
                    sInstance.getExchangeCount();
                }
            }
        }
        return sInstance;
    }

    /**
     * Returns true only when today's check-in and video counts reach their caps, the highest image
     * mission position reaches the image count, and the city position reaches the city count.
     */
    public boolean isCompleteAllTask() {
        int[] checkInReuslt = getTaskProgress(LotteryTaskType.TaskTypeCheckIn);
        int[] videoResult = getTaskProgress(LotteryTaskType.TaskTypeWatchVideo);
        if (checkInReuslt[0] < checkInReuslt[1]) {
            return false;
        }
        if (videoResult[0] < videoResult[1]) {
            return false;
        }

        if (getMaxMissionPosition() < ModelManager.getInstance().getAllImageCount()) {
            return false;
        }
        // The default of 1 matches the one used by getCityMissionByPosition and
        // completeCityMission.
        if (PrefUtil.getKeyInt(MISSION_5, 1) < ModelManager.getInstance().getAllCityCount()) {
            return false;
        }
        return true;
    }

    /**
     * Persists the new total immediately, so memory and pref stay equal.
     */
    public void addExchangeCount() {
        iExchangeCount = iExchangeCount + 1;
        PrefUtil.setKey(KEY_HAVEEXCHANGE_COUNT, iExchangeCount);
    }

    public void addExchangeCount(int n) {
        // Values below 1 are ignored, so this overload can never lower the count.
        if (n < 1) {
            return;
        }
        iExchangeCount = iExchangeCount + n;
        PrefUtil.setKey(KEY_HAVEEXCHANGE_COUNT, iExchangeCount);
    }

    /**
     * Returns false and changes nothing when no chance is left. Otherwise it spends one and
     * persists the new total.
     */
    public boolean useExchangeCount() {
        if (iExchangeCount <= 0) {
            return false;
        }
        iExchangeCount = iExchangeCount - 1;
        PrefUtil.setKey(KEY_HAVEEXCHANGE_COUNT, iExchangeCount);
        return true;
    }

    public int getExchangeCount() {
        if (iExchangeCount == -1) {
            iExchangeCount = PrefUtil.getKeyInt(KEY_HAVEEXCHANGE_COUNT, 1);
        }
        return iExchangeCount;
    }

    // 返回数组，[0,1]=>[当前达成,总体值个]
    public int[] getTaskProgress(LotteryTaskType taskType) {
        // 根据TaskType返回 已完成个数/总个数
        int[] result = new int[2];
        int taskCount = 0;
        // A new date clears both in-memory counts, so the next reads come from that day's keys.
        if (!DateUtil.today().equals(mTaskDay)) {
            mTaskDay = DateUtil.today();
            mCurCheckInTask = -1;
            mCurWatchVideoTask = -1;
        }
        switch (taskType) {
            case TaskTypeCheckIn:
                // The key embeds today's date, and the cached counts are dropped when the date
                // changes, so progress starts from 0 on a new day.
                taskCount = PrefUtil.getKeyInt("LotteryTaskProgress_" + DateUtil.today() + taskType, 0);
                result[0] = taskCount;
                result[1] = mOtherTaskCount;
                // The first read of the day caches the pref value. Later calls return the cache,
                // which addTaskCount keeps in step with the pref.
                if (mCurCheckInTask == -1) {
                    mCurCheckInTask = result[0];
                } else {
                    result[0] = mCurCheckInTask;
                }
                break;
            case TaskTypeWatchVideo:
                taskCount = PrefUtil.getKeyInt("LotteryTaskProgress_" + DateUtil.today() + taskType, 0);
                result[0] = taskCount;
                result[1] = mWtachVideoCount;
                if (mCurWatchVideoTask == -1) {
                    mCurWatchVideoTask = result[0];
                } else {
                    result[0] = mCurWatchVideoTask;
                }
                break;
            // TaskTypeNone reads its key without caching and uses the cap of 1.
            default:
                taskCount = PrefUtil.getKeyInt("LotteryTaskProgress_" + DateUtil.today() + taskType, 0);
                result[0] = taskCount;
                result[1] = mOtherTaskCount;
                break;
        }
        return result;
    }

    public void addTaskCount(LotteryTaskType taskType) {
        // 规定最多 观看视频/其他
        int[] result = getTaskProgress(taskType);
        // Must be built exactly as in getTaskProgress, the date followed by the enum constant's
        // name, or the count would be written to a different key.
        String key = "LotteryTaskProgress_" + DateUtil.today() + taskType;
        int taskCount = result[0];

        switch (taskType) {
            case TaskTypeWatchVideo:
                // Example: with 3 videos today this writes 4, moves the cache from 3 to 4
                // (getTaskProgress above has already set it) and grants one chance.
                if (taskCount < mWtachVideoCount) {
                    PrefUtil.setKey(key, ++taskCount);
                    mCurWatchVideoTask += 1;
                    addExchangeCount();
                }
                break;
            case TaskTypeCheckIn:
                // A second check-in on the same day does nothing, because the count is then 1,
                // which is not below the cap of 1.
                if (taskCount < mOtherTaskCount) {
                    PrefUtil.setKey(key, 1);
                    mCurCheckInTask = 1;
                    addExchangeCount();
                }
                // TaskTypeNone falls through the switch, so it is never counted or rewarded.
                break;
        }
    }

    /**
     * Returns false when the window rejects the dialog with a BadTokenException. Otherwise the
     * result follows needShowDialog.
     */
    public static boolean showDialogIfNecessary(Context context, int eTriggerType) {
        if (needShowDialog(eTriggerType)) {
            try {
                showAccessDialog(context, eTriggerType);
            } catch (WindowManager.BadTokenException e) {
                return false;
            }
            return true;
        }
        return false;
    }

    /**
     * Checks run in order. The lottery must be enabled and the lottery page not yet visited, then
     * each trigger type passes at most once.
     */
    private static boolean needShowDialog(int eTriggerType) {
        if (!PixelPaintExpEntry.canShowLottery()) {
            return false;
        }
        boolean hasEnter = PrefUtil.getKeyBoolean("has_enter_lottery_page", false);
        if (hasEnter) {
            return false;
        }
        // Example: a trigger of 2 (system back) gives the key
        // show_lottery_dialog_chance_type_pre_2.
        String key = String.format("%s%s", KEY_PRE, eTriggerType);
        boolean hasShow = PrefUtil.getKeyBoolean(key, false);
        if (hasShow) {
            return false;
        }
        boolean ret = false;
        long now = System.currentTimeMillis();
        long install = PrefUtil.getKeyLong(FIRST_START_TIME, 0L);
        // 1000*60*60*24 = 86,400,000 ms, one day after first start. A missing start time reads as
        // 0, so the difference is huge and the result is false.
        if (now - install < 1000 * 60 * 60 * 24) {
            ret = true;
        }
        // The trigger is marked as shown even when the day has passed, so a later call with this
        // type always returns false.
        PrefUtil.setKey(key, true);
        return ret;
    }

    private static void showAccessDialog(Context context, int eTriggerType) {
        AppCompatActivity activity = getActivity(context);
        if (activity == null) {
            return;
        }
        // The flag is cleared before the dialog opens. The tag passed to the dialog comes from
        // getTag.
        PrefUtil.setKey("key_lottery_dialog", false);
        LotteryAccessDialog.getInstance(getTag(eTriggerType)).show(activity.getSupportFragmentManager(), "LotteryAccessDialog");
    }

    /**
     * Walks the ContextWrapper chain through getBaseContext until it finds an AppCompatActivity.
     * It returns null when the context is null or the chain holds no such activity.
     */
    public static AppCompatActivity getActivity(Context context) {
        if (context == null) {
            return null;
        }
        if (context instanceof AppCompatActivity) {
            return (AppCompatActivity) context;
        } else if (context instanceof ContextWrapper) {
            while (context instanceof ContextWrapper) {
                if (context instanceof AppCompatActivity) {
                    return (AppCompatActivity) context;
                }
                context = ((ContextWrapper) context).getBaseContext();
            }
        }
        return null;
    }

    /**
     * The level number is appended to this key, giving for example award_play_level2.
     */
    private static final String AWARD_PLAY_LEVEL = "award_play_level";
    private static final String AWARD_UPLOAD_PIC = "award_upload_pic";

    // 所有图片任务中记录的最大任务位置，至少为3
    private int getMaxMissionPosition() {
        // Starts at 3, so the result is at least 3 even when every stored position is lower.
        int result = 3;
        for (int i = 0; i < ALL_MISSIONS.length; i++) {
            // Slot i defaults to position i, the same defaults that getImageMissionByPosition and
            // completeImageMission use.
            int position = PrefUtil.getKeyInt(ALL_MISSIONS[i], i);
            if (position > result) {
                result = position;
            }
        }
        return result;
    }

    // 返回的int 当为1时如果ImageModel为空则这个图还未解锁
    public Pair<ImageModel, Integer> getImageMissionByPosition(HashMap<String, ImageModel> map, int pos) {
        String key = MISSION_1;
        int defaultPosition = 0;
        switch (pos) {
            case 1:
                key = MISSION_1;
                defaultPosition = 0;
                break;
            case 2:
                key = MISSION_2;
                defaultPosition = 1;
                break;
            case 3:
                key = MISSION_3;
                defaultPosition = 2;
                break;
            case 4:
                key = MISSION_4;
                defaultPosition = 3;
                break;
            default:
                break;
        }
        int keyInt = PrefUtil.getKeyInt(key, defaultPosition);
        TLog.i("lottery_task", "missionPosition:" + keyInt);
        String id = ModelManager.getInstance().getImageByMissionPostion(keyInt);
        TLog.i("lottery_task", "imageId:" + id);
        int result = 0;
        if (TextUtils.isEmpty(id)) {
            // Example: with 20 images, position 25 finds no id, so position 5 is looked up and the
            // status becomes 2. The image count is subtracted only once.
            id = ModelManager.getInstance().getImageByMissionPostion(keyInt - ModelManager.getInstance().getAllImageCount());
            result = 2;
        }
        ImageModel im = map.get(id);
        // An image at a wrapped position never reports status 1, even when it is complete.
        if (im != null && im.isAnyComplete() && result == 0) {
            TLog.i("lottery_task", "done_imageId:" + id);
            result = 1;
        }
        return new Pair<>(im, result);
    }

    // 当为1时如果ImageModel为空则这个图还未解锁
    public Pair<CityModel, Integer> getCityMissionByPosition() {
        int result = 0;
        int keyInt = PrefUtil.getKeyInt(MISSION_5, 1);
        String id = ModelManager.getInstance().getCityByMissionPosition(keyInt);
        if (TextUtils.isEmpty(id)) {
            id = ModelManager.getInstance().getCityByMissionPosition(keyInt - 1);
            result = 2;
        }
        CityModel cm = ModelManager.getInstance().getCityByName(id);
        if (cm == null) {
            List<CityModel> list = ModelManager.getInstance().getCurrentAllCities();
            int size = list == null ? 0 : list.size();
            if (size > 0) {
                cm = list.get(size - 1);
            }
        }
        if (cm != null && cm.cityLockType == 0 && result == 0) {
            result = 1;
        }
        return new Pair<CityModel, Integer>(cm, result);
    }

    /**
     * Advances the city position by one with no upper bound and grants a chance. A position past
     * the last city is handled by the step-back in getCityMissionByPosition.
     */
    public void completeCityMission() {
        int keyInt = PrefUtil.getKeyInt(MISSION_5, 1);
        PrefUtil.setKey(MISSION_5, keyInt + 1);
        addExchangeCount();
    }

    /**
     * Moves the chosen slot to one past the highest position of all four slots, so the slots do
     * not share a position. When that reaches the image count, it stores the slot's own position
     * plus the image count instead, which getImageMissionByPosition reports with status 2 when
     * ModelManager has no image there.
     */
    public void completeImageMission(int completeLevel) {
        String key = MISSION_1;
        int defaultPosition = 0;
        switch (completeLevel) {
            case 1:
                key = MISSION_1;
                defaultPosition = 0;
                break;
            case 2:
                key = MISSION_2;
                defaultPosition = 1;
                break;
            case 3:
                key = MISSION_3;
                defaultPosition = 2;
                break;
            case 4:
                key = MISSION_4;
                defaultPosition = 3;
                break;
            default:
                break;
        }
        int keyInt = PrefUtil.getKeyInt(key, defaultPosition);
        int max = getMaxMissionPosition() + 1;
        if (max >= ModelManager.getInstance().getAllImageCount()) {
            // Example: with 20 images, a maximum of 19 gives 20, which is at least 20, so a slot
            // at 5 is set to 25.
            max = keyInt + ModelManager.getInstance().getAllImageCount();
        }
        PrefUtil.setKey(key, max);
        addExchangeCount();
    }

    public boolean isAwardLevel(int level) {
        return PrefUtil.getKeyBoolean(AWARD_PLAY_LEVEL + level, false);
    }

    /**
     * Grants a chance only on the first call for each level, then sets the flag.
     */
    public void awardLevel(int level) {
        if (isAwardLevel(level)) {
            return;
        }
        addExchangeCount();
        PrefUtil.setKey(AWARD_PLAY_LEVEL + level, true);
    }

    public boolean isAwardUpload() {
        return PrefUtil.getKeyBoolean(AWARD_UPLOAD_PIC, false);
    }

    /**
     * Grants a chance only once, then sets the flag.
     */
    public void awardUpload() {
        if (isAwardUpload()) {
            return;
        }
        addExchangeCount();
        PrefUtil.setKey(AWARD_UPLOAD_PIC, true);
    }


    /**
     * Maps a SHOW_LOTTERY_DIALOG_CHANCE_* value to the tag that showAccessDialog gives the dialog.
     */
    public static String getTag(int eTriggerType) {
        String tag = "";
        // Any other value gives an empty tag.
        if (eTriggerType == SHOW_LOTTERY_DIALOG_CHANCE_EXIT_DRAW) {
            tag = "left_btn_exit_draw";
        } else if (eTriggerType == SHOW_LOTTERY_DIALOG_CHANCE_CLICK_BACK) {
            tag = "click_system_back_btn";
        } else if (eTriggerType == SHOW_LOTTERY_DIALOG_CHANCE_CLOSE_LOCK) {
            tag = "click_close_lock";
        } else if (eTriggerType == SHOW_LOTTERY_DIALOG_CHANCE_CLICK_TAB_2) {
            tag = "click_gushiji_tab";
        }
        return tag;
    }

}
