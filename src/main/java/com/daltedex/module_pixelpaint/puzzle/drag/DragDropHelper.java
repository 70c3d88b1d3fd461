/*
 * Runs one drag-and-drop session across the activity's window. At construction it gathers every
 * visible view that implements DroppableListener into DraggableElement wrappers sorted by area.
 * During a drag it floats a PuzzleView copy of the dragged slice on the decor view. The calls run
 * startDrag, then updatePosition and updateScale for each move, then onActionUp; mState gates each
 * step, so a second drag is refused until dragEnded resets it. Each move rescans the elements for
 * the one under the finger and sends numbered DragDropEvents to the old and new targets.
 */
package com.daltedex.module_pixelpaint.puzzle.drag;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.daltedex.base.tplog.TLog;
import com.daltedex.module_pixelpaint.puzzle.PuzzleConfig;
import com.daltedex.module_pixelpaint.puzzle.bean.PuzzleSlice;
import com.daltedex.module_pixelpaint.puzzle.view.PuzzleView;
import com.daltedex.module_pixelpaint.puzzle.view.PuzzleViewHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 拖拽交互helper，需要和{@link DroppableListener}配合使用
 */
public class DragDropHelper {
    private static final String TAG = "DragDropHelper";
    /**
     * mState moves from IDLE to DRAGGING in startDrag and goes back to IDLE only in dragEnded.
     */
    private static final int STATE_IDLE = 1;
    private static final int STATE_DRAGGING = 2;
    private static final int STATE_RECOVERING = 3;

    /**
     * 保存所有实现了DroppableListener的可见View，初始化时从activity中收集
     */
    private List<DraggableElement> mElements = new ArrayList<>();

    private ViewGroup mDecorView;
    /**
     * Window position of the dragged view; it is the end point of the return animation in
     * onActionUp.
     */
    private int[] mDragStartLocation = new int[2];
    int            mState          = STATE_IDLE;

    private DraggableElement mTargetElement;
    private View             mMirrorView;
    /**
     * Last scale applied to the mirror; updateScale compares against it so a repeated value is
     * skipped.
     */
    private float            mLastScale = 1f;

    public DragDropHelper(Activity activity) {
        mDecorView = (ViewGroup) activity.getWindow().getDecorView();
        getAllDraggableViews(activity);
        TLog.i(TAG, "filter child view %d", mElements.size());
    }

    private void getAllDraggableViews(Activity activity) {
        View decorView = activity.getWindow().getDecorView();
        createElements(decorView);
    }

    /**
     * 遍历所有view，找到可视View的DraggableElement
     */
    private void traverse(View view, List<DraggableElement> list) {
        TLog.i(TAG, "traverse called.");
        // Returning here skips the whole subtree, so children of a hidden or fully transparent
        // view are never collected.
        if (view.getAlpha() == 0 || view.getVisibility() != View.VISIBLE) { // 不可见的view跳过
            return;
        }
        // A matching ViewGroup is still descended into below, so nested listeners are collected as
        // well.
        if (view instanceof DroppableListener) {
            list.add(new DraggableElement(view));
        }

        if (view instanceof ViewGroup) {
            ViewGroup parent = (ViewGroup) view;
            for (int i = 0; i < parent.getChildCount(); ++i) {
                View child = parent.getChildAt(i);
                traverse(child, list);
            }
        }
    }

    /**
     * 遍历view，收集实现了DroppableListener的view
     */
    private void createElements(View view) {
        ArrayList<DraggableElement> newElements = new ArrayList<>();
        traverse(view, newElements);

        // 按照面积升序排列，面积小的元素排在前面
        Collections.sort(newElements, new Comparator<DraggableElement>() {
            @Override
            public int compare(DraggableElement o1, DraggableElement o2) {
                // Ascending area lets findTarget, which stops at its first hit, pick the smallest
                // element when rects overlap; e.g. areas 400 and 100 compare as 300, which puts
                // the 100 element first.
                return o1.getArea() - o2.getArea();
            }
        });
        // This appends rather than replaces; the constructor is the only caller, so the list is
        // filled once.
        mElements.addAll(newElements);
    }

    /**
     * 使用桩View添加
     */
    public void startDrag(View dragObject, int dragIndex, float dragX, float dragY) {
        if (mState != STATE_IDLE) {
            // 一次只能拖拽一个
            TLog.e(TAG, "not IDLE so not handle");
            return;
        }
        // Saved for the return animation that runs when the drop is not accepted.
        dragObject.getLocationInWindow(mDragStartLocation);
        final int width = dragObject.getWidth();
        final int height = dragObject.getHeight();

        // 初始化mirror
        mMirrorView = createMirrorView(dragObject, dragIndex);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(width, height);
        mDecorView.addView(mMirrorView, lp);
        // 重新定位
        mMirrorView.setTranslationX(dragX - (width >> 1));
        mMirrorView.setTranslationY(dragY - (height >> 1));

        mState = STATE_DRAGGING;

        // The code 1 event goes to every collected element, not only to the one that may become
        // the target.
        for (DraggableElement element : mElements) {
            element.onDragDropEvent(DragDropEvent.obtain(1));
        }
    }

    /**
     * Sets the baseline without touching the mirror, so it can be called before startDrag.
     */
    public void initScale(float scale) {
        mLastScale = scale;
    }

