/*
 * On each animation frame, writes the animator's current float to the bound PuzzleView's x or y,
 * chosen by isX. The cache binds the view and axis through the setters and clears the view on
 * reset.
 */
package com.daltedex.module_pixelpaint.puzzle.view;

import android.animation.ValueAnimator;

/**
 * Pooled update listener handed out by PuzzleAnimatorUpdateListenerCache. It moves one piece along
 * one axis to the animated value.
 */
class PuzzleAnimatorUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    private boolean isUsing = false;
    PuzzleView puzzleView;
    boolean isX;

    PuzzleAnimatorUpdateListener(PuzzleView puzzleView, boolean isX) {
        this.puzzleView = puzzleView;
        this.isX = isX;
    }

    public boolean isUsing() {
        return isUsing;
    }

    public void setUsing(boolean using) {
        isUsing = using;
    }

    public void setPuzzleView(PuzzleView puzzleView) {
        this.puzzleView = puzzleView;
    }

    public void setX(boolean x) {
        isX = x;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // Once the cache's reset has cleared the view, later frames move nothing.
        if (puzzleView == null) {
            return;
        }
        // The cast relies on a float animator, as ValueAnimatorCache.ofFloat supplies.
        float value = (float) animation.getAnimatedValue();
        if (isX) {
            puzzleView.setX(value);
        } else {
            puzzleView.setY(value);
        }
    }
}
