/*
 * Shows a dialog for one image model that lets the user pick one of up to three difficulty tabs,
 * then opens the puzzle screen. getInstance puts the model into the fragment arguments; init reads
 * it back and, if it is present, fills in the star image, the tab labels, the completion marks and
 * the preview. Tapping a tab calls updateLevelView, which highlights that tab and writes its level
 * into mBean.level. Tapping open checks the stored record on an io task, resets progress when the
 * stored level differs, and then starts PuzzleActivity and dismisses. mBean is the shared state:
 * tab taps change it and the open path reads it.
 */
package com.daltedex.module_pixelpaint.puzzle;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.daltedex.dialer.base.baseutil.BaseUtil;
import com.daltedex.dialer.base.pref.PrefUtil;
import com.daltedex.smartdialer.usage.StatRecorder;
import com.daltedex.module_pixelpaint.PixelPaintExpEntry;
import com.daltedex.module_pixelpaint.R;
import com.daltedex.module_pixelpaint.commercial.FullScreenVideoAdHelper;
import com.daltedex.module_pixelpaint.commercial.listener.IVideoRewardCallback;
import com.daltedex.module_pixelpaint.common.Constants;
import com.daltedex.module_pixelpaint.data.DbImageModel;
import com.daltedex.module_pixelpaint.datacenter.model.ImageModel;
import com.daltedex.module_pixelpaint.dialog.CommonDialog;
import com.daltedex.module_pixelpaint.framework.imageloader.ImageLoader;
import com.daltedex.module_pixelpaint.framework.thread.Callback;
import com.daltedex.module_pixelpaint.framework.thread.RxUtils;
import com.daltedex.module_pixelpaint.manager.ResManager;
import com.daltedex.module_pixelpaint.manager.SoundManager;
import com.daltedex.module_pixelpaint.puzzle.bean.GameLevel;
import com.daltedex.module_pixelpaint.util.DimentionUtil;
import com.daltedex.module_pixelpaint.util.FastClickUtils;
import com.daltedex.module_pixelpaint.util.NetworkUtil;

import java.util.ArrayList;
import java.util.List;

public class UserFancyCardDialog extends CommonDialog {

    private static final String KEY_IMAGE_MODEL = "imageModel";

    private ViewGroup mLevelShow;
    private TextView firstLevel;
    private TextView secondLevel;
    private TextView thirdLevel;
    private ImageView firstLevelMask;
    private ImageView secondLevelMask;
    private ImageView thirdLevelMask;
    private ImageModel mBean;
    /**
     * Entry i is true when tab i's level is found in completeGameLevels. initLevels sets it, and
     * the tab clicks read it to build the stat event name.
     */
    private boolean[] levelStatus = new boolean[3];

    /**
     * initLevels fills this list and levelMasks in tab order (first, second, third), so index i
     * here matches index i in getAllGameLevel.
     */
    private List<TextView> levels = new ArrayList<>();
    private List<ImageView> levelMasks = new ArrayList<>();

    private View mBtnOpen;
    private View mClose;
    private ImageView mStar;
    private ImageView mImageCardView;
    private ImageView mIvTagDone;

    /**
     * Built in initAd. Its callbacks open the puzzle with mBean and dismiss the dialog, both when
     * the video closes and when it fails.
     */
    private FullScreenVideoAdHelper m3TimesFullScreenVideoAdHelper;

    /**
     * The model goes in as a Parcelable argument under KEY_IMAGE_MODEL, and init reads it back
     * with the same key.
     */
    public static UserFancyCardDialog getInstance(ImageModel bean) {
        UserFancyCardDialog dialogFragment = new UserFancyCardDialog();
        Bundle args = new Bundle();
        args.putParcelable(KEY_IMAGE_MODEL, bean);
        dialogFragment.setArguments(args);
        return dialogFragment;
    }

    @Override
    protected int getLayout() {
        return R.layout.dialog_user_fancy_card;
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        mLevelShow = view.findViewById(R.id.level_show);
        firstLevel = view.findViewById(R.id.one_level);
        secondLevel = view.findViewById(R.id.two_level);
        thirdLevel = view.findViewById(R.id.three_level);
        firstLevelMask = view.findViewById(R.id.one_mark);
        secondLevelMask = view.findViewById(R.id.two_mark);
        thirdLevelMask = view.findViewById(R.id.three_mark);
        mBtnOpen = view.findViewById(R.id.btn_open);
        mStar = view.findViewById(R.id.stars);
        mClose = view.findViewById(R.id.close);
        mImageCardView = view.findViewById(R.id.iv_card);
        mIvTagDone = view.findViewById(R.id.iv_tag_done);
        // The dialog is the listener for all five views, and onClick tells them apart by reference
        // comparison.
        mBtnOpen.setOnClickListener(this);
        mClose.setOnClickListener(this);
        firstLevel.setOnClickListener(this);
        secondLevel.setOnClickListener(this);
        thirdLevel.setOnClickListener(this);
    }

