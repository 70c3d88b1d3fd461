/*
 * Two uses share one layout. The city grid binds with a position, which sets a resting tilt and
 * may start a shake. The overlay binds only the model and sets a status listener, which turns the
 * detail views on. updateDetail redraws the tabs and buttons from mBean and the listener, so it
 * runs after a model bind, a listener change and a level pick. The shake animator is built again
 * from the tag on each start. It is stopped on detach and started again on attach when the card is
 * visible.
 */
package com.daltedex.module_pixelpaint.view;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.daltedex.module_pixelpaint.R;
import com.daltedex.module_pixelpaint.datacenter.model.ImageModel;
import com.daltedex.module_pixelpaint.framework.imageloader.ImageLoader;
import com.daltedex.module_pixelpaint.puzzle.bean.GameLevel;

import java.util.Arrays;
import java.util.List;

/**
 * One picture card: thumbnail and title. Bound with a position it is a tilted card of the city
 * grid (the resting rotation is kept in the view tag as an Integer). Once a status listener is
 * set it also shows the level tabs (piece counts), the close button and the status button, which
 * reports 1 for a locked picture, 2 to open the puzzle, and for a finished picture 0 followed by 2
 * (replay).
 */
public class FancyCard extends FrameLayout {
    public static final int STATUS_REPLAY = 0;
    public static final int STATUS_LOCKED = 1;
    public static final int STATUS_PLAY = 2;
    /**
     * Resting tilt in degrees: even positions lean -3 and odd positions lean +3.
     */
    private static final int REST_ROTATION = 3;
    /**
     * The shake swings this many degrees each way around the resting tilt, e.g. from -4.5 to -1.5
     * for a rest of -3.
     */
    private static final float SHAKE_ANGLE = 1.5f;

    protected ImageModel mBean;
    private ImageView mImage;
    private TextView mContent;
    private View mLevelContainer;
    private TextView[] mLevels;
    private TextView mStatusBtn;
    private View mCloseBtn;
    private OnStatusBtnClickListener mOnStatusBtnClickListener;
    private ObjectAnimator mShakeAnimator;
    /**
     * Set only by bind(bean, position), so a card bound with the model alone keeps its last value,
     * which is false for a new card.
     */
    private boolean mShakeable;

    public FancyCard(Context context) {
        this(context, null);
    }

