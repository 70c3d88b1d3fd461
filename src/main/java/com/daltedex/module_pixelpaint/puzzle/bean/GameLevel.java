package com.daltedex.module_pixelpaint.puzzle.bean;

/**
 * One difficulty level of the puzzle, read from materials/game_level.json. Sizes are source pixels.
 */
public class GameLevel {
    public int level;
    /**
     * Pieces per side.
     */
    public int pieces;
    /**
     * Side of one piece bitmap, tabs included.
     */
    public int singleWidth;
    public int singleHeight;
    /**
     * Side of the whole picture: pieces × (singleWidth - 2 × overlap).
     */
    public int allWidth;
    public int allHeight;
    /**
     * Tab margin of a piece on each side.
     */
    public int overlap;
}
