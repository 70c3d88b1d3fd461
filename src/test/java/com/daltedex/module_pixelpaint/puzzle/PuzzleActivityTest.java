/*
 * Runs the puzzle game under Robolectric on a fixed 360×640 dp xhdpi screen: opening puzzles from
 * the home's first card or other screens, dragging pieces from the tray to the board, hint and
 * perspective props, saving and restoring a board, the finish page, the trivia ticker, own photos
 * and the dialogs around them. openFirstCard goes through the home and fills the puzzle, panel and
 * tray fields, which the drag, position and progress helpers read, so it has to run before them.
 * Touches are sent to the window's decor view at screen coordinates from getGlobalVisibleRect, and
 * with the choreographer paused every animation advances only through idle's 16 ms frames. Most
 * checks assume the first image is cut 2 by 2, four pieces, as the "1/4" progress shows.
 */
package com.daltedex.module_pixelpaint.puzzle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.daltedex.module_pixelpaint.AppSingletons;
import com.daltedex.dialer.base.pref.PrefEssentialUtil;
import com.daltedex.dialer.base.pref.PrefUtil;
import com.daltedex.module_pixelpaint.R;
import com.daltedex.module_pixelpaint.activity.FancyActivity;
import com.daltedex.module_pixelpaint.activity_assist.GamePropsCountHelper;
import com.daltedex.module_pixelpaint.data.DbImageModel;
import com.daltedex.module_pixelpaint.datacenter.ModelManager;
import com.daltedex.module_pixelpaint.datacenter.model.CityModel;
import com.daltedex.module_pixelpaint.datacenter.model.ImageModel;
import com.daltedex.module_pixelpaint.dialog.LotteryRedPacketPuzzleDialog;
import com.daltedex.module_pixelpaint.dialog.LotteryRedPacketSuccessDialog;
import com.daltedex.module_pixelpaint.manager.ResManager;
import com.daltedex.module_pixelpaint.puzzle.bean.QuestionBean;
import com.daltedex.module_pixelpaint.puzzle.userdefined.ImageEditActivity;
import com.daltedex.module_pixelpaint.puzzle.userdefined.UserDefinedActivity;
import com.daltedex.module_pixelpaint.puzzle.view.PuzzlePanel;
import com.daltedex.module_pixelpaint.puzzle.view.PuzzleView;
import com.daltedex.permission.checker.PermissionRequestActivity;
import com.daltedex.smartdialer.v6.TPDTabActivity;


import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.shadows.ShadowLooper;