    @Override
    protected void init() {
        if (getArguments() != null) {
            mBean = getArguments().getParcelable(KEY_IMAGE_MODEL);
        }
        // With no model, nothing is filled in: the layout keeps its defaults and the tab lists
        // stay empty.
        if (mBean == null) {
            return;
        }
        initAd();
        initStars();
        initLevels();
        ImageLoader.get().url(ResManager.getPreview(mBean.imageId)).override(DimentionUtil.dp2px(210), DimentionUtil.dp2px(210)).show(mImageCardView);
        // The done tag appears as soon as any level is recorded as complete, meaning the string is
        // non-empty.
        if (TextUtils.isEmpty(mBean.completeGameLevels)) {
            mIvTagDone.setVisibility(View.GONE);
        } else {
            mIvTagDone.setVisibility(View.VISIBLE);
        }
    }

    private void initAd() {
        m3TimesFullScreenVideoAdHelper = new FullScreenVideoAdHelper(getContext(), Constants.TU_FULL_3_TIMES);
        m3TimesFullScreenVideoAdHelper.setCallback(new IVideoRewardCallback() {

            @Override
            public void onVideoClosed(View view, List list) {
                PuzzleActivity.startActivity(getActivity(), mBean);
                dismissAllowingStateLoss();
            }

            @Override
            public void onVideoFailed(View view, List list) {
                PuzzleActivity.startActivity(getActivity(), mBean);
                dismissAllowingStateLoss();
            }
        });
    }

    private void initStars() {
        String star = mBean.star;
        // The star value is compared as text. Any value other than "1", "2" or "3", null included,
        // leaves the layout's default image in place.
        if (TextUtils.equals(star, "1")) {
            mStar.setImageResource(R.drawable.user_dialog_star_one);
        } else if (TextUtils.equals(star, "2")) {
            mStar.setImageResource(R.drawable.user_dialog_star_two);
        } else if (TextUtils.equals(star, "3")) {
            mStar.setImageResource(R.drawable.user_dialog_star_three);
        }
    }

    private void initLevels() {
        levels.add(firstLevel);
        levels.add(secondLevel);
        levels.add(thirdLevel);
        levelMasks.add(firstLevelMask);
        levelMasks.add(secondLevelMask);
        levelMasks.add(thirdLevelMask);

        // Preselection: if nextLevelIndex is a valid index into the level list, mBean.level
        // becomes that level, and the loop below then highlights its tab. Otherwise mBean.level
        // keeps its current value.
        int nextLevel = mBean.nextLevelIndex();
        List<GameLevel> allGameLevel = mBean.getAllGameLevel();
        if (nextLevel >= 0 && allGameLevel != null && nextLevel < allGameLevel.size() && allGameLevel.get(nextLevel) != null) {
            mBean.level = allGameLevel.get(nextLevel).level;
        }

        String completeGameLevels = mBean.completeGameLevels;
        if (allGameLevel == null || allGameLevel.size() <= 0) {
            mLevelShow.setVisibility(View.GONE);
        } else {
            // The loop reads levelMasks.get(i) and levels.get(i), and those lists hold three
            // entries, so the image is expected to have at most three levels.
            for (int i = 0; i < allGameLevel.size(); i++) {
                GameLevel gameLevel = allGameLevel.get(i);
                ImageView iv = levelMasks.get(i);
                // Completion is tested with a substring search for the level number as decimal
                // text. For example, level 2 counts as done whenever completeGameLevels contains
                // the character "2".
                if (!TextUtils.isEmpty(completeGameLevels) && completeGameLevels.contains(String.valueOf(gameLevel.level))) {
                    levelStatus[i] = true;
                    iv.setVisibility(View.VISIBLE);
                    iv.setImageResource(R.drawable.fancy_card_finish_mask);
                } else {
                    iv.setVisibility(View.GONE);
                }
                int piece = gameLevel.pieces;
                // The label shows the total piece count, which is pieces squared: pieces 4 gives
                // "16" and pieces 6 gives "36".
                int count = (int) Math.pow(piece, 2);
                TextView level = levels.get(i);
                if (level != null) {
                    level.setText(String.valueOf(count));
                }
                // Only the tab whose level equals mBean.level is highlighted. If no level matches,
                // every tab stays unhighlighted.
                if (gameLevel.level == mBean.level) {
                    updateLevelView(levels.get(i));
                }
            }
        }
    }