    public FancyCard(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FancyCard(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The layout is inflated into this view, so each findViewById below searches the card's
        // own children.
        inflate(getContext(), R.layout.view_fancy_card, this);
        mImage = findViewById(R.id.card_image);
        mContent = findViewById(R.id.content);
        mLevelContainer = findViewById(R.id.level_container);
        mLevels = new TextView[]{findViewById(R.id.one_level), findViewById(R.id.two_level),
                findViewById(R.id.three_level)};
        mStatusBtn = findViewById(R.id.status_btn);
        mCloseBtn = findViewById(R.id.close_btn);
        for (int i = 0; i < mLevels.length; i++) {
            final int index = i;
            // index is copied into a final local so that each tab's listener keeps its own
            // position.
            mLevels[i].setOnClickListener(v -> selectLevel(index));
        }
        mStatusBtn.setOnClickListener(v -> onStatusBtnClick());
        mCloseBtn.setOnClickListener(v -> {
            if (mOnStatusBtnClickListener != null) {
                mOnStatusBtnClickListener.onClosebtn();
            }
        });
    }

    /**
     * Card of the city grid: tilted by position, resting background, and a gentle shake while the
     * picture waits to be played (unlocked and no level finished).
     */
    public void bind(ImageModel bean, int position) {
        int rotation = position % 2 == 0 ? -REST_ROTATION : REST_ROTATION;
        // The tag keeps the resting tilt, because the live rotation changes while the card shakes
        // and startShakeCard needs the centre.
        setTag(rotation);
        setRotation(rotation);
        findViewById(R.id.bg).setBackgroundResource(getRestBackground(bean));
        bind(bean);
        // Worked out after bind, so a null bean turns shaking off. unlockType 1 is the locked
        // case, as in getStatus.
        mShakeable = bean != null && bean.unlockType != 1 && !bean.isAnyComplete();
        startShakeCard();
    }

    public void bind(ImageModel bean) {
        mBean = bean;
        // With a null bean nothing is redrawn: the text, image and detail views keep what they
        // showed before.
        if (bean == null) {
            return;
        }
        mContent.setText(bean.name == null ? "" : bean.name);
        // The icon URL is used first, and the original image only when the icon URL is empty.
        ImageLoader.get().url(TextUtils.isEmpty(bean.imageIconUrl) ? bean.imageOrigin : bean.imageIconUrl).show(mImage);
        updateDetail();
    }

    /**
     * Hook for subclasses; this class returns the same drawable for every bean.
     */
    protected int getRestBackground(ImageModel bean) {
        return R.drawable.rich_card_bg_new;
    }

    public void setOnStatusBtnClickListener(OnStatusBtnClickListener listener) {
        mOnStatusBtnClickListener = listener;
        // Redraws at once, so the detail views show or hide as soon as the listener is set or
        // cleared.
        updateDetail();
    }

    private void updateDetail() {
        boolean detail = mOnStatusBtnClickListener != null && mBean != null;
        mLevelContainer.setVisibility(detail ? VISIBLE : GONE);
        mStatusBtn.setVisibility(detail ? VISIBLE : GONE);
        mCloseBtn.setVisibility(detail ? VISIBLE : GONE);
        if (!detail) {
            return;
        }
        // Needs mBean to be non-null, which the check above guarantees.
        int status = getStatus();
        mStatusBtn.setText(status == STATUS_LOCKED ? "解锁" : status == STATUS_REPLAY ? "再玩一次" : "开始拼图");
        List<GameLevel> levels = mBean.getAllGameLevel();
        // A comma-separated list of level numbers, e.g. "1,3" marks levels 1 and 3 as done. Empty
        // or null means none are done.
        List<String> completeLevels = TextUtils.isEmpty(mBean.completeGameLevels)
                ? null : Arrays.asList(mBean.completeGameLevels.split(","));
        for (int i = 0; i < mLevels.length; i++) {
            TextView levelView = mLevels[i];
            // Tabs past the end of the model's levels, or tabs whose entry is null, are hidden, so
            // a model with two levels shows two tabs.
            if (levels == null || i >= levels.size() || levels.get(i) == null) {
                levelView.setVisibility(GONE);
                continue;
            }
            GameLevel level = levels.get(i);
            boolean complete = completeLevels != null && completeLevels.contains(String.valueOf(level.level));
            levelView.setVisibility(VISIBLE);
            // The tab shows the piece count, e.g. pieces 4 is "16"; a finished level gets a tick.
            levelView.setText((level.pieces * level.pieces) + (complete ? "✓" : ""));
            levelView.setTextColor(getResources().getColor(level.level == mBean.level
                    ? R.color.fancy_select_level_text_color : R.color.fancy_normal_level_text_color));
        }
    }

    /**
     * Picks the level to play. Progress saved on another level does not fit the new cut, so it is
     * cleared.
     */
    private void selectLevel(int index) {
        // Ignores taps when there is no bean, no level list, or the index is past the list.
        if (mBean == null || mBean.getAllGameLevel() == null || index >= mBean.getAllGameLevel().size()) {
            return;
        }
        int level = mBean.getAllGameLevel().get(index).level;
        // Tapping the level already chosen keeps the progress.
        if (level != mBean.level) {
            mBean.level = level;
            mBean.resetProgress();
        }
        updateDetail();
    }

    private int getStatus() {
        // The locked check comes first, so a locked picture never reports replay.
        if (mBean.unlockType == 1) {
            return STATUS_LOCKED;
        }
        return mBean.isAllComplete() ? STATUS_REPLAY : STATUS_PLAY;
    }

    private void onStatusBtnClick() {
        if (mOnStatusBtnClickListener == null || mBean == null) {
            return;
        }
        int status = getStatus();
        // For a replay the listener gets STATUS_REPLAY and then STATUS_PLAY with the same bean.
        // The boolean results are not used.
        if (status == STATUS_REPLAY) {
            mOnStatusBtnClickListener.onStatusBtnClick(STATUS_REPLAY, mBean);
            status = STATUS_PLAY;
        }
        mOnStatusBtnClickListener.onStatusBtnClick(status, mBean);
    }

    public void startShakeCard() {
        // Stopping first means that repeated calls never leave two animators driving the rotation.
        stopShakeCard();
        if (!mShakeable) {
            return;
        }
        // Falls back to 0 when the tag is not an Integer.
        float rest = getTag() instanceof Integer ? (Integer) getTag() : 0;
        mShakeAnimator = ObjectAnimator.ofFloat(this, "rotation", rest - SHAKE_ANGLE, rest + SHAKE_ANGLE);
        mShakeAnimator.setDuration(1200);
        // Infinite reversing repeats swing the card back and forth, 1.2 s each way, until
        // stopShakeCard cancels it.
        mShakeAnimator.setRepeatCount(ValueAnimator.INFINITE);
        mShakeAnimator.setRepeatMode(ValueAnimator.REVERSE);
        mShakeAnimator.start();
    }

    public void stopShakeCard() {
        if (mShakeAnimator != null) {
            mShakeAnimator.cancel();
            mShakeAnimator = null;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Starts the shake again after a reattach, since detaching cancelled it. startShakeCard
        // still checks mShakeable.
        if (mShakeAnimator == null && getVisibility() == VISIBLE) {
            startShakeCard();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancelling here stops an infinite animator from running for a detached view.
        stopShakeCard();
        super.onDetachedFromWindow();
    }

    /**
     * onClosebtn is called from the close button and onStatusBtnClick from the status button, and
     * only while a listener is set.
     */
    public interface OnStatusBtnClickListener {
        void onClosebtn();

        boolean onStatusBtnClick(int status, ImageModel bean);

        void onRewardClick();
    }
}