import standin.server.ServerForTests;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PuzzleActivityTest {
    /**
     * Frame length in milliseconds, about 60 frames a second; used both as the choreographer's
     * frame delay and as idle's step.
     */
    private static final long FRAME = 16;
    /**
     * Reused by loadHome within one test; setting it to null makes the next loadHome build a new
     * tab activity.
     */
    private ActivityController<TPDTabActivity> home;
    /**
     * Set by openFirstCard; tests that build another puzzle screen assign this and the two fields
     * below again, since the helpers act on whatever these point to.
     */
    private PuzzleActivity puzzle;
    private PuzzlePanel panel;
    private RecyclerView tray;

    @Before
    public void setUp() throws Exception {
        ServerForTests.start();
        // Clears model and helper singletons so stored state from an earlier test cannot leak into
        // this one.
        AppSingletons.reset();
        // frames come only as the clock advances, so the gift box's endless bounce cannot hold an idle
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(FRAME));
        PrefEssentialUtil.setKey("need_show_landing_page", false);
    }

    @Test
    public void cityCardOpensPuzzleWithPictureCutIntoTray() {
        openFirstCard();
        int n = PuzzleConfig.get().getSlice();
        assertEquals(n * n, tray.getAdapter().getItemCount());
        assertEquals(0, panel.getChildCount());
        Rect pieces = new Rect();
        tray.getGlobalVisibleRect(pieces);
        for (int prop : new int[]{R.id.iv_tips_cover, R.id.iv_show_cover}) {
            Rect shown = new Rect();
            puzzle.findViewById(prop).getGlobalVisibleRect(shown);
            assertTrue(shown.bottom <= pieces.top && shown.height() == puzzle.findViewById(prop).getHeight());
        }
        for (int k = 1; k <= n * n; k++) {
            File piece = new File(ResManager.getPath(puzzle.imageModel.realId, puzzle.imageModel.level) + k + ".png");
            assertEquals(puzzle.imageModel.singleWidth(), BitmapFactory.decodeFile(piece.getPath()).getWidth());
        }
    }

    @Test
    public void trayPieceDroppedOnItsCellIsPlacedAndRaisesProgress() {
        openFirstCard();
        dragFromTray(trayPosition(0), cellCenter(0));
        assertTrue(isRight((PuzzleView) panel.findViewById(0)));
        assertEquals(3, tray.getAdapter().getItemCount());
        assertEquals("1/4", progressText());
    }

    @Test
    public void wrongDropStaysLooseAndCanBeMovedAgain() {
        openFirstCard();
        dragFromTray(trayPosition(0), cellCenter(3));
        PuzzleView piece = (PuzzleView) panel.findViewById(0);
        assertEquals(1, piece.getPuzzleSlice().line);
        assertEquals(1, piece.getPuzzleSlice().column);
        assertEquals("0/4", progressText());

        dragPiece(piece, cellCenter(0));
        assertTrue(isRight(piece));
        assertEquals("1/4", progressText());
    }

    @Test
    public void joinedPiecesMoveTogether() {
        openFirstCard();
        dragFromTray(trayPosition(0), cellCenter(1));
        dragFromTray(trayPosition(2), cellCenter(3));

        dragPiece((PuzzleView) panel.findViewById(0), cellCenter(0));
        assertTrue(isRight((PuzzleView) panel.findViewById(0)));
        assertTrue(isRight((PuzzleView) panel.findViewById(2)));
        assertEquals("2/4", progressText());
        assertEquals(View.VISIBLE, puzzle.findViewById(R.id.iv_gift_box).getVisibility());
    }

    @Test
    public void loosePieceDroppedOnTrayGoesBack() {
        openFirstCard();
        dragFromTray(trayPosition(0), cellCenter(3));
        assertEquals(3, tray.getAdapter().getItemCount());

        Rect trayArea = new Rect();
        tray.getGlobalVisibleRect(trayArea);
        dragPiece((PuzzleView) panel.findViewById(0), new PointF(trayArea.centerX(), trayArea.centerY()));
        assertEquals(0, panel.getChildCount());
        assertEquals(4, tray.getAdapter().getItemCount());
    }

    @Test
    public void fancyCardOpensPuzzle() {
        loadHome();
        ImageModel image = DbImageModel.findAllByCityNameSync(ModelManager.getInstance().getCurrentAllCities().get(0).cityName).get(0);
        Intent card = new Intent(home.get(), FancyActivity.class).putExtra(FancyActivity.PARAM_DATA, image).putExtra(FancyActivity.PARAM_POSITION, 0);
        FancyActivity fancy = Robolectric.buildActivity(FancyActivity.class, card).setup().get();
        fancy.findViewById(R.id.fancy).findViewById(R.id.status_btn).performClick();

        Intent next = started(fancy, PuzzleActivity.class);
        assertEquals(image.realId, ((ImageModel) next.getExtras().getParcelable("INTENT_KEY_IMAGE_MODEL")).realId);
        assertTrue(fancy.isFinishing());
    }

    @Test
    public void fancyCardOfAFinishedImageUnlocksIt() {
        loadHome();
        ImageModel image = DbImageModel.findAllByCityNameSync(ModelManager.getInstance().getCurrentAllCities().get(0).cityName).get(1);
        image.complete();
        image.unlockType = 1;
        DbImageModel.updateOrSave(image, null);
        waitFor(() -> DbImageModel.findByIdSync(image.realId).isAnyComplete());
        Intent card = new Intent(home.get(), FancyActivity.class).putExtra(FancyActivity.PARAM_DATA, image).putExtra(FancyActivity.PARAM_POSITION, 1);
        Robolectric.buildActivity(FancyActivity.class, card).setup();
        assertEquals(0, DbImageModel.findByIdSync(image.realId).unlockType);
    }

    @Test
    public void redPacketMadeWithATitleOnlyOpensTheSuccessDialog() {
        loadHome();
        FragmentManager fragments = home.get().getSupportFragmentManager();
        LotteryRedPacketPuzzleDialog.newInstance("title").show(fragments, "red");
        idle(100);
        ((DialogFragment) fragments.findFragmentByTag("red")).getView().findViewById(R.id.iv_open).performClick();
        idle(100);
        assertTrue(fragments.findFragmentByTag("success") instanceof LotteryRedPacketSuccessDialog);
    }

    @Test
    public void hintAndPerspectivePropsWorkAndAreCounted() {
        GamePropsCountHelper.getInstance().addAwardProp(9, 1);
        GamePropsCountHelper.getInstance().addAwardProp(8, 1);
        openFirstCard();
        puzzle.findViewById(R.id.iv_tips_cover).performClick();
        idle(1000);
        assertTrue(isRight((PuzzleView) panel.findViewById(0)));
        assertEquals(3, tray.getAdapter().getItemCount());
        assertEquals(0, GamePropsCountHelper.getInstance().getPropStorage(9));

        View picture = puzzle.findViewById(R.id.ivSourceImage);
        puzzle.findViewById(R.id.iv_show_cover).performClick();
        assertEquals(0.4f, picture.getAlpha(), 0.001f);
        assertEquals(0, GamePropsCountHelper.getInstance().getPropStorage(8));
        waitFor(() -> picture.getAlpha() == 0f);
    }

    @Test
    public void rewardVideoRefillsEmptyProps() {
        openFirstCard();
        puzzle.findViewById(R.id.iv_tips_cover).performClick();
        idle(1000);
        puzzle.findViewById(R.id.iv_show_cover).performClick();
        idle(1000);
        assertEquals(2, GamePropsCountHelper.getInstance().getPropStorage(9));
        assertEquals(2, GamePropsCountHelper.getInstance().getPropStorage(8));
        TextView hints = puzzle.findViewById(R.id.tv_tips);
        waitFor(() -> "2".equals(hints.getText().toString()));
        assertEquals(0, panel.getChildCount());
    }

    @Test
    public void leavingSavesTheBoardAndReopeningRestoresIt() {
        openFirstCard();
        dragFromTray(trayPosition(0), cellCenter(0));
        dragFromTray(trayPosition(1), cellCenter(3));
        puzzle.onBackPressed();
        idle(100);
        guide().getView().findViewById(R.id.ibClose).performClick();
        waitFor(puzzle::isFinishing);

        home.pause().stop().destroy();
        home = null;
        openFirstCard();
        waitFor(() -> panel.getChildCount() == 2);
        assertTrue(isRight((PuzzleView) panel.findViewById(0)));
        assertEquals(1, ((PuzzleView) panel.findViewById(1)).getPuzzleSlice().line);
        assertEquals(1, ((PuzzleView) panel.findViewById(1)).getPuzzleSlice().column);
        assertEquals(2, tray.getAdapter().getItemCount());
        assertEquals("1/4", progressText());

        dragPiece((PuzzleView) panel.findViewById(1), cellCenter(1));
        dragFromTray(trayPosition(2), cellCenter(2));
        dragFromTray(trayPosition(3), cellCenter(3));
        waitFor(() -> puzzle.getSupportFragmentManager().findFragmentByTag("") != null);
        ((DialogFragment) puzzle.getSupportFragmentManager().findFragmentByTag("")).getView().findViewById(R.id.iv_close).performClick();
        PuzzleFinishActivity page = Robolectric.buildActivity(PuzzleFinishActivity.class, started(puzzle, PuzzleFinishActivity.class)).setup().get();
        page.findViewById(R.id.iv_upgrade).performClick();
        puzzle = Robolectric.buildActivity(PuzzleActivity.class, started(page, PuzzleActivity.class)).setup().get();
        panel = puzzle.findViewById(R.id.puzzlePanel);
        tray = puzzle.findViewById(R.id.recycler);
        waitFor(() -> tray.getAdapter() != null && tray.getChildCount() > 0);
        assertEquals(0, panel.getChildCount());
        assertEquals(9, tray.getAdapter().getItemCount());
    }

    @Test
    public void backGuideOkStaysAndIsShownOnlyOnce() {
        openFirstCard();
        puzzle.onBackPressed();
        idle(100);
        guide().getView().findViewById(R.id.ibOK).performClick();
        idle(100);
        assertFalse(puzzle.isFinishing());

        puzzle.onBackPressed();
        idle(100);
        assertNull(guide());
        waitFor(puzzle::isFinishing);
    }

    @Test
    public void completingShowsPictureUnlocksNextImageAndOpensFinishPage() {
        openFirstCard();
        String next = puzzle.imageModel.afterImageId;
        for (int k = 0; k < 4; k++) {
            dragFromTray(trayPosition(k), cellCenter(k));
        }
        assertEquals(1f, puzzle.findViewById(R.id.ivSourceImage).getAlpha(), 0f);
        waitFor(() -> DbImageModel.findByIdSync(next).unlockType == 0);
        waitFor(() -> puzzle.getSupportFragmentManager().findFragmentByTag("") != null);
        ((DialogFragment) puzzle.getSupportFragmentManager().findFragmentByTag("")).getView().findViewById(R.id.iv_close).performClick();
        waitFor(puzzle::isFinishing);

        Intent finish = started(puzzle, PuzzleFinishActivity.class);
        PuzzleFinishActivity page = Robolectric.buildActivity(PuzzleFinishActivity.class, finish).setup().get();
        assertTrue(((TextView) page.findViewById(R.id.tvTime)).getText().toString().matches("\\d\\d:\\d\\ds"));
        assertTrue(((TextView) page.findViewById(R.id.tvLine1)).getText().toString().contains("%"));
        page.findViewById(R.id.iv_next).performClick();
        Intent play = started(page, PuzzleActivity.class);
        assertEquals(next, ((ImageModel) play.getExtras().getParcelable("INTENT_KEY_IMAGE_MODEL")).realId);

        page = Robolectric.buildActivity(PuzzleFinishActivity.class, finish).setup().get();
        page.findViewById(R.id.iv_upgrade).performClick();
        play = started(page, PuzzleActivity.class);
        assertEquals(1, ((ImageModel) play.getExtras().getParcelable("INTENT_KEY_IMAGE_MODEL")).level);
        assertEquals(1, play.getExtras().getInt("UPGRADE_LEVEL"));

        page = Robolectric.buildActivity(PuzzleFinishActivity.class, finish).setup().get();
        page.findViewById(R.id.back).performClick();
        assertTrue(page.isFinishing());
    }

    @Test
    public void finishPageOfCitysLastImageOpensNextCityByTicketVideo() {
        loadHome();
        List<CityModel> cities = ModelManager.getInstance().getCurrentAllCities();
        List<ImageModel> images = DbImageModel.findAllByCityNameSync(cities.get(0).cityName);
        ImageModel last = images.get(images.size() - 1);
        last.complete();
        PuzzleFinishActivity.startActivity(home.get(), last, 0);
        PuzzleFinishActivity page = Robolectric.buildActivity(PuzzleFinishActivity.class, started(home.get(), PuzzleFinishActivity.class)).setup().get();
        assertFalse(cities.get(1).isCityUnlock());

        page.findViewById(R.id.iv_next).performClick();
        idle(100);
        assertTrue(ModelManager.getInstance().getCityByName(cities.get(1).cityName).isCityUnlock());
        assertTrue(page.isFinishing());
    }

    @Test
    public void triviaTickerShowsQuestionAndOpensItsDialog() {
        openFirstCard();
        View ticker = puzzle.findViewById(R.id.question_view);
        assertEquals(ticker.getWidth(), ticker.getTranslationX(), 0f);
        idle(3000);
        TextView question = ticker.findViewById(R.id.question_tv);
        QuestionBean expected = PuzzleQuestionHolder.getInstance().getQuestionList(puzzle.imageModel.name).get(1);
        assertEquals(0f, ticker.getTranslationX(), 0f);
        assertEquals(expected.getQuestion(), question.getText().toString());

        question.performClick();
        idle(100);
        DialogFragment dialog = (DialogFragment) puzzle.getSupportFragmentManager().findFragmentByTag("PuzzleQuestionDialog");
        assertEquals(expected.getAnswer(), ((TextView) dialog.getView().findViewById(R.id.tv_content)).getText().toString());

        // shown again on a screen that the framework then re-creates from its saved state
        ActivityController<UserDefinedActivity> host = Robolectric.buildActivity(UserDefinedActivity.class).setup();
        PuzzleQuestionDialog.getInstance(expected, puzzle.imageModel).show(host.get().getSupportFragmentManager(), "again");
        idle(100);
        Bundle saved = new Bundle();
        host.saveInstanceState(saved).pause().stop().destroy();
        host = Robolectric.buildActivity(UserDefinedActivity.class).setup(saved);
        idle(100);
        dialog = (DialogFragment) host.get().getSupportFragmentManager().findFragmentByTag("again");
        assertEquals(expected.getAnswer(), ((TextView) dialog.getView().findViewById(R.id.tv_content)).getText().toString());
    }

    @Test
    public void pieceThatCannotBeWrittenClosesThePuzzle() throws Exception {
        loadHome();
        ImageModel image = DbImageModel.findAllByCityNameSync(ModelManager.getInstance().getCurrentAllCities().get(0).cityName).get(0);
        // a file where the folder of the pieces belongs
        File folder = new File(ResManager.getPath(image.realId, image.level));
        // Both calls must return true: the parent folders are created new and the file takes the
        // path the piece folder needs.
        assertTrue(folder.getParentFile().mkdirs() && folder.createNewFile());
        puzzle = Robolectric.buildActivity(PuzzleActivity.class, new Intent(home.get(), PuzzleActivity.class).putExtra("INTENT_KEY_IMAGE_MODEL", image)).setup().get();
        waitFor(puzzle::isFinishing);
    }

    @Test
    public void alreadyCutPuzzleSetsUpItsOwnSizeAndNotThePreviousOnes() throws Exception {
        openFirstCard();
        ImageModel image = puzzle.imageModel;
        // the screen is first laid out only after its slicing is done, as when it opens behind another
        for (int level : new int[]{1, 0}) {
            ImageModel model = image.clone();
            model.level = level;
            ActivityController<PuzzleActivity> opening = Robolectric.buildActivity(PuzzleActivity.class,
                    new Intent(home.get(), PuzzleActivity.class).putExtra("INTENT_KEY_IMAGE_MODEL", model)).create().start();
            waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
            Thread.sleep(500);
            idle(FRAME);
            puzzle = opening.resume().visible().get();
            tray = puzzle.findViewById(R.id.recycler);
            waitFor(() -> tray.getAdapter() != null && tray.getChildCount() > 0);
            assertEquals(model.pieces() * model.pieces(), tray.getAdapter().getItemCount());
        }
    }

    @Test
    public void leavingAPuzzleBeforeItsFirstLayoutKeepsThePreviousPuzzlesBoard() throws Exception {
        openFirstCard();
        String played = puzzle.imageModel.realId;
        dragFromTray(trayPosition(0), cellCenter(0));
        puzzle.onBackPressed();
        idle(100);
        guide().getView().findViewById(R.id.ibClose).performClick();
        waitFor(puzzle::isFinishing);

        ImageModel other = DbImageModel.findAllByCityNameSync(ModelManager.getInstance().getCurrentAllCities().get(0).cityName).get(1);
        Robolectric.buildActivity(PuzzleActivity.class, new Intent(home.get(), PuzzleActivity.class).putExtra("INTENT_KEY_IMAGE_MODEL", other)).create().start().resume().pause();
        Thread.sleep(500);
        idle(FRAME);
        assertEquals(1, DbImageModel.findByIdSync(played).getPuzzleSlices().size());
    }

    @Test
    public void emptyQuestionListHidesTheTicker() throws Exception {
        openFirstCard();
        Field map = PuzzleQuestionHolder.class.getDeclaredField("mImageQuestionMap");
        map.setAccessible(true);
        ((Map<String, List<QuestionBean>>) map.get(PuzzleQuestionHolder.getInstance())).put(puzzle.imageModel.name, new ArrayList<>());
        try {
            puzzle = Robolectric.buildActivity(PuzzleActivity.class, puzzle.getIntent()).setup().get();
            idle(3000);
            assertEquals(View.INVISIBLE, puzzle.findViewById(R.id.question_view).getVisibility());
        } finally {
            AppSingletons.resetStatic(PuzzleQuestionHolder.class, "instance");
        }
    }

    @Test
    public void cameraOpensOnceAndOnlyWithStorageAndCameraBothGranted() {
        PrefUtil.setKey("key_first_request_camera_permission", true);
        loadHome();
        UserDefinedActivity uploads = Robolectric.buildActivity(UserDefinedActivity.class, new Intent(home.get(), UserDefinedActivity.class)).setup().get();
        int granted = PackageManager.PERMISSION_GRANTED;
        int denied = PackageManager.PERMISSION_DENIED;
        for (int[] answer : new int[][]{{granted, denied}, {granted, granted}}) {
            uploads.findViewById(R.id.ibTakePhoto).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.tv_go).performClick();
            Intent ask = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            Robolectric.buildActivity(PermissionRequestActivity.class, ask).setup().get()
                    .onRequestPermissionsResult(1, ask.getStringArrayExtra("permissions"), answer);
            idle(100);
            int opened = 0;
            for (Intent next; (next = shadowOf(uploads).getNextStartedActivity()) != null; ) {
                opened += MediaStore.ACTION_IMAGE_CAPTURE.equals(next.getAction()) ? 1 : 0;
            }
            assertEquals(answer[1] == granted ? 1 : 0, opened);
        }
    }

    @Test
    public void cardTabPastThePicturesLevelsChangesNothing() {
        ImageModel image = new ImageModel();
        image.realId = "photo";
        image.imageId = "photo";
        image.userDefined = true;
        image.gameLevels = "1";
        loadHome();
        FragmentActivity uploads = Robolectric.buildActivity(UserDefinedActivity.class, new Intent(home.get(), UserDefinedActivity.class)).setup().get();
        UserFancyCardDialog card = UserFancyCardDialog.getInstance(image);
        card.show(uploads.getSupportFragmentManager(), "UserFancyCardDialog");
        idle(100);
        TextView one = card.getView().findViewById(R.id.one_level);
        float selected = one.getTextSize();
        card.getView().findViewById(R.id.three_level).performClick();
        assertEquals(selected, one.getTextSize(), 0f);
    }

    @Test
    public void ownPhotoIsEditedListedAndPlayed() throws Exception {
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        loadHome();
        UserDefinedActivity.startActivity(home.get());
        UserDefinedActivity uploads = Robolectric.buildActivity(UserDefinedActivity.class, started(home.get(), UserDefinedActivity.class)).setup().get();
        uploads.findViewById(R.id.ibPictureSelect).performClick();
        idle(100);
        Intent pick = shadowOf(uploads).getNextStartedActivityForResult().intent;
        shadowOf(uploads).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        Intent editIntent = started(uploads, ImageEditActivity.class);

        ImageEditActivity edit = Robolectric.buildActivity(ImageEditActivity.class, editIntent).setup().get();
        EditText name = edit.findViewById(R.id.name_et);
        name.setText("我的第一张照片");
        assertEquals(6, name.getText().length());
        edit.findViewById(R.id.medium_bg).performClick();
        edit.findViewById(R.id.pic_upload).performClick();
        waitFor(edit::isFinishing);
        shadowOf(uploads).receiveResult(editIntent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());

        ImageModel saved = DbImageModel.findAllUserDefinedSync().get(0);
        assertEquals(name.getText().toString(), saved.name);
        assertEquals("1,2,3", saved.gameLevels);
        RecyclerView list = uploads.findViewById(R.id.recyclerView);
        waitFor(() -> list.getChildCount() == 2);
        list.getChildAt(0).performClick();
        idle(100);
        DialogFragment card = (DialogFragment) uploads.getSupportFragmentManager().findFragmentByTag("UserFancyCardDialog");
        card.getView().findViewById(R.id.btn_open).performClick();

        puzzle = Robolectric.buildActivity(PuzzleActivity.class, started(uploads, PuzzleActivity.class)).setup().get();
        tray = puzzle.findViewById(R.id.recycler);
        waitFor(() -> tray.getAdapter() != null && tray.getChildCount() > 0);
        assertEquals(9, tray.getAdapter().getItemCount());
    }

    /**
     * The next screen of that class the activity started (the host's return-from-background splash
     * ad may come in between).
     */
    private static Intent started(Activity from, Class<? extends Activity> screen) {
        // A one-slot array holds the match because the lambda can only capture effectively final
        // locals. Non-matching starts are drained and dropped, so a start of another screen in
        // between is skipped; the search stops at the first match.
        Intent[] found = new Intent[1];
        waitFor(() -> {
            for (Intent next; found[0] == null && (next = shadowOf(from).getNextStartedActivity()) != null; ) {
                if (next.getComponent() != null && screen.getName().equals(next.getComponent().getClassName())) {
                    found[0] = next;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /**
     * The leave guide is found by a tag equal to its class's simple name; null when it is not
     * shown.
     */
    private DialogFragment guide() {
        return (DialogFragment) puzzle.getSupportFragmentManager().findFragmentByTag(PuzzleCompleteGuideDialog.class.getSimpleName());
    }

    /**
     * Builds the tab activity only once per test, then waits until the card container exists and
     * holds cards.
     */
    private void loadHome() {
        if (home == null) {
            home = Robolectric.buildActivity(TPDTabActivity.class).setup();
        }
        Activity tab = home.get();
        waitFor(() -> tab.findViewById(R.id.card_container) != null && ((ViewGroup) tab.findViewById(R.id.card_container)).getChildCount() > 0);
    }

    /**
     * Clicks card 0, gives its panel 1 s to open, then presses the status button of the blank
     * panel found through the container's grandparent. The game is built from the intent the home
     * started, and the wait ends once the tray has an adapter and at least one child, so drags can
     * find their items.
     */
    private void openFirstCard() {
        loadHome();
        Activity tab = home.get();
        ViewGroup cards = tab.findViewById(R.id.card_container);
        cards.getChildAt(0).performClick();
        idle(1000);
        ((View) cards.getParent().getParent()).findViewById(R.id.blank).findViewById(R.id.status_btn).performClick();
        puzzle = Robolectric.buildActivity(PuzzleActivity.class, started(tab, PuzzleActivity.class)).setup().get();
        panel = puzzle.findViewById(R.id.puzzlePanel);
        tray = puzzle.findViewById(R.id.recycler);
        waitFor(() -> tray.getAdapter() != null && tray.getChildCount() > 0);
    }

    /**
     * Draws the progress view onto a 400 × 40 bitmap and returns the last text the shadow canvas
     * recorded, taken to be the progress label; the view must draw at least one text, or the index
     * is -1.
     */
    private String progressText() {
        Canvas canvas = new Canvas(Bitmap.createBitmap(400, 40, Bitmap.Config.ARGB_8888));
        puzzle.findViewById(R.id.puzzleProgressView).draw(canvas);
        ShadowLegacyCanvas shadow = (ShadowLegacyCanvas) Shadow.extract(canvas);
        return shadow.getDrawnTextEvent(shadow.getTextHistoryCount() - 1).text;
    }

    /**
     * Positions shift as pieces leave the tray, so the piece index is matched against item ids on
     * each call.
     */
    private int trayPosition(int index) {
        for (int position = 0; position < tray.getAdapter().getItemCount(); position++) {
            if (tray.getAdapter().getItemId(position) == index) {
                return position;
            }
        }
        throw new AssertionError("piece " + index + " is not in the tray");
    }

    private static boolean isRight(PuzzleView view) {
        int n = PuzzleConfig.get().getSlice();
        return view.getPuzzleSlice().line == view.getPuzzleSlice().index / n && view.getPuzzleSlice().column == view.getPuzzleSlice().index % n;
    }

    /**
     * One cell size, width / n, is used for both rows and columns, so the board is taken to be
     * square. For example, with a 600 px board and n = 2 each cell is 300 px, and index 3 gives
     * left + 450, top + 450.
     */
    private PointF cellCenter(int index) {
        int n = PuzzleConfig.get().getSlice();
        Rect board = new Rect();
        panel.getGlobalVisibleRect(board);
        float cell = (float) panel.getWidth() / n;
        return new PointF(board.left + (index % n + 0.5f) * cell, board.top + (index / n + 0.5f) * cell);
    }

    /**
     * The item must be laid out, or findViewByPosition returns null. A short move, 2 px right and
     * 10 px up, comes before the jump to the target, and the 1 s idle lets the drop animations
     * finish.
     */
    private void dragFromTray(int position, PointF to) {
        Rect item = new Rect();
        tray.getLayoutManager().findViewByPosition(position).getGlobalVisibleRect(item);
        touch(MotionEvent.ACTION_DOWN, item.centerX(), item.centerY());
        touch(MotionEvent.ACTION_MOVE, item.centerX() + 2, item.centerY() - 10);
        touch(MotionEvent.ACTION_MOVE, to.x, to.y);
        touch(MotionEvent.ACTION_UP, to.x, to.y);
        idle(1000);
    }

    /**
     * Starts at the piece's exact centre so the touch lands on it and not on a neighbour.
     */
    private void dragPiece(PuzzleView piece, PointF to) {
        Rect from = new Rect();
        piece.getGlobalVisibleRect(from);
        touch(MotionEvent.ACTION_DOWN, from.exactCenterX(), from.exactCenterY());
        touch(MotionEvent.ACTION_MOVE, to.x, to.y);
        touch(MotionEvent.ACTION_UP, to.x, to.y);
        idle(1000);
    }

    /**
     * One single-pointer event with its down time and event time both now; it goes to the decor
     * view, so x and y are window coordinates, and it is recycled once dispatched.
     */
    private void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        puzzle.getWindow().getDecorView().dispatchTouchEvent(event);
        event.recycle();
    }

    /**
     * Advances the clock frame by frame, so animations run as on a device.
     */
    private static void idle(long millis) {
        // Rounds up to whole frames: idle(100) runs seven frames, t = 0 to 96, which is 112 ms,
        // and idle(0) does nothing.
        for (long t = 0; t < millis; t += FRAME) {
            ShadowLooper.idleMainLooper(FRAME, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * Same limit as a 200-round poll, but each round idles one frame, so the paused choreographer
     * keeps advancing; an interrupt is turned into an AssertionError so callers need no throws
     * clause.
     */
    private static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            idle(FRAME);
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue(condition.getAsBoolean());
    }
}
