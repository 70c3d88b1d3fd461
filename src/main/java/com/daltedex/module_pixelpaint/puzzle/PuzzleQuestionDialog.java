/*
 * Dialog fragment that shows one puzzle question with its answer and, when ads are enabled, a
 * native ad. getInstance stores both models in the arguments. init reads them back, starts the ad
 * fetch, fills the texts and records a show stat, and the close button records a click stat and
 * dismisses. The ad views, presenter and fetch counter are package-visible so the
 * PuzzleQuestionDialog$1 callback can fill and update them. The presenter is released in
 * onDestroyView.
 */
package com.daltedex.module_pixelpaint.puzzle;

import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.util.Pair;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.daltedex.dialer.commercial.strategy.presenters.CommercialAdPresenter;
import com.daltedex.module_pixelpaint.PixelPaintExpEntry;
import com.daltedex.module_pixelpaint.R;
import com.daltedex.module_pixelpaint.common.Constants;
import com.daltedex.module_pixelpaint.datacenter.model.ImageModel;
import com.daltedex.module_pixelpaint.dialog.CommonDialog;
import com.daltedex.module_pixelpaint.framework.stat.StatRec;
import com.daltedex.module_pixelpaint.puzzle.bean.QuestionBean;
import com.daltedex.module_pixelpaint.util.Util;

public class PuzzleQuestionDialog extends CommonDialog {

    private static final String KEY_QUESTION_BEAN = "questionBean";
    private static final String KEY_IMAGE_MODEL = "imageModel";

    private TextView mTitleTv;
    private TextView mContentTv;
    /**
     * Package-visible so renderAd in PuzzleQuestionDialog$1 can show, hide and fill these views.
     */
    FrameLayout mAdContainer;
    ImageView mIvAd;
    FrameLayout mAdView;
    ImageView mIvAdBorder;

    /**
     * Count of refetches made after empty ad results, capped at 3 by renderAd.
     */
    int mAdFetchTimes;
    /**
     * Stays null when shouldShowAd is false.
     */
    CommercialAdPresenter mStreamPresenter;

    private QuestionBean mQuestionBean;
    private ImageModel mImageModel;

    /**
     * Both go through the arguments Bundle so that they are restored when the fragment is
     * re-created. questionBean must be non-null because init reads it; the image model may be null
     * and only gates stats.
     */
    public static PuzzleQuestionDialog getInstance(QuestionBean questionBean, ImageModel imageModel) {
        PuzzleQuestionDialog dialog = new PuzzleQuestionDialog();
        Bundle args = new Bundle();
        args.putSerializable(KEY_QUESTION_BEAN, questionBean);
        args.putParcelable(KEY_IMAGE_MODEL, imageModel);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    protected int getLayout() {
        return R.layout.dialog_layout_puzzle_question;
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        mAdContainer = view.findViewById(R.id.ad_view_container);
        mIvAd = view.findViewById(R.id.ad_image);
        mAdView = view.findViewById(R.id.ad_view);
        mIvAdBorder = view.findViewById(R.id.ad_lottie);
        ImageView ivClose = view.findViewById(R.id.close_iv);
        mTitleTv = view.findViewById(R.id.tv_title);
        mContentTv = view.findViewById(R.id.tv_content);
        // Lets a long answer scroll inside the text view.
        mContentTv.setMovementMethod(ScrollingMovementMethod.getInstance());
        ivClose.setOnClickListener(v -> {
            if (mImageModel != null) {
                // The image name is part of the event name; the place id and level go as separate
                // parameters.
                StatRec.record("path_puzzle", "puzzle_question_dialog_click_" + mImageModel.name, new Pair("place_id", mImageModel.realId), new Pair("hard_level", Integer.valueOf(mImageModel.level)));
            }
            // Dismisses even when the fragment state is already saved, where a plain dismiss would
            // throw.
            dismissAllowingStateLoss();
        });
    }

    @Override
    protected void init() {
        if (getArguments() != null) {
            mQuestionBean = (QuestionBean) getArguments().getSerializable(KEY_QUESTION_BEAN);
            mImageModel = getArguments().getParcelable(KEY_IMAGE_MODEL);
        }
        // The ad fetch starts before the texts are set; mQuestionBean must be non-null here or the
        // next line throws.
        initSteamAd();
        mTitleTv.setText(mQuestionBean.getQuestion());
        mContentTv.setText(mQuestionBean.getAnswer());
        if (mImageModel != null) {
            StatRec.record("path_puzzle", "puzzle_question_dialog_show_" + mImageModel.name, new Pair("place_id", mImageModel.realId), new Pair("hard_level", Integer.valueOf(mImageModel.level)));
        }
    }

    private void initSteamAd() {
        // With ads off the presenter stays null, so refreshStreamAd and onDestroyView do nothing.
        if (!PixelPaintExpEntry.shouldShowAd()) {
            mAdContainer.setVisibility(View.GONE);
            return;
        }
        mStreamPresenter = new CommercialAdPresenter(getContext(), Constants.AD_PUZZLE_QUESTION_TU, new PuzzleQuestionDialog$1(this), 1);
        // Same 266 x 151 size that renderAd uses for the ad's layout params.
        mStreamPresenter.fetchIfNeeded(266, 151);
    }

    @Override
    public void onClick(View v) {
    }

    final void refreshStreamAd() {
        // A refetch is skipped once the host activity is no longer alive.
        if (mStreamPresenter != null && Util.activityIsAlive(getContext())) {
            mStreamPresenter.fetchIfNeeded(266, 151);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mStreamPresenter != null) {
            mStreamPresenter.onDestroy();
        }
    }
}
