/*
 * Pooled animator listener that runs when a piece's move animation ends or is cancelled. It first
 * brings covers forward through PuzzleViewHelper. If isX is false and a drag listener is attached,
 * it reports the end of the drag. Then, if the piece snaps to more than one neighbour or sits in
 * its right place, it plays the ok animation and can also play the panel's tip animation. Last, it
 * hands its value animator target, its update listener and itself back to their caches, which
 * clears its references so the instance can be reused.
 */
package com.daltedex.module_pixelpaint.puzzle.view;

import android.animation.Animator;

import com.daltedex.module_pixelpaint.framework.anim.propertyanim.ValueAnimatorCache;
import com.daltedex.module_pixelpaint.framework.anim.propertyanim.ValueAnimatorTarget;

class PuzzleAnimatorListener implements Animator.AnimatorListener
{

    /**
     * Pool flag, read by PuzzleAnimatorListenerCache.get to find a free instance. It is set by the
     * cache and cleared by reset.
     */
    private boolean isUsing = false;
    private boolean isAutoFit = false;
    private boolean isPlayFitAnim = true;
    PuzzleView puzzleView;
    ValueAnimatorTarget valueAnimatorTarget;
    PuzzleAnimatorUpdateListener puzzleAnimatorUpdateListener;
    PuzzleView.OnDragListener onDragListener;
    /**
     * When true, onAnimEnd skips the drag-end report and the fit checks and only releases the
     * pooled objects.
     */
    boolean isX;


    public PuzzleAnimatorListener(PuzzleView puzzleView, boolean isX, boolean isAutoFit, boolean isPlayFitAnim, ValueAnimatorTarget valueAnimatorTarget, PuzzleAnimatorUpdateListener updateListener, PuzzleView.OnDragListener onDragListener)
    {
        this.isX = isX;
        this.isAutoFit = isAutoFit;
        this.isPlayFitAnim = isPlayFitAnim;
        this.puzzleView = puzzleView;
        this.valueAnimatorTarget = valueAnimatorTarget;
        puzzleAnimatorUpdateListener = updateListener;
        this.onDragListener = onDragListener;
    }

    public boolean isUsing()
    {
        return isUsing;
    }

    public void setUsing(boolean using)
    {
        isUsing = using;
    }

    public void setX(boolean x)
    {
        isX = x;
    }

    public void setAutoFit(boolean autoFit)
    {
        isAutoFit = autoFit;
    }

    public void setPlayFitAnim(boolean playFitAnim)
    {
        isPlayFitAnim = playFitAnim;
    }

    public void setPuzzleView(PuzzleView puzzleView)
    {
        this.puzzleView = puzzleView;
    }

    public void setValueAnimatorTarget(ValueAnimatorTarget valueAnimatorTarget)
    {
        this.valueAnimatorTarget = valueAnimatorTarget;
    }

    public void setPuzzleAnimatorUpdateListener(PuzzleAnimatorUpdateListener puzzleAnimatorUpdateListener)
    {
        this.puzzleAnimatorUpdateListener = puzzleAnimatorUpdateListener;
    }

    public void setOnDragListener(PuzzleView.OnDragListener onDragListener)
    {
        this.onDragListener = onDragListener;
    }

    @Override
    public void onAnimationStart(Animator animation)
    {

    }

    @Override
    public void onAnimationEnd(Animator animation)
    {
        onAnimEnd();
    }

    @Override
    public void onAnimationCancel(Animator animation)
    {
        // A cancel is treated like an end, so the pooled objects are still released when the
        // animation is cut short.
        onAnimEnd();
    }

    @Override
    public void onAnimationRepeat(Animator animation)
    {

    }

    private void onAnimEnd()
    {
        PuzzleViewHelper.bringFrontCoverByCannotDragIfNeed(puzzleView);
        if (onDragListener != null)
        {
            if (!isX)
            {
                onDragListener.onDragEnd();

                // The snap check comes first. The right-place check below runs only when the piece
                // does not snap to more than one neighbour, so the two feedback blocks never both
                // run.
                if (PuzzleViewHelper.checkSnap(puzzleView).snapDrags.size() > 1)
                {
                    //碎片在周围某个位置吸附
                    if (isPlayFitAnim)
                    {
                        puzzleView.startOkAnim();
                    }
                    // The tip animation needs auto-fit to be requested and the view to still
                    // belong to a panel.
                    if (isAutoFit && puzzleView != null)
                    {
                        PuzzlePanel puzzlePanel = puzzleView.getPuzzlePanel();
                        if (puzzlePanel != null)
                        {
                            puzzlePanel.attachTipAnim(puzzleView);
                        }
                    }

                } else if (PuzzleViewHelper.isInRightPlace(puzzleView))
                {//正确的位置
                    if (isPlayFitAnim)
                    {
                        puzzleView.startOkAnim();
                    }
                    if (isAutoFit && puzzleView != null)
                    {
                        PuzzlePanel puzzlePanel = puzzleView.getPuzzlePanel();
                        if (puzzlePanel != null)
                        {
                            puzzlePanel.attachTipAnim(puzzleView);
                        }
                    }
                }
            }
        }

        //清除引用
        ValueAnimatorCache.getInstance().reset(valueAnimatorTarget);
        PuzzleAnimatorUpdateListenerCache.getInstance().reset(puzzleAnimatorUpdateListener);
        // This listener is released last. Its reset nulls its own fields and marks it free, so
        // after this call another caller may take it from the pool.
        PuzzleAnimatorListenerCache.getInstance().reset(this);
    }
}
