package com.daltedex.module_pixelpaint.track;

/**
 * Layout values of the city track map: the number of screen widths it spans, the scale from the
 * 1080 px design to the screen, and the sizes of a city marker and of its halo.
 */
public class CityTrackConfig {
    private static final int PAGE = 2;
    private static final CityTrackConfig sInstance = new CityTrackConfig();

    private float mScale = 1f;
    private float mPieceSize;
    private float mPieceAnimationSize;

    private CityTrackConfig() {
    }

    public static CityTrackConfig getInstance() {
        return sInstance;
    }

    public int getPage() {
        return PAGE;
    }

    public CityTrackConfig setScale(float scale) {
        mScale = scale;
        return this;
    }

    public CityTrackConfig setPieceSize(float pieceSize) {
        mPieceSize = pieceSize;
        return this;
    }

    public CityTrackConfig setPieceAnimationSize(float pieceAnimationSize) {
        mPieceAnimationSize = pieceAnimationSize;
        return this;
    }

    public float getScale() {
        return mScale;
    }

    public float getPieceSize() {
        return mPieceSize;
    }

    public float getPieceAnimationSize() {
        return mPieceAnimationSize;
    }
}