    /**
     * Highlights the chosen tab (selected colour, 24sp) and resets the others (normal colour,
     * 16sp). It also stores the chosen tab's game level in mBean.level, which the open button
     * later passes to the puzzle.
     */
    private void updateLevelView(TextView checkedTv) {
        if (levels == null || levels.size() == 0) {
            return;
        }
        List<GameLevel> allGameLevel = mBean.getAllGameLevel();
        if (allGameLevel == null || allGameLevel.size() == 0) {
            return;
        }
        // If checkedTv is not a tab, indexOf gives -1. No tab is then highlighted and mBean.level
        // is left unchanged. A tab past the image's levels changes nothing.
        int index = levels.indexOf(checkedTv);
        if (index >= allGameLevel.size()) {
            return;
        }
        for (int i = 0; i < levels.size(); i++) {
            TextView tv = levels.get(i);
            if (i == index) {
                tv.setTextColor(getContext().getResources().getColor(R.color.fancy_select_level_text_color));
                tv.setTextSize(24);
                GameLevel gameLevel = allGameLevel.get(i);
                // This assignment is where a tab choice becomes the level that the puzzle opens
                // with and that resetProgressIfNeed compares.
                mBean.level = gameLevel.level;
            } else {
                tv.setTextColor(getContext().getResources().getColor(R.color.fancy_normal_level_text_color));
                tv.setTextSize(16);
            }
        }
    }

    /**
     * A tab tap goes through here to updateLevelView, which does the highlighting and sets the
     * level.
     */
    private void openBtnStatus(boolean isFinish, TextView checkedTv) {
        updateLevelView(checkedTv);
    }

    @Override
    public void onClick(View view) {
        // Tab taps skip the fast double-click guard, so quick switching between tabs always
        // registers. Because of short-circuiting, the guard is only consulted for the open and
        // close buttons.
        if ((view == firstLevel || view == secondLevel || view == thirdLevel) || !FastClickUtils.getInstance().isFastDoubleClick()) {
            if (view == mBtnOpen) {
                // Navigation happens only inside the callback, and only when the result is true,
                // meaning the stored record was found. The sound and the stat event below fire at
                // once, without waiting for the background check.
                resetProgressIfNeed(result -> {
                    if (result) {
                        gotoPuzzle(view, mBean);
                    }
                });
                SoundManager.getSoundManager(BaseUtil.getAppContext()).playClickSound();
                StatRecorder.recordEvent("path_upload", "upload_start_play");
            } else if (view == mClose) {
                dismissAllowingStateLoss();
                SoundManager.getSoundManager(BaseUtil.getAppContext()).playClickSound();
                StatRecorder.recordEvent("path_upload", "upload_difficulty_close");
            } else if (view == firstLevel) {
                openBtnStatus(levelStatus[0], firstLevel);
                // The event name ends with the tab's completion flag, for example
                // "upload_difficulty_choose_true" for a tab that is already finished.
                StatRecorder.recordEvent("path_upload", "upload_difficulty_choose_" + levelStatus[0]);
            } else if (view == secondLevel) {
                openBtnStatus(levelStatus[1], secondLevel);
                StatRecorder.recordEvent("path_upload", "upload_difficulty_choose_" + levelStatus[1]);
            } else if (view == thirdLevel) {
                openBtnStatus(levelStatus[2], thirdLevel);
                StatRecorder.recordEvent("path_upload", "upload_difficulty_choose_" + levelStatus[2]);
            }
        }
    }

    /**
     * Starts PuzzleActivity with the model and closes the dialog. shouldShowAdBeforeGo decides
     * which branch runs.
     */
    private void gotoPuzzle(View view, ImageModel bean) {
        if (shouldShowAdBeforeGo()) {
            PuzzleActivity.startActivity(getActivity(), mBean);
            dismissAllowingStateLoss();
        } else {
            PuzzleActivity.startActivity(getActivity(), bean);
            dismissAllowingStateLoss();
        }
    }

    private boolean shouldShowAdBeforeGo() {
        if (!NetworkUtil.isConnected(getContext())) {
            return false;
        }

        if (!PixelPaintExpEntry.shouldShowAd()) {
            return false;
        }

        // This needs both a network connection and the experiment flag. With a stored count of 2,
        // 5 or 8, (count + 1) % 3 is 0, so the result is true. The default count of 0 gives false.
        long count = PrefUtil.getKeyLong("OPEN_DRAWACTIVITY_COUNT", 0L);
        return (count + 1) % 3 == 0;
    }

    /**
     * 重置进度
     * 当之前选择的级别和现在选择的级别不一样时，重置进度
     */
    private void resetProgressIfNeed(Callback<Boolean> callback) {
        // With no model the callback receives false, so onClick does not navigate.
        if (mBean == null) {
            if (callback != null) {
                callback.call(false);
            }
            return;
        }
        // The chosen level is captured before the background task starts, so the comparison uses
        // the level selected at the moment of the tap.
        final int level = mBean.level;
        RxUtils.io(params -> {
            // The stored record is looked up by realId on the io thread. A missing record returns
            // false, which blocks navigation.
            ImageModel imageModel = DbImageModel.findByIdSync(mBean.realId);
            if (imageModel == null) {
                return false;
            }
            // If the stored level differs from the chosen one, resetProgress runs first. Both
            // paths return true, so the puzzle opens either way.
            if (imageModel.level == level) {
                return true;
            } else {
                mBean.resetProgress();
                return true;
            }
        }, res -> {
            if (callback != null) {
                callback.call(res);
            }
        });
    }
}
