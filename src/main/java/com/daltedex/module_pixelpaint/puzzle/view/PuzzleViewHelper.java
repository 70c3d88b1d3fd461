package com.daltedex.module_pixelpaint.puzzle.view;

import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.RectF;
import android.view.View;
import android.widget.ImageView;

import com.daltedex.module_pixelpaint.framework.anim.propertyanim.ValueAnimatorCache;
import com.daltedex.module_pixelpaint.framework.anim.propertyanim.ValueAnimatorTarget;
import com.daltedex.module_pixelpaint.puzzle.PuzzleConfig;
import com.daltedex.module_pixelpaint.puzzle.bean.PuzzleSlice;
import com.daltedex.module_pixelpaint.puzzle.bean.SnapDrag;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

/**
 * Rules of the board: where a piece belongs, which pieces are joined, where a dropped piece snaps
 * to and which piece the hint places next.
 * <p>
 * The board is a grid of n × n cells (n = {@link PuzzleConfig#getSlice()}). Piece k belongs in
 * column k % n, line k / n. A piece in cell (line, column) lies at x = column × cell - overlap ×
 * scale, y = line × cell - overlap × scale, because its bitmap carries the tab margin on each side.
 */
public class PuzzleViewHelper {
    private static final String ASSET_PREFIX = "file:///android_asset/";
    private static final long SNAP_DURATION = 150L;

    private PuzzleViewHelper() {
    }

