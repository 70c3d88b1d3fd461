package com.daltedex.module_pixelpaint.puzzle.bean;

import java.util.Objects;

/**
 * One piece of a puzzle and the cell it lies in on the board. Saved as JSON with the image's
 * progress. Two slices are equal when they are the same piece of the same image, wherever they lie.
 */
public class PuzzleSlice {
    /**
     * Piece number, 0 to n² - 1; the piece belongs in column index % n, line index / n.
     */
    public int index;
    public String imageId;
    public float scale;
    public int width;
    public int height;
    public int overlap;
    /**
     * Current cell on the board; -1 while the piece has not been placed.
     */
    public int line = -1;
    public int column = -1;
    /**
     * Stacking order on the board, higher is drawn later.
     */
    public int frameIndex;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        PuzzleSlice that = (PuzzleSlice) o;
        return index == that.index && Objects.equals(imageId, that.imageId);
    }

    @Override
    public int hashCode() {
        return Objects.hash(index, imageId);
    }
}
