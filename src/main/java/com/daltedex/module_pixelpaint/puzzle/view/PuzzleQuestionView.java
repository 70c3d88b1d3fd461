/*
 * A strip that shows rotating questions about the current puzzle image, sliding in from the right
 * edge and back out. setData loads the questions, and MyHandler drives a timed cycle: first show
 * after 2 s, hide after 5 s visible, show again after 10 s hidden. Each show advances to the next
 * question. A tap opens a dialog and clears the pending cycle. Dismissing the dialog advances the
 * question and schedules a hide 3 s later, which restarts the cycle. Detaching from the window
 * cancels the running animation and all pending messages.
 */
package com.daltedex.module_pixelpaint.puzzle.view;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Pair;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.daltedex.module_pixelpaint.R;
import com.daltedex.module_pixelpaint.datacenter.model.ImageModel;
import com.daltedex.module_pixelpaint.framework.stat.StatRec;
import com.daltedex.module_pixelpaint.puzzle.PuzzleActivity;
import com.daltedex.module_pixelpaint.puzzle.PuzzleQuestionDialog;
import com.daltedex.module_pixelpaint.puzzle.PuzzleQuestionHolder;
import com.daltedex.module_pixelpaint.puzzle.bean.QuestionBean;
import com.daltedex.module_pixelpaint.util.ContextUtil;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * @description 拼图游戏中展示问题的view
 */

public class PuzzleQuestionView extends FrameLayout {

    /**
     * Delay before hiding after the question dialog is dismissed.
     */
    private static final int ANIMATION_QUESTION_DISMISS_SHOW = 3000;
    /**
     * Delay before the first show after setData.
     */
    private static final int ANIMATION_QUESTION_INIT = 2000;
    /**
     * Index of the question on display. It advances before the text is set, so with three
     * questions the shows run 1, 2, 0, 1.
     */
    private int mPosition = 0;
    private TextView mQuestionTv;
    private List<QuestionBean> mQuestionBeans;
    private ImageModel mImageModel;
    /**
     * Created in the field initializer, so it exists before init runs. Its own init posts a width
     * measurement onto this view.
     */
    private MyHandler mHandler = new MyHandler((PuzzleActivity) ContextUtil.getActivityFromView(this), this);

    public PuzzleQuestionView(@NonNull final Context context) {
        this(context, null);
    }

    public PuzzleQuestionView(@NonNull final Context context, @Nullable final AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public PuzzleQuestionView(@NonNull final Context context, @Nullable final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.view_puzzle_question, this);
        mQuestionTv = findViewById(R.id.question_tv);
        mQuestionTv.setOnClickListener(v -> {
            if (mImageModel == null) {
                return;
            }
            if (mImageModel != null) {
                // The click is recorded whenever an image is set, even if the checks below then
                // ignore the tap.
                StatRec.record("path_puzzle", "puzzle_question_click_" + mImageModel.name,
                        Pair.create("place_id", mImageModel.realId),
                        Pair.create("hard_level", mImageModel.level));
            }
            if (mQuestionBeans == null || mQuestionBeans.isEmpty()) {
                return;
            }
            if (mPosition < 0 || mPosition >= mQuestionBeans.size()) {
                return;
            }
            // Taps are ignored while the strip is sliding in or out.
            if (mHandler.mAnimator != null && mHandler.mAnimator.isRunning()) {
                return;
            }
            // Clearing all messages pauses the cycle while the dialog is open. The dismiss
            // listener restarts it.
            mHandler.removeCallbacksAndMessages(null);
            PuzzleQuestionDialog puzzleQuestionDialog = PuzzleQuestionDialog.getInstance(mQuestionBeans.get(mPosition), mImageModel);
            puzzleQuestionDialog.setOnDismissListener(dialog -> {
                // The next question appears while the strip is still on screen, then it hides
                // after 3 s.
                replaceQuestionContent();
                mHandler.sendEmptyMessageDelayed(MyHandler.HANDLER_QUESTION_HIDE, ANIMATION_QUESTION_DISMISS_SHOW);
            });
            puzzleQuestionDialog.show(ContextUtil.getAppCompActivity(getContext()).getSupportFragmentManager(),
                    "PuzzleQuestionDialog");
        });
    }

    /**
     * Null or unnamed images and user-defined images are ignored. A null or empty question list
     * hides the view instead of scheduling the first show.
     */
    public void setData(final ImageModel imageModel) {
        if (imageModel == null || TextUtils.isEmpty(imageModel.name)) {
            return;
        }
        if (imageModel.userDefined) {
            return;
        }
        mImageModel = imageModel;
        mQuestionBeans = PuzzleQuestionHolder.getInstance().getQuestionList(imageModel.name);
        if (mQuestionBeans != null && !mQuestionBeans.isEmpty()) {
            //拼图界面展示时2秒后出现一个问题
            mHandler.sendEmptyMessageDelayed(MyHandler.HANDLER_QUESTION_SHOW, ANIMATION_QUESTION_INIT);
        } else {
            // No message is scheduled here, so the cycle never starts.
            setVisibility(INVISIBLE);
        }
    }

