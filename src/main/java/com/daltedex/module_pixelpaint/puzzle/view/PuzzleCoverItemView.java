/*
 * An image view that carries a PuzzleSlice and bases its equality and hash on that slice. As a
 * result, two views compare equal when their slices compare equal, whatever their view identity. A
 * slice is accepted only once its width and height are positive.
 */
package com.daltedex.module_pixelpaint.puzzle.view;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.daltedex.module_pixelpaint.puzzle.bean.PuzzleSlice;

import java.util.Objects;

public class PuzzleCoverItemView extends AppCompatImageView {

    public PuzzleCoverItemView(Context context) {
        super(context);
    }

    public PuzzleCoverItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PuzzleCoverItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Starts as an empty slice rather than null, so equals and hashCode work before setPuzzleSlice
     * is called. The setter cannot store null, because reading width from a null slice throws
     * first.
     */
    PuzzleSlice puzzleSlice = new PuzzleSlice();

    public void setPuzzleSlice(PuzzleSlice puzzleSlice) {
        // Width and height must already be positive. The field is assigned only after this check.
        if (puzzleSlice.width <= 0 || puzzleSlice.height <= 0) {
            throw new RuntimeException("PuzzleSlice must set width and height first.");
        }
        this.puzzleSlice = puzzleSlice;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        PuzzleCoverItemView that = (PuzzleCoverItemView) o;
        // Only the slices are compared, so collections holding these views match them by slice
        // content.
        return puzzleSlice.equals(that.puzzleSlice);
    }

    @Override
    public int hashCode() {
        return Objects.hash(puzzleSlice);
    }

    public PuzzleSlice getPuzzleSlice() {
        return puzzleSlice;
    }
}