    /**
     * 更新mirror的大小
     */
    public void updateScale(float scale) {
        TLog.i(TAG, "scale:" + scale + ";mScale:" + mLastScale);
        // An equal scale does nothing; any other value needs mMirrorView, so the call belongs
        // between startDrag and dragEnded.
        if (scale == mLastScale) return;

        TLog.w(TAG, "newScale:" + scale);
        // A center pivot keeps the scaled mirror centered under the finger.
        mMirrorView.setPivotX(mMirrorView.getWidth() >> 1);
        mMirrorView.setPivotY(mMirrorView.getHeight() >> 1);
        mMirrorView.setScaleX(scale);
        mMirrorView.setScaleY(scale);
        mLastScale = scale;
    }

    /**
     * 更新拖动位置，移动桩view并查找目标
     *
     * @param rawX 触摸点的x
     * @param rawY 触摸点的y
     */
    public void updatePosition(float rawX, float rawY) {
        if (mState != STATE_DRAGGING) {
            TLog.e(TAG, "not dragging so do nothing");
            return;
        }
        final int width = mMirrorView.getWidth();
        final int height = mMirrorView.getHeight();
        // Same centering as in startDrag, but based on the mirror's own size.
        float translationX = rawX - (width >> 1);
        float translationY = rawY - (height >> 1);
        mMirrorView.setTranslationX(translationX);
        mMirrorView.setTranslationY(translationY);

        findTarget(rawX, rawY);
    }

    /**
     * 每次搜索前重新计算元素位置，再查找包含触摸点的元素
     *
     * @param rawX 触摸点的x
     * @param rawY 触摸点的y
     */
    private void findTarget(float rawX, float rawY) {
        final int size = mElements.size();
        DraggableElement targetElement = null;
        DraggableElement element;
        for (int i = 0; i < size; ++i) {
            element = mElements.get(i);
            element.reset(); // 每次都计算位置
            if (element.contains(rawX, rawY)) {
                targetElement = element;
                break;
            }
        }
        // 有目标没
        if (mTargetElement != null) {
            // When the target changes, the old one gets code 6 and the new one, if any, gets code
            // 5; an unchanged target instead gets code 2 with the touch point.
            if (!mTargetElement.equals(targetElement)) {
                mTargetElement.onDragDropEvent(DragDropEvent.obtain(6));
                mTargetElement = targetElement;
                if (mTargetElement != null) {
                    mTargetElement.onDragDropEvent(DragDropEvent.obtain(5));
                }
            } else {
                mTargetElement.onDragDropEvent(DragDropEvent.obtain(2, rawX, rawY));
            }
        } else if (targetElement != null) {
            // The first target found after having none gets code 5.
            mTargetElement = targetElement;
            mTargetElement.onDragDropEvent(DragDropEvent.obtain(5));
        }

    }

    public void onActionUp(float rawX, float rawY) {
        if (mState != STATE_DRAGGING) {
            return;
        }

        // This ends up true only when a target exists and its code 3 event returns true.
        boolean handleEnd = mTargetElement != null;     // 是否被目标接住
        // 尝试放到目标插槽
        if (mTargetElement != null) {
            handleEnd = mTargetElement.onDragDropEvent(DragDropEvent.obtain(3, rawX, rawY));
        }

        // 目标没处理，作为没有目标
        if (!handleEnd) {
            // 显示移动归位动画
            ValueAnimator v = ValueAnimator.ofPropertyValuesHolder(
                    PropertyValuesHolder.ofFloat("translationX", mMirrorView.getTranslationX(), mDragStartLocation[0]),
                    PropertyValuesHolder.ofFloat("translationY", mMirrorView.getTranslationY(), mDragStartLocation[1]),
                    PropertyValuesHolder.ofFloat("alpha", 1f, 0.8f));
            // The mirror animates over 300 ms from its current position back to the drag start
            // while fading to 0.8 alpha, and cleanup runs when the animation ends.
            v.addUpdateListener(animation -> {
                // Guards against animation frames that arrive after dragEnded has cleared the
                // mirror.
                if (mMirrorView == null) return;
                float x = (float) animation.getAnimatedValue("translationX");
                float y = (float) animation.getAnimatedValue("translationY");
                float alpha = (float) animation.getAnimatedValue("alpha");

                mMirrorView.setTranslationX(x);
                mMirrorView.setTranslationY(y);
                mMirrorView.setAlpha(alpha);
            });
            v.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    dragEnded();
                }
            });
            v.setDuration(300);
            v.start();
        } else {
            dragEnded();
        }
    }

    /**
     * Removes the mirror, sends code 4 to every element, then clears the target and state so the
     * next startDrag is accepted.
     */
    final void dragEnded() {
        mDecorView.removeView(mMirrorView);
        mMirrorView = null;

        for (DraggableElement element : mElements) {
            element.onDragDropEvent(DragDropEvent.obtain(4));
        }

        mTargetElement = null;
        mState = STATE_IDLE;
    }

    private PuzzleView createMirrorView(View targetView, int index) {
        // Builds a fresh slice description from the shared PuzzleConfig, square at the configured
        // slice size, then loads the image for the given index.
        PuzzleView mirrorView = new PuzzleView(targetView.getContext());

        // copy puzzle info
        PuzzleSlice puzzleSlice = new PuzzleSlice();
        puzzleSlice.index = index;
        puzzleSlice.imageId = PuzzleConfig.get().getGameId();
        puzzleSlice.scale = PuzzleConfig.get().getScale();
        puzzleSlice.width = PuzzleConfig.get().getSliceSize();
        puzzleSlice.height = PuzzleConfig.get().getSliceSize();
        puzzleSlice.overlap = PuzzleConfig.get().getOverlap();

        mirrorView.setPuzzleSlice(puzzleSlice);
        PuzzleViewHelper.showImage(mirrorView, index);
        return mirrorView;
    }
}
