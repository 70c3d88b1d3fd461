/*
 * Turns an image view into a draggable puzzle piece that carries a PuzzleSlice describing its
 * place in the grid. On press it asks PuzzleViewHelper whether the piece may move and which pieces
 * are snapped to it. Move events then shift that whole group together. On release, a group of
 * pieces is placed by the helper, and a lone piece is placed only if the drag listener does not
 * consume the drop. The listener hears of the press, of movement in panel coordinates and of the
 * drop, and equality and hashing follow the slice, so pieces with equal slices count as one in the
 * set used for groups.
 */
package com.daltedex.module_pixelpaint.puzzle.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewParent;

import com.daltedex.module_pixelpaint.manager.SoundManager;
import com.daltedex.module_pixelpaint.puzzle.PuzzleConfig;
import com.daltedex.module_pixelpaint.puzzle.bean.PuzzleSlice;
import com.daltedex.module_pixelpaint.puzzle.bean.SnapDrag;

import java.util.LinkedHashSet;
import java.util.Objects;

public class PuzzleView extends AppCompatImageView {
    /**
     * Each constructor starts with an empty slice, so equals and hashCode have a value before
     * setPuzzleSlice is called.
     */
    PuzzleSlice puzzleSlice;

    /**
     * Touch point of the last press in this view's own coordinates; move offsets are measured from
     * it, not from the previous move event.
     */
    private float moveX, moveY;

    /**
     * Null until the first accepted press; move and release return false while it is null or
     * empty.
     */
    LinkedHashSet<PuzzleView> canDrags = null;
    SnapDrag snapDrag = null;

    public PuzzleView(Context context) {
        super(context);
        puzzleSlice = new PuzzleSlice();
    }

    public PuzzleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        puzzleSlice = new PuzzleSlice();
    }

    public PuzzleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        puzzleSlice = new PuzzleSlice();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                moveX = event.getX();
                moveY = event.getY();
                // The listener hears of the press even when the piece then refuses to move.
                if (onDragListener != null) {
                    onDragListener.onDragStart();
                }

                // Returning false on the down event declines the gesture, so this view gets no
                // move or up events for it.
                if (!PuzzleViewHelper.isCanDrag(this)) {
                    return false;
                }

                // snapDrag is kept for release, where a group of more than one piece is placed
                // using it.
                snapDrag = PuzzleViewHelper.checkSnap(this);
                canDrags = snapDrag.snapDrags;

                break;
            case MotionEvent.ACTION_MOVE:
                if (canDrags == null || canDrags.isEmpty()) {
                    return false;
                }
                // Each view in the group gets a translation equal to its current getX/getY plus
                // the finger's offset from the press point, e.g. press at (10,10) and move at
                // (25,14) add (15,4) to every piece.
                for (PuzzleView anyPuzzleView : canDrags) {
                    float translateX = anyPuzzleView.getX() + (event.getX() - moveX);
                    float translateY = anyPuzzleView.getY() + (event.getY() - moveY);
                    anyPuzzleView.setTranslationX(translateX);
                    anyPuzzleView.setTranslationY(translateY);
                }

                // Adding the touch point to this view's position gives the finger's position in
                // the parent's coordinates for the listener.
                float panelMoveX = this.getX() + event.getX();
                float panelMoveY = this.getY() + event.getY();
                if (onDragListener != null) {
                    onDragListener.onDragging(panelMoveX, panelMoveY);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (canDrags == null || canDrags.isEmpty()) {
                    return false;
                }

                // A group of two or more is always placed by the helper with its snap info; a
                // single piece first goes to the listener with screen coordinates, is placed by
                // the helper only if the listener returns false, and is left where it is when
                // there is no listener.
                if (canDrags.size() > 1) {
                    PuzzleViewHelper.calculateViewPosition(this, snapDrag, onDragListener);
                } else {
                    if (onDragListener != null && !onDragListener.onDragConsume(this, event.getRawX(), event.getRawY())) {
                        PuzzleViewHelper.calculateViewPosition(this, onDragListener);
                    }
                }

                break;
        }
        return true;
    }

    public void setPuzzleSlice(PuzzleSlice puzzleSlice) {
        // The slice is assigned before the check, so a slice without positive size is still kept
        // when the exception is thrown.
        this.puzzleSlice = puzzleSlice;
        if (puzzleSlice.width <= 0.0f || puzzleSlice.height <= 0.0f) {
            throw new RuntimeException("PuzzleSlice must set width and height first.");
        }
    }

    private boolean isInRightPlace(PuzzleView puzzleView) {
        if (puzzleView == null) {
            return false;
        }
        int correctX = puzzleView.puzzleSlice.index % PuzzleConfig.get().getSlice();
        int currentX = puzzleView.puzzleSlice.column;
        int correctY = puzzleView.puzzleSlice.index / PuzzleConfig.get().getSlice();
        int currentY = puzzleView.puzzleSlice.line;
        return correctX == currentX && correctY == currentY;
    }

    /**
     * Null when the view is not a direct child of a PuzzlePanel; startOkAnim relies on that to do
     * nothing.
     */
    public PuzzlePanel getPuzzlePanel() {
        ViewParent vp = getParent();
        if (vp instanceof PuzzlePanel) {
            return (PuzzlePanel) vp;
        }
        return null;
    }

    private OnDragListener onDragListener = null;

    public OnDragListener getOnDragListener() {
        return onDragListener;
    }

    public void setOnDragListener(OnDragListener onDragListener) {
        this.onDragListener = onDragListener;
    }

    /**
     * A true result from onDragConsume stops the helper from placing a single dropped piece.
     */
    interface OnDragListener {
        void onDragStart();

        boolean onDragConsume(PuzzleView puzzleView, float rawX, float rawY);

        void onDragging(float puzzleX, float puzzleY);

        void onDragEnd();
    }

    /**
     * Does nothing unless the piece sits in a PuzzlePanel that has a cover; otherwise the cover
     * animates this piece and a short sound plays.
     */
    public void startOkAnim() {
        PuzzlePanel puzzlePanel = getPuzzlePanel();
        if (puzzlePanel == null) return;
        PuzzleCover puzzleCover = puzzlePanel.getPuzzleCover();
        if (puzzleCover == null) return;
        puzzleCover.startOkAnim(this);
        SoundManager.getSoundManager(getContext()).playShort(22);
    }

    /**
     * Two distinct views with equal slices are equal, which collapses them into one entry in a
     * LinkedHashSet group.
     */
    @Override
    public boolean equals(@Nullable Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;
        PuzzleView puzzleView = (PuzzleView) obj;
        return puzzleSlice.equals(puzzleView.puzzleSlice);
    }

    @Override
    public int hashCode() {
        return Objects.hash(puzzleSlice);
    }

    public PuzzleSlice getPuzzleSlice() {
        return puzzleSlice;
    }
}
