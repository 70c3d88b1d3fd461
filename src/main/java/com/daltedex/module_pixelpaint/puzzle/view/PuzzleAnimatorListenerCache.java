/*
 * Lazily created singleton pool of PuzzleAnimatorListener instances. of() takes a free instance or
 * creates one, marks it in use and applies every argument through setters. reset() marks an
 * instance free and clears its references but leaves it in the list, so the next get can hand it
 * out again. get, create and reset are synchronized on the pool instance.
 */
package com.daltedex.module_pixelpaint.puzzle.view;

import com.daltedex.module_pixelpaint.framework.anim.propertyanim.ValueAnimatorTarget;

import java.util.ArrayList;

public class PuzzleAnimatorListenerCache
{
    private static volatile PuzzleAnimatorListenerCache instance = null;
    /**
     * Size cap for the list. When a 41st listener is created, the oldest entry drops out of the
     * list.
     */
    private final static int MAX_LENGTH = 40;
    /**
     * Starts with room for 20 listeners, half the cap.
     */
    private final ArrayList<PuzzleAnimatorListener> cache = new ArrayList<>(MAX_LENGTH / 2);

    private PuzzleAnimatorListenerCache()
    {
    }

    public static PuzzleAnimatorListener of(PuzzleView puzzleView, boolean isX, boolean isAutoFit, boolean isPlayFitAnim, ValueAnimatorTarget valueAnimatorTarget, PuzzleAnimatorUpdateListener updateListener, PuzzleView.OnDragListener onDragListener)
    {
        // A reused listener keeps the values reset left, because only a newly created one takes
        // these arguments in its constructor. The setters below therefore apply every argument in
        // both cases.
        PuzzleAnimatorListener puzzleAnimatorListener = getInstance().get(puzzleView, isX, isAutoFit, isPlayFitAnim, valueAnimatorTarget, updateListener, onDragListener);
        puzzleAnimatorListener.setUsing(true);
        puzzleAnimatorListener.setAutoFit(isAutoFit);
        puzzleAnimatorListener.setPlayFitAnim(isPlayFitAnim);
        puzzleAnimatorListener.setPuzzleView(puzzleView);
        puzzleAnimatorListener.setX(isX);
        puzzleAnimatorListener.setValueAnimatorTarget(valueAnimatorTarget);
        puzzleAnimatorListener.setPuzzleAnimatorUpdateListener(updateListener);
        puzzleAnimatorListener.setOnDragListener(onDragListener);
        return puzzleAnimatorListener;
    }


    private synchronized PuzzleAnimatorListener create(PuzzleView puzzleView, boolean isX, boolean isAutoFit, boolean isPlayFitAnim, ValueAnimatorTarget valueAnimatorTarget, PuzzleAnimatorUpdateListener updateListener, PuzzleView.OnDragListener onDragListener)
    {
        PuzzleAnimatorListener puzzleAnimatorListener = new PuzzleAnimatorListener(puzzleView, isX, isAutoFit, isPlayFitAnim, valueAnimatorTarget, updateListener, onDragListener);
        cache.add(puzzleAnimatorListener);
        if (cache.size() > MAX_LENGTH)
        {
            // Only the pool's reference is dropped. A listener still attached to a running
            // animator keeps working, and when it is reset later it simply is no longer in the
            // list for reuse.
            cache.remove(0);
        }
        return puzzleAnimatorListener;
    }

    public synchronized PuzzleAnimatorListener reset(PuzzleAnimatorListener puzzleAnimatorListener)
    {
        // The flags return to the constructor defaults: not in use, no auto-fit, fit animation on.
        // isX is left as it was, and of sets it again.
        puzzleAnimatorListener.setUsing(false);
        puzzleAnimatorListener.setPuzzleView(null);
        puzzleAnimatorListener.setAutoFit(false);
        puzzleAnimatorListener.setPlayFitAnim(true);
        puzzleAnimatorListener.setValueAnimatorTarget(null);
        puzzleAnimatorListener.setPuzzleAnimatorUpdateListener(null);
        puzzleAnimatorListener.setOnDragListener(null);
        return puzzleAnimatorListener;
    }

    public synchronized PuzzleAnimatorListener get(PuzzleView puzzleView, boolean isX, boolean isAutoFit, boolean isPlayFitAnim, ValueAnimatorTarget valueAnimatorTarget, PuzzleAnimatorUpdateListener updateListener, PuzzleView.OnDragListener onDragListener)
    {
        PuzzleAnimatorListener puzzleAnimatorListener = null;
        // With an empty list there is nothing to scan, so a new listener is created at once.
        if (cache.isEmpty())
        {
            puzzleAnimatorListener = create(puzzleView, isX, isAutoFit, isPlayFitAnim, valueAnimatorTarget, updateListener, onDragListener);
            puzzleAnimatorListener.setUsing(true);
            return puzzleAnimatorListener;
        }
        // Linear scan that takes the first listener not marked in use.
        for (PuzzleAnimatorListener item : cache)
        {
            if (!item.isUsing())
            {
                puzzleAnimatorListener = item;
                puzzleAnimatorListener.setUsing(true);
                break;
            }
        }
        // Every cached listener is busy, so a new one is created. This can push the oldest one out
        // of the list.
        if (puzzleAnimatorListener == null)
        {
            puzzleAnimatorListener = create(puzzleView, isX, isAutoFit, isPlayFitAnim, valueAnimatorTarget, updateListener, onDragListener);
            puzzleAnimatorListener.setUsing(true);
        }
        return puzzleAnimatorListener;
    }

    /**
     * Double-checked locking. The volatile field makes sure a thread that skips the synchronized
     * block sees a fully built instance.
     */
    public static PuzzleAnimatorListenerCache getInstance()
    {
        if (instance == null)
        {
            synchronized (PuzzleAnimatorListenerCache.class)
            {
                if (instance == null)
                {
                    instance = new PuzzleAnimatorListenerCache();
                }
            }
        }
        return instance;
    }
}
