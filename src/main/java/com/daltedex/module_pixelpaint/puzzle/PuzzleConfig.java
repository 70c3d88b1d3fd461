package com.daltedex.module_pixelpaint.puzzle;

/**
 * Settings of the puzzle on screen, shared by the board, the tray and the drag helper. PuzzleActivity
 * fills it on the board's first layout; values stay until the next puzzle sets them again.
 */
public final class PuzzleConfig {
    private static final PuzzleConfig INSTANCE = new PuzzleConfig();

    private String gameId;
    private String assetsFolderPath;
    private int slice;
    private int sliceSize;
    private int panelSize;
    private int overlap;
    private float scale = 1f;

    private PuzzleConfig() {
    }

    public static PuzzleConfig get() {
        return INSTANCE;
    }

    public String getGameId() {
        return gameId;
    }

    public PuzzleConfig setGameId(String gameId) {
        this.gameId = gameId;
        return this;
    }

    /**
     * Folder of the slice files 1.png ... n².png, ending with a separator.
     */
    public String getAssetsFolderPath() {
        return assetsFolderPath;
    }

    public PuzzleConfig setAssetsFolderPath(String assetsFolderPath) {
        this.assetsFolderPath = assetsFolderPath;
        return this;
    }

    /**
     * Pieces per side.
     */
    public int getSlice() {
        return slice;
    }

    public PuzzleConfig setSlice(int slice) {
        this.slice = slice;
        return this;
    }

    /**
     * Side of one piece bitmap in source pixels, tabs included.
     */
    public int getSliceSize() {
        return sliceSize;
    }

    public PuzzleConfig setSliceSize(int sliceSize) {
        this.sliceSize = sliceSize;
        return this;
    }

    public int getPanelSize() {
        return panelSize;
    }

    public PuzzleConfig setPanelSize(int panelSize) {
        this.panelSize = panelSize;
        return this;
    }

    /**
     * Tab margin of a piece on each side, in source pixels.
     */
    public int getOverlap() {
        return overlap;
    }

    public PuzzleConfig setOverlap(int overlap) {
        this.overlap = overlap;
        return this;
    }

    /**
     * Board pixels per source pixel.
     */
    public float getScale() {
        return scale;
    }

    public PuzzleConfig setScale(float scale) {
        this.scale = scale;
        return this;
    }
}