    /**
     * Wraps to 0 after the last question. It is reached only after setData found a non-empty list.
     */
    public void replaceQuestionContent() {
        int index = mPosition + 1;
        if (index == mQuestionBeans.size()) {
            index = 0;
        }
        mPosition = index;
        mQuestionTv.setText(mQuestionBeans.get(index).getQuestion());
        if (mImageModel != null) {
            StatRec.record("path_puzzle", "puzzle_question_show_" + mImageModel.name,
                    Pair.create("place_id", mImageModel.realId),
                    Pair.create("hard_level", mImageModel.level));
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cancelling an Animator also fires onAnimationEnd, which schedules the next phase.
        // Messages are therefore removed after the cancel, so that new message is cleared too.
        if (mHandler.mAnimator != null) {
            mHandler.mAnimator.cancel();
        }
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Static, with weak references, so pending delayed messages do not keep the view or the
     * activity alive. Each message is dropped once either one is gone.
     */
    private static class MyHandler extends Handler {

        public static final int HANDLER_QUESTION_SHOW = 1;
        public static final int HANDLER_QUESTION_HIDE = 2;

        //动画时长
        private static final int ANIMATION_QUESTION_DURATION = 500;
        //动画显示后5秒，隐藏动画
        private static final int ANIMATION_QUESTION_SHOW = 5000;
        //隐藏10秒，再显示动画
        private static final int ANIMATION_QUESTION_HIDE = 10000;
        private WeakReference<PuzzleActivity> mActivity;
        private WeakReference<PuzzleQuestionView> mPuzzleQuestionView;
        /**
         * The strip's width, used as the off-screen offset in both directions. While it is still
         * 0, the slides move no distance.
         */
        private float mQuestionWidth;
        /**
         * The latest animator. The view also reads it to ignore taps during a slide.
         */
        private ObjectAnimator mAnimator;

        public MyHandler(final PuzzleActivity activity, final PuzzleQuestionView puzzleQuestionView) {
            mActivity = new WeakReference<>(activity);
            mPuzzleQuestionView = new WeakReference<>(puzzleQuestionView);
            init();
        }

        private void init() {
            // Posted on the view, which runs it once the view is attached, after its first layout, so
            // the width is known. The view starts shifted right by its own width, out of sight.
            mPuzzleQuestionView.get().post(() -> {
                PuzzleActivity activity = mActivity.get();
                PuzzleQuestionView view = mPuzzleQuestionView.get();
                if (activity == null) {
                    return;
                }
                if (view == null) {
                    return;
                }
                mQuestionWidth = view.getWidth();
                view.setTranslationX(mQuestionWidth);
            });
        }

        @Override
        public void handleMessage(final Message msg) {
            PuzzleActivity activity = mActivity.get();
            PuzzleQuestionView view = mPuzzleQuestionView.get();
            if (activity == null) {
                return;
            }
            if (view == null) {
                return;
            }
            switch (msg.what) {
                case HANDLER_QUESTION_SHOW:
                    //显示
                    showQuestion(view, true);
                    break;
                case HANDLER_QUESTION_HIDE:
                    //隐藏
                    showQuestion(view, false);
                    break;
                default:
                    break;
            }
        }

        private void showQuestion(PuzzleQuestionView view, boolean show) {
            // A message that arrives during a slide is dropped without being re-queued. The cycle
            // continues from that slide's end instead.
            if (mAnimator != null && mAnimator.isRunning()) {
                return;
            }
            if (show) {
                mAnimator = ObjectAnimator
                        .ofFloat(view, "translationX", mQuestionWidth, 0f);
            } else {
                mAnimator = ObjectAnimator
                        .ofFloat(view, "translationX", 0f, mQuestionWidth);
            }
            mAnimator.setDuration(ANIMATION_QUESTION_DURATION);
            // A show swaps the text as it starts, so the new question slides in. Each slide's end
            // schedules the opposite phase: hide after 5 s, or show after 10 s.
            mAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(final Animator animation) {
                    if (show) {
                        view.replaceQuestionContent();
                    }
                }

                @Override
                public void onAnimationEnd(final Animator animation) {
                    if (show) {
                        sendEmptyMessageDelayed(HANDLER_QUESTION_HIDE, ANIMATION_QUESTION_SHOW);
                    } else {
                        sendEmptyMessageDelayed(HANDLER_QUESTION_SHOW, ANIMATION_QUESTION_HIDE);
                    }
                }

                @Override
                public void onAnimationCancel(final Animator animation) {

                }

                @Override
                public void onAnimationRepeat(final Animator animation) {

                }
            });
            mAnimator.start();
        }
    }
}
