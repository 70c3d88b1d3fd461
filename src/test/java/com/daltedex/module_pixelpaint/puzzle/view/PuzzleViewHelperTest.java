/*
 * Checks the snapping, grouping, hint, intro, progress, win and save/restore rules of
 * PuzzleViewHelper and PuzzlePanel under Robolectric. setUp configures the shared PuzzleConfig
 * singleton before building a fresh panel, so each test starts from the same board settings. Every
 * test drops pieces through place or placeInCell, then idles the main looper so snaps and
 * animations can settle. Only after that does it read cells, coordinates, groups and progress.
 */
package com.daltedex.module_pixelpaint.puzzle.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.FrameLayout;

import com.daltedex.module_pixelpaint.datacenter.model.ImageModel;
import com.daltedex.module_pixelpaint.puzzle.PuzzleConfig;
import com.daltedex.module_pixelpaint.puzzle.bean.PuzzleSlice;
import com.daltedex.module_pixelpaint.puzzle.bean.SnapDrag;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/**
 * The board's rules on a 3 × 3 board of 660 px as PuzzleActivity.initPanel sets it up for level 1
 * (pieces of 340 px with 60 px tabs, scale 1): cells of 220 px, a piece in cell (line, column)
 * lies at (column × 220 - 60, line × 220 - 60).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PuzzleViewHelperTest {
    /**
     * 660 px board split into 3 columns gives 220 px cells.
     */
    private static final int CELL = 220;
    /**
     * Same value passed to setOverlap, so a piece's origin sits one tab above and left of its
     * cell.
     */
    private static final int TAB = 60;

    private Activity activity;
    private PuzzlePanel panel;

    @Before
    public void setUp() {
        // setup() drives the activity to resumed, so views added later can be measured and laid
        // out.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        PuzzleConfig.get().setGameId("rules").setAssetsFolderPath(activity.getCacheDir() + "/").setSlice(3)
                .setSliceSize(340).setPanelSize(660).setOverlap(TAB).setScale(1f);
        panel = newPanel();
    }

    @Test
    public void dropSnapsToNearestCellInsideTheBoard() {
        // Drops piece 4 at (250, 60); the nearest cell is (1, 1), so it must land exactly at (160,
        // 160). Index 4 belongs in that cell (index = line × 3 + column), so it counts as right
        // and is locked.
        PuzzleView four = place(4, 1 * CELL - TAB + 90, 1 * CELL - TAB - 100);
        assertCell(four, 1, 1);
        assertEquals(CELL - TAB, four.getX(), 0f);
        assertEquals(CELL - TAB, four.getY(), 0f);
        assertTrue(PuzzleViewHelper.isInRightPlace(four));
        assertFalse(PuzzleViewHelper.isCanDrag(four));

        // Far outside the board, the column clamps to 2 and the line to 0. Index 0 belongs in (0,
        // 0), so the piece stays loose.
        PuzzleView zero = place(0, 2000, -700);
        assertCell(zero, 0, 2);
        assertFalse(PuzzleViewHelper.isInRightPlace(zero));
        assertTrue(PuzzleViewHelper.isCanDrag(zero));
    }

    @Test
    public void neighboursInTheirRightOffsetJoinAndMoveTogether() {
        PuzzleView zero = placeInCell(0, 1, 0);
        PuzzleView one = placeInCell(1, 1, 1);
        PuzzleView four = placeInCell(4, 2, 1);
        PuzzleView eight = placeInCell(8, 2, 2);
        PuzzleView three = placeInCell(3, 0, 2);

        // One sits right of zero and four sits below one, both at their proper offsets, so they
        // join. Eight is right of four but is not index 5, so it stays out. Three has no proper
        // neighbour next to it and forms a group of one.
        SnapDrag group = PuzzleViewHelper.checkSnap(zero);
        assertEquals(Arrays.asList(zero, one, four), new ArrayList<>(group.snapDrags));
        assertEquals(1, PuzzleViewHelper.checkSnap(three).snapDrags.size());

        // dragged two lines up: the group stops at the top edge, one line up
        zero.setY(zero.getY() - 2 * CELL);
        PuzzleViewHelper.calculateViewPosition(zero, group, zero.getOnDragListener());
        // Lets the snap animations finish before cells are read.
        idle();
        assertCell(zero, 0, 0);
        assertCell(one, 0, 1);
        assertCell(four, 1, 1);
        assertCell(eight, 2, 2);
        assertEquals(TAB * -1f, one.getY(), 0f);
        // Zero, one, four and eight are right; three is not.
        assertEquals(4f / 9, panel.getProgress(), 1e-6);
    }

    @Test
    public void hintPlacesLowestMissingPieceAndFreesItsCell() {
        placeInCell(0, 0, 0);
        PuzzleView five = placeInCell(5, 0, 1);

        // Only 0 is right, so the lowest missing index is 1. Its cell (0, 1) lies at (160, -60)
        // and is held by piece 5, which must go.
        Map<String, Object> fit = PuzzleViewHelper.checkAutoFit(panel);
        assertEquals(1, fit.get("needFitIndex"));
        assertEquals((float) CELL - TAB, fit.get("needFitX"));
        assertEquals((float) -TAB, fit.get("needFitY"));
        assertEquals(Arrays.asList(five), fit.get("needRemove"));

        panel.autoFit();
        idle();
        assertTrue(PuzzleViewHelper.isInRightPlace((PuzzleView) panel.findViewById(1)));
        assertNull(five.getParent());
        // Pieces 0 and 1 are now right.
        assertEquals(2f / 9, panel.getProgress(), 1e-6);
    }

    @Test
    public void introPieceEndsItsFlightInItsCell() {
        placeInCell(0, 0, 0);
        panel.introFix();
        PuzzleView one = (PuzzleView) panel.findViewById(1);
        Animation flight = one.getAnimation();
        // The animation must be initialized with view and parent sizes before getTransformation
        // can be sampled.
        flight.initialize(one.getWidth(), one.getHeight(), panel.getWidth(), panel.getHeight());
        flight.setStartTime(0);
        Transformation end = new Transformation();
        // Sampled at 500 ms. A zero translation means the flight finishes at the view's own
        // position.
        flight.getTransformation(500, end);
        float[] values = new float[9];
        end.getMatrix().getValues(values);
        assertEquals(0f, values[Matrix.MTRANS_X], 0f);
        assertEquals(0f, values[Matrix.MTRANS_Y], 0f);
    }

    @Test
    public void progressCountsRightPiecesAndWinNeedsEveryPieceRight() {
        for (int k = 0; k < 8; k++) {
            // Places pieces 0 to 7 each in its own cell.
            placeInCell(k, k / 3, k % 3);
        }
        assertEquals(8f / 9, panel.getProgress(), 1e-6);
        assertFalse(panel.checkWin());

        // Cell (0, 0) already holds piece 0, so piece 8 adds nothing to progress and stays the
        // hint target.
        PuzzleView last = placeInCell(8, 0, 0);
        assertEquals(8f / 9, panel.getProgress(), 1e-6);
        assertFalse(panel.checkWin());
        assertEquals(8, PuzzleViewHelper.checkAutoFit(panel).get("needFitIndex"));

        // (380, 380) is cell (2, 2), the right cell for index 8.
        last.setX(2 * CELL - TAB);
        last.setY(2 * CELL - TAB);
        PuzzleViewHelper.calculateViewPosition(last, last.getOnDragListener());
        idle();
        assertEquals(1f, panel.getProgress(), 0f);
        assertTrue(panel.checkWin());
        // -1 marks that no piece is missing.
        assertEquals(-1, PuzzleViewHelper.checkAutoFit(panel).get("needFitIndex"));
    }

    @Test
    public void savedBoardRestoresCellsAndStacking() {
        placeInCell(7, 0, 2);
        placeInCell(2, 0, 2);
        // the locked piece brought the loose one it covered to the front
        assertEquals(7, ((PuzzleView) panel.getChildAt(1)).getPuzzleSlice().index);
        // The snapshot is reversed before saving; restore must still rebuild 2 under 7.
        List<PuzzleSlice> snapshot = panel.getSnapshot();
        Collections.reverse(snapshot);
        ImageModel saved = new ImageModel();
        saved.setPuzzleSlices(snapshot);

        PuzzlePanel reopened = newPanel();
        reopened.restore(saved.getPuzzleSlices());
        assertEquals(2, reopened.getChildCount());
        PuzzleSlice under = ((PuzzleView) reopened.getChildAt(0)).getPuzzleSlice();
        PuzzleSlice top = ((PuzzleView) reopened.getChildAt(1)).getPuzzleSlice();
        assertEquals(2, under.index);
        assertEquals(7, top.index);
        assertEquals(0, top.line);
        assertEquals(2, top.column);
        // Column 2 maps to 2 × 220 - 60 = 380.
        assertEquals(2 * CELL - TAB, reopened.getChildAt(1).getX(), 0f);
        // Only piece 2 is in its right cell.
        assertEquals(1f / 9, reopened.getProgress(), 1e-6);
    }

    /**
     * setContentView replaces the activity's root, so a second panel displaces the first.
     */
    private PuzzlePanel newPanel() {
        FrameLayout root = new FrameLayout(activity);
        PuzzlePanel board = new PuzzlePanel(activity);
        // Sized to match setPanelSize(660).
        root.addView(board, new FrameLayout.LayoutParams(3 * CELL, 3 * CELL));
        activity.setContentView(root);
        idle();
        return board;
    }

    private PuzzleView place(int index, float x, float y) {
        // The returned view may move, because attachItem snaps it.
        PuzzleView view = panel.attachItem(index, x, y);
        idle();
        return view;
    }

    private PuzzleView placeInCell(int index, int line, int column) {
        // Turns a cell into the coordinates where a piece sits exactly in it.
        return place(index, column * CELL - TAB, line * CELL - TAB);
    }

    private static void assertCell(PuzzleView view, int line, int column) {
        assertEquals(line, view.getPuzzleSlice().line);
        assertEquals(column, view.getPuzzleSlice().column);
    }

    private static void idle() {
        // Advances the main looper clock by 500 ms, running posted tasks and animation frames due
        // in that span.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
    }
}
