/*
 * A constraint layout that holds the puzzle pieces and manages their placement, drag callbacks,
 * saving and completion. Every piece enters through addItem, which sets the piece's id to its
 * slice index, sizes it from the slice, places it at the given coordinates and forwards its drag
 * events to the outer OnItemDragListener. restore rebuilds the pieces from saved slices, and
 * getSnapshot collects the slices back. getProgress and checkWin compare each piece's line and
 * column with the place its index implies. autoFit and introFix ask PuzzleViewHelper.checkAutoFit
 * which piece to place and where. The shared maxFrameIndex counter records the order in which
 * pieces were dragged.
 */
package com.daltedex.module_pixelpaint.puzzle.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import com.daltedex.dialer.base.baseutil.BaseUtil;
import com.daltedex.module_pixelpaint.puzzle.PuzzleConfig;
import com.daltedex.module_pixelpaint.puzzle.bean.PuzzleSlice;
import com.daltedex.module_pixelpaint.puzzle.bean.SnapDrag;
import com.daltedex.module_pixelpaint.util.DimentionUtil;
import com.daltedex.module_pixelpaint.util.ValueOf;
import com.daltedex.module_pixelpaint.view.widget.intro.IntroManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class PuzzlePanel extends ConstraintLayout {

    public PuzzlePanel(Context context) {
        super(context);
    }

    public PuzzlePanel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PuzzlePanel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Highest frameIndex handed out so far. restore sets it from the last sorted slice. Each drag
     * start increments it and stamps the new value on the dragged piece, so later drags always get
     * larger values.
     */
    public int maxFrameIndex;

    /**
     * Every callback receives the dragged piece's slice index as its position.
     */
    public interface OnItemDragListener {

        void onItemDragStart(int position, PuzzleView puzzleView);

        void onItemDragging(int position, PuzzleView puzzleView, float puzzleX, float puzzleY);

        void onItemDragEnd(int position, PuzzleView puzzleView);

        /**
         * The result is passed straight back to the piece's own drag listener. It is false
         * whenever no outer listener is set.
         */
        boolean onItemDragConsume(int position, PuzzleView puzzleView, float rawX, float rawY);
    }

    OnItemDragListener onItemDragListener;

    /**
     * Used only by attachTipAnim. While it is null, tip animations are skipped.
     */
    PuzzleCover puzzleCover;

    public void attachTipAnim(PuzzleView view){
        PuzzleCover cover = getPuzzleCover();
        if(cover != null){
            cover.attachTipAnim(view);
        }
    }

    /**
     * Intro variant of autoFit. It always adds a new piece at the target spot rather than moving
     * an existing one, and it does nothing if the helper returns null or a negative index.
     */
    public void introFix(){
        Map<String, Object> map = PuzzleViewHelper.checkAutoFit(this);
        if (map == null) {
            return;
        }
        int needFitIndex = (int) map.get("needFitIndex");
        float needFitX = (float) map.get("needFitX");
        float needFitY = (float) map.get("needFitY");
        if (needFitIndex < 0){
            return;
        }
        PuzzleView puzzleView = addItem(needFitIndex, needFitX, needFitY);
        // TranslateAnimation deltas are relative to the piece's own position. Subtracting the
        // target therefore starts the piece at x = screen width / 6 and y = screen height - 188dp
        // in panel coordinates. For example, with a screen width of 1080 and needFitX = 300, fromX
        // = 180 - 300 = -120.
        TranslateAnimation ta = new TranslateAnimation(DimentionUtil.getScreenWidth(BaseUtil.getAppContext()) / 6 - needFitX, 0,
                DimentionUtil.getScreenHeight(BaseUtil.getAppContext()) - DimentionUtil.dp2px(188) - needFitY, 0);
        ta.setDuration(500);

        ScaleAnimation sa = new ScaleAnimation(0.2f, 1f, 0.2f, 1f, -1, 1, -1, 1);
        sa.setDuration(500);

        // Passing false lets the scale and the translation each keep their own interpolator. Both
        // run for 500 ms.
        AnimationSet set = new AnimationSet(false);
        set.addAnimation(sa);
        set.addAnimation(ta);
        set.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The piece is snapped only after the fly-in ends, and the next intro step follows
                // that snap.
                PuzzleViewHelper.calculateViewPosition(puzzleView, puzzleView.getOnDragListener());
                IntroManager.getInst().showPuzzleFinishIntro();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        puzzleView.startAnimation(set);
    }

    /**
     * Returns the helper's map unchanged, or null if the helper gave none. A negative index
     * returns the map without placing anything.
     */
    public Map<String, Object> autoFit(){
        Map<String, Object> map = PuzzleViewHelper.checkAutoFit(this);
        if (map == null) {
            return null;
        }
        int needFitIndex = (int) map.get("needFitIndex");
        float needFitX = (float) map.get("needFitX");
        float needFitY = (float) map.get("needFitY");
        ArrayList<PuzzleView> needRemove = (ArrayList)map.get("needRemove");
        if (needFitIndex < 0){
            return map;
        }
        // This lookup works because addItem uses the slice index as the view id. If no piece with
        // that index is on the board, a new one is attached with animation.
        PuzzleView destView = findViewById(needFitIndex);
        SnapDrag snapDrag;
        if (destView != null){
            snapDrag = PuzzleViewHelper.checkSnap(destView);
            // With more than one snap entry, the piece belongs to a group, so the snap data is
            // passed along to position the whole group. Otherwise the single piece's line and
            // column are set directly.
            if(snapDrag.snapDrags.size() > 1){
                destView.setX(needFitX);
                destView.setY(needFitY);
                PuzzleViewHelper.calculateViewPosition(destView, snapDrag, destView.getOnDragListener());
                attachTipAnim(destView);
            } else{
                destView.setX(needFitX);
                destView.setY(needFitY);
                destView.getPuzzleSlice().line = needFitIndex / PuzzleConfig.get().getSlice();
                destView.getPuzzleSlice().column = needFitIndex % PuzzleConfig.get().getSlice();
                destView.startOkAnim();
                attachTipAnim(destView);
                PuzzleViewHelper.calculateViewPosition(destView, destView.getOnDragListener());
            }
        } else{
            attachItem(needFitIndex, needFitX, needFitY, true);
        }

        // Pieces listed for removal are dropped only after the target piece has been placed.
        if (null != needRemove && !needRemove.isEmpty()) {
            for(PuzzleView v : needRemove){
                if(null != v){
                    removeView(v);
                }
            }
        }
        return map;
    }

    /**
     * The list is sorted in place by ascending frameIndex, so the most recently dragged pieces are
     * added last and drawn on top. Null entries compare as equal and are skipped when adding.
     */
    public void restore(List<PuzzleSlice> list) {
        if (list == null || list.isEmpty()) {
            return;
        }
        Collections.sort(list, (o1, o2) -> {
            if (null == o1 || null == o2) {
                return 0;
            } else {
                return o1.frameIndex - o2.frameIndex;
            }
        });
        maxFrameIndex = list.get(list.size() - 1).frameIndex;
        for (PuzzleSlice puzzleSlice : list) {
            if (puzzleSlice == null) {
                continue;
            }
            // Cell size comes from the measured width, so the panel must be measured first or
            // every piece lands near 0. For example, a width of 800 with 4 slices gives 200.
            // Column 2 with overlap 10 and scale 1.5 then gives x = 400 - 15 = 385.
            final float sliceSize = (float) getMeasuredWidth() / PuzzleConfig.get().getSlice();
            float x = puzzleSlice.column * sliceSize - puzzleSlice.overlap * puzzleSlice.scale;
            float y = puzzleSlice.line * sliceSize - puzzleSlice.overlap * puzzleSlice.scale;
            addItem(puzzleSlice, x, y);
        }
    }

    /**
     * Collects the slices in child order, which bringToFront keeps in step with drag order.
     * Children that are not PuzzleView are skipped.
     */
    public ArrayList<PuzzleSlice> getSnapshot() {
        int count = getChildCount();
        ArrayList<PuzzleSlice> dataList = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child instanceof PuzzleView) {
                PuzzleView pv = (PuzzleView) child;
                dataList.add(pv.getPuzzleSlice());
            }
        }
        return dataList;
    }

    public float getProgress() {
        int count = getChildCount();
        int completeCount = 0;
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child instanceof PuzzleView) {
                final PuzzleView puzzleView = (PuzzleView) child;
                if (isInRightPlace(puzzleView)) {
                    completeCount++;
                }
            }
        }

        // The denominator is slices squared, not the child count. For example, with 3 slices and 6
        // pieces in place, the progress is 6/9 ≈ 0.667.
        return (float) completeCount / ValueOf.toInt(Math.pow(PuzzleConfig.get().getSlice(), 2));
    }

    public boolean checkWin() {
        int count = getChildCount();
        int total = ValueOf.toInt(Math.pow(PuzzleConfig.get().getSlice(), 2));
        // The child count also includes children that are not pieces, so this check is only a
        // quick early exit.
        if (count < total) {
            return false;
        }
        int rightCount = 0;

        // Returns false at the first misplaced piece. At least slices-squared pieces must be
        // correctly placed to win.
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child instanceof PuzzleView) {
                final PuzzleView puzzleView = (PuzzleView) child;
                if (!isInRightPlace(puzzleView)) {
                    return false;
                } else {
                    rightCount++;
                }
            }
        }
        return rightCount >= total;
    }

    public PuzzleView attachItem(int index, float x, float y) {
        return attachItem(index, x, y, false);
    }

    /**
     * Adds the piece, then snaps it with no snap data. The animated flag is passed through to the
     * helper.
     */
    public PuzzleView attachItem(int index, float x, float y, boolean animated) {
        PuzzleView view = addItem(index, x, y);
        PuzzleViewHelper.calculateViewPosition(view, null, animated, view.getOnDragListener());
        return view;
    }

    /**
     * Makes a detached piece visible before it is re-added and snapped.
     */
    public void attachItem(PuzzleView view, float x, float y) {
        view.setVisibility(VISIBLE);
        addItem(view, x, y);
        PuzzleViewHelper.calculateViewPosition(view, view.getOnDragListener());
    }

    /**
     * @param index view index
     */
    @NonNull
    public PuzzleView addItem(final int index, float x, float y) {

        // Builds a fresh slice for the index. The game id, scale, size and overlap come from
        // PuzzleConfig, and width and height both use the configured slice size.
        PuzzleView view = new PuzzleView(getContext());

        PuzzleSlice puzzleSlice = new PuzzleSlice();
        puzzleSlice.index = index;
        puzzleSlice.imageId = PuzzleConfig.get().getGameId();
        puzzleSlice.scale = PuzzleConfig.get().getScale();
        puzzleSlice.width = PuzzleConfig.get().getSliceSize();
        puzzleSlice.height = PuzzleConfig.get().getSliceSize();
        puzzleSlice.overlap = PuzzleConfig.get().getOverlap();

        view.setPuzzleSlice(puzzleSlice);

        addItem(view, x, y);

        return view;
    }

    /**
     * Takes a saved slice as is, keeping its line, column and frameIndex. This is the path restore
     * uses.
     */
    @NonNull
    public PuzzleView addItem(PuzzleSlice puzzleSlice, float x, float y) {

        PuzzleView view = new PuzzleView(getContext());
        view.setPuzzleSlice(puzzleSlice);

        addItem(view, x, y);

        return view;
    }

    public void addItem(PuzzleView view) {
        addItem(view, 0f, 0f);
    }

    public void addItem(final PuzzleView view, float x, float y) {
        final PuzzleSlice puzzleSlice = view.puzzleSlice;
        final float scale = puzzleSlice.scale;
        view.setOnDragListener(new PuzzleView.OnDragListener() {
            @Override
            public void onDragStart() {
                if (onItemDragListener != null) {
                    onItemDragListener.onItemDragStart(view.puzzleSlice.index, view);
                }
                // Stamping the piece with a new maximum records drag order, which getSnapshot and
                // restore rely on to recreate stacking.
                maxFrameIndex++;
                view.puzzleSlice.frameIndex = maxFrameIndex;
            }

            @Override
            public void onDragging(float puzzleX, float puzzleY) {
                if (onItemDragListener != null) {
                    onItemDragListener.onItemDragging(view.puzzleSlice.index, view, puzzleX, puzzleY);
                }
            }

            @Override
            public void onDragEnd() {
                if (onItemDragListener != null) {
                    onItemDragListener.onItemDragEnd(view.puzzleSlice.index, view);
                }
                // On drag end the piece moves to the end of the child list, so it is drawn above
                // the others.
                view.bringToFront();
            }

            @Override
            public boolean onDragConsume(PuzzleView view, float rawX, float rawY) {
                // The parameter shadows the outer view, so the index is read from the piece passed
                // in.
                return onItemDragListener != null && onItemDragListener.onItemDragConsume(view.puzzleSlice.index, view, rawX, rawY);
            }
        });
        // The layout size is the slice size times its scale. For example, 200 × 1.5 gives 300 px.
        ConstraintLayout.LayoutParams lp = new ConstraintLayout.LayoutParams(((int) (puzzleSlice.width * scale)), ((int) (puzzleSlice.height * scale)));
        // The id equals the slice index, which is what autoFit's findViewById relies on.
        view.setId(puzzleSlice.index);

        addView(view, lp);

        view.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // Resets view scaling so only the layout size reflects the slice scale.
        view.setScaleX(1f);
        view.setScaleY(1f);
        view.setX(x);
        view.setY(y);

        PuzzleViewHelper.showImage(view, puzzleSlice.index);
    }

    /**
     * check view position is right or not
     *
     * @param view target view
     * @return true if it is
     */
    private boolean isInRightPlace(PuzzleView view) {
        if (view == null) {
            return false;
        }
        int rightX = view.puzzleSlice.index % PuzzleConfig.get().getSlice();
        int rightY = view.puzzleSlice.index / PuzzleConfig.get().getSlice();

        return rightX == view.puzzleSlice.column && rightY == view.puzzleSlice.line;
    }

    public OnItemDragListener getOnItemDragListener() {
        return onItemDragListener;
    }

    public void setOnItemDragListener(OnItemDragListener onItemDragListener) {
        this.onItemDragListener = onItemDragListener;
    }

    public PuzzleCover getPuzzleCover() {
        return puzzleCover;
    }

    public void setPuzzleCover(PuzzleCover puzzleCover) {
        this.puzzleCover = puzzleCover;
    }
}
