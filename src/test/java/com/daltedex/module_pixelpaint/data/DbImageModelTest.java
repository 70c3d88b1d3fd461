/*
 * Checks how DbImageModel stores an image's saved work: the puzzle board, progress and time
 * played, level progress, and unlock and benefit flags. These must also survive a config reload
 * and a save of an out-of-date copy. setUp clears the ModelManager and DbImageModel singletons and
 * loads CONFIG. Helpers turn callback-based saves and loads into blocking waits on the main
 * looper.
 */
package com.daltedex.module_pixelpaint.data;

import static com.daltedex.module_pixelpaint.AppSingletons.resetStatic;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import com.daltedex.module_pixelpaint.datacenter.ModelManager;
import com.daltedex.module_pixelpaint.datacenter.model.ImageModel;
import com.daltedex.module_pixelpaint.framework.thread.Callback;
import com.daltedex.module_pixelpaint.gamecenter.GameHolder;
import com.daltedex.module_pixelpaint.puzzle.bean.PuzzleSlice;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class DbImageModelTest {
    /**
     * One city, "A", with image 11 (levels 1,2, unlockType 0, benefit piece) and image 12 (levels
     * 2,3, unlockType 1). %s is image 11's name, so loadConfig can tell when a reload has been
     * written.
     */
    private static final String CONFIG = "[{\"cityName\":\"A\",\"cityLockType\":0,\"imageModelList\":["
            + "{\"realId\":\"11\",\"name\":\"%s\",\"gameLevels\":\"1,2\",\"unlockType\":0,\"benefitPiece\":true},"
            + "{\"realId\":\"12\",\"name\":\"two\",\"gameLevels\":\"2,3\",\"unlockType\":1}]}]";

    @Before
    public void setUp() throws Exception {
        resetStatic(ModelManager.class, "instance");
        resetStatic(DbImageModel.class, "sHelper");
        loadConfig("one");
    }

    @Test
    public void boardIsSavedRestoredAndCleared() throws Exception {
        PuzzleSlice placed = new PuzzleSlice();
        placed.index = 3;
        placed.imageId = "11";
        placed.line = 1;
        placed.column = 0;
        List<PuzzleSlice> board = new ArrayList<>();
        board.add(placed);
        // A default slice sits beside a placed one, to check that unset fields also come back
        // through the round trip.
        board.add(new PuzzleSlice());
        await(done -> DbImageModel.updateOrSave("11", 0.25f, 4000L, board, done));

        ImageModel saved = DbImageModel.findByIdSync("11");
        assertEquals(0.25f, ImageWorkInfoHelper.getImageProgress("11"), 0f);
        assertEquals(4000L, saved.usedTime);
        // The saved model goes through a Parcel before its slices are read, so the board must
        // survive both the database and parcelling.
        ImageModel carried = ImageModel.CREATOR.createFromParcel(parcel(saved));
        List<PuzzleSlice> restored = carried.getPuzzleSlices();
        assertEquals(board, restored);
        assertEquals(1, restored.get(0).line);
        // The untouched slice comes back with column -1.
        assertEquals(-1, restored.get(1).column);

        // Saving zero progress, zero time and a null board clears the board and time, while level
        // falls back to 1, image 11's first game level.
        await(done -> DbImageModel.updateOrSave("11", 0f, 0L, null, done));
        ImageModel cleared = DbImageModel.findByIdSync("11");
        assertNull(cleared.getPuzzleSlices());
        assertEquals(0L, cleared.usedTime);
        assertEquals(1, cleared.level);
    }

    @Test
    public void completedLevelsLeadToTheNextLevelUntilAllAreDone() throws Exception {
        resetStatic(GameHolder.class, "instance");
        // Level data comes from GameHolder, so its singleton is rebuilt, and the test waits until
        // level 2 is loaded before any level checks.
        waitUntil(() -> GameHolder.getInstance().getGameLevel(2).level == 2);
        ImageModel model = DbImageModel.findByIdSync("11");
        assertFalse(model.isAnyComplete());
        assertTrue(model.isFirstLevel());
        model.complete();
        await(done -> DbImageModel.updateOrSave(model, done));

        ImageModel stored = DbImageModel.findByIdSync("11");
        assertEquals(1f, ImageWorkInfoHelper.getImageProgress("11"), 0f);
        // After level 1 of "1,2" is completed, the next level is at index 1, and lock status is
        // judged by level 2.
        assertEquals(1, stored.nextLevelIndex());
        assertEquals(2, stored.getLevelForLockStatus());
        assertFalse(stored.isAllComplete());
        // Moving to level 2 and completing it finishes both levels, so there is no next level and
        // the highest level counts as unlocked.
        stored.level = stored.nextLevel().level;
        stored.complete();
        assertTrue(stored.isAllComplete());
        assertNull(stored.nextLevel());
        assertTrue(stored.isUnlockMaxLevel());
    }

    @Test
    public void unlockAndBenefitSurviveConfigReloadAndStaleSaves() throws Exception {
        // This copy is read before 12 is unlocked and 11's benefit is taken, so saving it
        // afterwards must not undo either change.
        ImageModel stale = DbImageModel.findByIdSync("11");
        assertEquals(1, DbImageModel.findByIdSync("12").unlockType);
        ModelManager.getInstance().unlockImage("12");
        assertTrue(DbImageModel.benefitReceived(DbImageModel.findByIdSync("11")));
        await(done -> DbImageModel.updateOrSave(stale, done));
        // The reload renames image 11. Player state must be kept, while config fields such as name
        // are replaced.
        loadConfig("renamed");

        List<ImageModel> city = DbImageModel.findAllByCityNameSync("A");
        assertEquals("renamed", city.get(0).name);
        assertTrue(city.get(0).isBenefitReceived());
        assertEquals(0, city.get(1).unlockType);
        // Unlocked image 12 sits at level 2, the first of its levels "2,3".
        assertEquals(2, city.get(1).level);
        assertEquals(1, ModelManager.getInstance().getBenefitPiecesImageModelCountByCity("A"));
    }

    /**
     * Feeds CONFIG with the given first name, then waits until cities exist and image 11 carries
     * that name. This is the sign that the database write has finished.
     */
    private static void loadConfig(String firstName) throws Exception {
        ModelManager.getInstance().initData(String.format(CONFIG, firstName));
        waitUntil(() -> !ModelManager.getInstance().getCurrentAllCities().isEmpty()
                && DbImageModel.findByIdSync("11") != null && firstName.equals(DbImageModel.findByIdSync("11").name));
    }

    private interface Save {
        void run(Callback<Boolean> done);
    }

    /**
     * Runs a save and waits until its callback fires; the callback's Boolean value is ignored.
     */
    private static void await(Save save) throws Exception {
        boolean[] done = {false};
        save.run(value -> done[0] = true);
        waitUntil(() -> done[0]);
    }

    private static Parcel parcel(ImageModel model) {
        Parcel parcel = Parcel.obtain();
        model.writeToParcel(parcel, 0);
        // The position is rewound so that CREATOR reads from the start of what was just written.
        parcel.setDataPosition(0);
        return parcel;
    }

    /**
     * Polls up to 100 times, idling the main looper and sleeping 50 ms each time (about 5 s). The
     * final assert turns a timeout into a test failure.
     */
    public static void waitUntil(BooleanSupplier condition) throws Exception {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }
}