    /**
     * Shows the bitmap of piece index, file (index + 1).png in the slice folder.
     */
    public static void showImage(ImageView view, int index) {
        if (view == null) {
            return;
        }
        String folder = PuzzleConfig.get().getAssetsFolderPath();
        if (folder == null) {
            view.setImageBitmap(null);
            return;
        }
        String path = folder + (index + 1) + ".png";
        Bitmap bitmap = null;
        if (path.startsWith(ASSET_PREFIX)) {
            try (InputStream in = view.getContext().getAssets().open(path.substring(ASSET_PREFIX.length()))) {
                bitmap = BitmapFactory.decodeStream(in);
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            bitmap = BitmapFactory.decodeFile(path);
        }
        // A plain BitmapDrawable, so PuzzleCover can draw the piece's outline for the shine.
        view.setImageBitmap(bitmap);
    }

    public static boolean isInRightPlace(PuzzleView puzzleView) {
        if (puzzleView == null || puzzleView.getPuzzleSlice() == null) {
            return false;
        }
        int n = PuzzleConfig.get().getSlice();
        if (n <= 0) {
            return false;
        }
        PuzzleSlice slice = puzzleView.getPuzzleSlice();
        return slice.column == slice.index % n && slice.line == slice.index / n;
    }

    /**
     * A piece in its right place is locked. A joined group is all right or all wrong, so a locked
     * piece never belongs to a group that could move.
     */
    public static boolean isCanDrag(PuzzleView puzzleView) {
        return puzzleView != null && !isInRightPlace(puzzleView);
    }

    /**
     * The piece and, transitively, every board piece next to a member whose offset to it equals the
     * offset between their right cells. edge holds {minLine, maxLine, minColumn, maxColumn} of the
     * group.
     */
    public static SnapDrag checkSnap(PuzzleView puzzleView) {
        SnapDrag snapDrag = new SnapDrag();
        snapDrag.snapDrags = new LinkedHashSet<>();
        if (puzzleView == null) {
            snapDrag.edge = new int[]{0, 0, 0, 0};
            return snapDrag;
        }
        snapDrag.snapDrags.add(puzzleView);
        PuzzleSlice origin = puzzleView.getPuzzleSlice();
        snapDrag.edge = new int[]{origin.line, origin.line, origin.column, origin.column};
        int n = PuzzleConfig.get().getSlice();
        PuzzlePanel panel = puzzleView.getPuzzlePanel();
        if (panel == null || n <= 0 || origin.line < 0 || origin.column < 0) {
            return snapDrag;
        }
        List<PuzzleView> boardViews = getBoardViews(panel);
        List<PuzzleView> queue = new ArrayList<>();
        queue.add(puzzleView);
        for (int i = 0; i < queue.size(); i++) {
            PuzzleSlice member = queue.get(i).getPuzzleSlice();
            for (PuzzleView candidate : boardViews) {
                if (snapDrag.snapDrags.contains(candidate)) {
                    continue;
                }
                PuzzleSlice other = candidate.getPuzzleSlice();
                if (other.line < 0 || other.column < 0) {
                    continue;
                }
                int dLine = other.line - member.line;
                int dColumn = other.column - member.column;
                if (Math.abs(dLine) + Math.abs(dColumn) != 1) {
                    continue;
                }
                if (dLine == other.index / n - member.index / n && dColumn == other.index % n - member.index % n) {
                    snapDrag.snapDrags.add(candidate);
                    queue.add(candidate);
                    snapDrag.edge[0] = Math.min(snapDrag.edge[0], other.line);
                    snapDrag.edge[1] = Math.max(snapDrag.edge[1], other.line);
                    snapDrag.edge[2] = Math.min(snapDrag.edge[2], other.column);
                    snapDrag.edge[3] = Math.max(snapDrag.edge[3], other.column);
                }
            }
        }
        return snapDrag;
    }

    public static void calculateViewPosition(PuzzleView puzzleView, PuzzleView.OnDragListener onDragListener) {
        calculateViewPosition(puzzleView, null, false, onDragListener);
    }

    public static void calculateViewPosition(PuzzleView puzzleView, SnapDrag snapDrag, PuzzleView.OnDragListener onDragListener) {
        calculateViewPosition(puzzleView, snapDrag, false, onDragListener);
    }

    /**
     * Snaps the piece (and its group, moved by the same number of cells) to the nearest cell inside
     * the board, writes the new cells into the slices, then animates each piece there. Only the
     * moved piece's y animation carries onDragListener, so each placement ends in exactly one
     * onDragEnd.
     *
     * @param isAutoFit placed by the hint prop: the tip animation plays when it lands
     */
    public static void calculateViewPosition(PuzzleView puzzleView, SnapDrag snapDrag, boolean isAutoFit, PuzzleView.OnDragListener onDragListener) {
        if (puzzleView == null) {
            return;
        }
        PuzzlePanel panel = puzzleView.getPuzzlePanel();
        int n = PuzzleConfig.get().getSlice();
        if (panel == null || n <= 0) {
            return;
        }
        float cell = getCellSize(panel);
        PuzzleSlice slice = puzzleView.getPuzzleSlice();
        float offset = slice.overlap * slice.scale;
        int column = Math.round((puzzleView.getX() + offset) / cell);
        int line = Math.round((puzzleView.getY() + offset) / cell);

        LinkedHashSet<PuzzleView> members = new LinkedHashSet<>();
        members.add(puzzleView);
        if (snapDrag != null && snapDrag.snapDrags != null && snapDrag.snapDrags.size() > 1
                && slice.line >= 0 && slice.column >= 0) {
            for (PuzzleView member : snapDrag.snapDrags) {
                // The group was taken at the touch down; a piece taken off the board since stays.
                if (member.getPuzzlePanel() == panel) {
                    members.add(member);
                }
            }
            int dLine = line - slice.line;
            int dColumn = column - slice.column;
            int minLine = Integer.MAX_VALUE, maxLine = Integer.MIN_VALUE;
            int minColumn = Integer.MAX_VALUE, maxColumn = Integer.MIN_VALUE;
            for (PuzzleView member : members) {
                PuzzleSlice s = member.getPuzzleSlice();
                minLine = Math.min(minLine, s.line);
                maxLine = Math.max(maxLine, s.line);
                minColumn = Math.min(minColumn, s.column);
                maxColumn = Math.max(maxColumn, s.column);
            }
            dLine = clampShift(dLine, minLine, maxLine, n);
            dColumn = clampShift(dColumn, minColumn, maxColumn, n);
            for (PuzzleView member : members) {
                member.getPuzzleSlice().line += dLine;
                member.getPuzzleSlice().column += dColumn;
            }
        } else {
            slice.line = clamp(line, n);
            slice.column = clamp(column, n);
        }

        // The moved piece's y animation starts first, so it also ends first: its onDragEnd raises
        // the piece, and the later ends can still bring loose pieces above locked ones.
        for (PuzzleView member : members) {
            PuzzleSlice s = member.getPuzzleSlice();
            float memberOffset = s.overlap * s.scale;
            boolean isMoved = member == puzzleView;
            animate(member, false, member.getY(), s.line * cell - memberOffset, isAutoFit, isMoved,
                    isMoved ? onDragListener : null);
            animate(member, true, member.getX(), s.column * cell - memberOffset, isAutoFit, false, null);
        }
    }

    /**
     * Picks the lowest piece that is not in its right place, on the board or not. Keys:
     * "needFitIndex" (Integer, -1 when every piece is right), "needFitX" and "needFitY" (Float,
     * the position of its right cell) and "needRemove" (ArrayList of the other board pieces lying
     * in that cell).
     */
    public static Map<String, Object> checkAutoFit(PuzzlePanel puzzlePanel) {
        int n = PuzzleConfig.get().getSlice();
        if (puzzlePanel == null || n <= 0) {
            return null;
        }
        List<PuzzleView> boardViews = getBoardViews(puzzlePanel);
        int total = n * n;
        boolean[] right = new boolean[total];
        for (PuzzleView view : boardViews) {
            int index = view.getPuzzleSlice().index;
            if (index >= 0 && index < total && isInRightPlace(view)) {
                right[index] = true;
            }
        }
        int needFitIndex = -1;
        for (int i = 0; i < total; i++) {
            if (!right[i]) {
                needFitIndex = i;
                break;
            }
        }
        Map<String, Object> map = new HashMap<>();
        ArrayList<PuzzleView> needRemove = new ArrayList<>();
        float needFitX = 0f;
        float needFitY = 0f;
        if (needFitIndex >= 0) {
            int line = needFitIndex / n;
            int column = needFitIndex % n;
            float cell = getCellSize(puzzlePanel);
            float offset = PuzzleConfig.get().getOverlap() * PuzzleConfig.get().getScale();
            needFitX = column * cell - offset;
            needFitY = line * cell - offset;
            for (PuzzleView view : boardViews) {
                PuzzleSlice s = view.getPuzzleSlice();
                if (s.index != needFitIndex && s.line == line && s.column == column) {
                    needRemove.add(view);
                }
            }
        }
        map.put("needFitIndex", needFitIndex);
        map.put("needFitX", needFitX);
        map.put("needFitY", needFitY);
        map.put("needRemove", needRemove);
        return map;
    }

    /**
     * When the piece is locked, the loose pieces lying under it are brought to the front, so they
     * stay visible and can be grabbed.
     */
    public static void bringFrontCoverByCannotDragIfNeed(PuzzleView puzzleView) {
        if (puzzleView == null || isCanDrag(puzzleView)) {
            return;
        }
        PuzzlePanel panel = puzzleView.getPuzzlePanel();
        if (panel == null) {
            return;
        }
        int lockedOrder = panel.indexOfChild(puzzleView);
        RectF lockedRect = getBounds(puzzleView);
        List<PuzzleView> covered = new ArrayList<>();
        for (int i = 0; i < lockedOrder; i++) {
            View child = panel.getChildAt(i);
            if (child instanceof PuzzleView && isCanDrag((PuzzleView) child)
                    && RectF.intersects(lockedRect, getBounds(child))) {
                covered.add((PuzzleView) child);
            }
        }
        for (PuzzleView view : covered) {
            view.bringToFront();
            // Saved with the new order, so a restored board stacks them the same way.
            view.getPuzzleSlice().frameIndex = ++panel.maxFrameIndex;
        }
    }

    private static void animate(PuzzleView puzzleView, boolean isX, float from, float to, boolean isAutoFit,
                                boolean isPlayFitAnim, PuzzleView.OnDragListener onDragListener) {
        ValueAnimatorTarget target = ValueAnimatorCache.ofFloat(from, to);
        PuzzleAnimatorUpdateListener updateListener = PuzzleAnimatorUpdateListenerCache.of(puzzleView, isX);
        PuzzleAnimatorListener listener = PuzzleAnimatorListenerCache.of(puzzleView, isX, isAutoFit, isPlayFitAnim,
                target, updateListener, onDragListener);
        ValueAnimator animator = target.getValueAnimator();
        animator.setDuration(SNAP_DURATION);
        animator.addUpdateListener(updateListener);
        animator.addListener(listener);
        animator.start();
    }

    private static List<PuzzleView> getBoardViews(PuzzlePanel panel) {
        List<PuzzleView> list = new ArrayList<>();
        for (int i = 0; i < panel.getChildCount(); i++) {
            View child = panel.getChildAt(i);
            if (child instanceof PuzzleView) {
                list.add((PuzzleView) child);
            }
        }
        return list;
    }

    /**
     * Side of one cell on screen: the board width over n, or, before layout, the piece without its
     * tabs at board scale (the same value once laid out).
     */
    private static float getCellSize(PuzzlePanel panel) {
        PuzzleConfig config = PuzzleConfig.get();
        if (panel.getMeasuredWidth() > 0) {
            return (float) panel.getMeasuredWidth() / config.getSlice();
        }
        return (config.getSliceSize() - 2 * config.getOverlap()) * config.getScale();
    }

    private static RectF getBounds(View view) {
        return new RectF(view.getX(), view.getY(), view.getX() + view.getWidth(), view.getY() + view.getHeight());
    }

    private static int clamp(int value, int n) {
        return Math.max(0, Math.min(n - 1, value));
    }

    /**
     * Shortens a shift of the cells min..max so they stay inside 0..n - 1.
     */
    private static int clampShift(int shift, int min, int max, int n) {
        if (min + shift < 0) {
            return -min;
        }
        if (max + shift > n - 1) {
            return n - 1 - max;
        }
        return shift;
    }
}
