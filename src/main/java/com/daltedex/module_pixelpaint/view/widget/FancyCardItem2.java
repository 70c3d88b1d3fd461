/*
 * A place card that adds a Lottie reward bubble on top of the FancyCard2 view. updateData binds
 * the model, chooses the bubble's state from feature switches, preferences and the model's
 * progress, and wires the item tap to the listener. Tapping the bubble opens a red-packet dialog
 * chain: first a puzzle dialog, then on success a looping bubble animation and a success dialog,
 * which can lead on to the benefit centre. Statistics are recorded at each step, keyed by the
 * model's realId and level.
 */
package com.daltedex.module_pixelpaint.view.widget;

import android.animation.Animator;
import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.View;

import com.airbnb.lottie.LottieAnimationView;
import com.daltedex.dialer.base.pref.PrefUtil;
import com.daltedex.smartdialer.usage.StatRecorder;
import com.daltedex.module_pixelpaint.PixelPaintExpEntry;
import com.daltedex.module_pixelpaint.R;
import com.daltedex.module_pixelpaint.benefit.BenefitCenterActivity;
import com.daltedex.module_pixelpaint.benefit.model.BenefitLotteryResult;
import com.daltedex.module_pixelpaint.datacenter.model.ImageModel;
import com.daltedex.module_pixelpaint.dialog.LotteryRedPacketPuzzleDialog;
import com.daltedex.module_pixelpaint.dialog.LotteryRedPacketSuccessDialog;
import com.daltedex.module_pixelpaint.framework.stat.StatRec;
import com.daltedex.module_pixelpaint.listener.IDialogCloseListener;
import com.daltedex.module_pixelpaint.util.LottieAnimUtils;
import com.daltedex.module_pixelpaint.util.Util;
import com.daltedex.module_pixelpaint.view.FancyCard2;

public class FancyCardItem2 extends ConstraintLayout {
    private OnCardItemClickListener onCardItemClickListener;
    private FancyCard2 mFancyCard;
    private LottieAnimationView mLavBubble;
    private ImageModel mBean;
    /**
     * Per-card preference key for the first-time intro bubble, built in updateData from the
     * model's realId.
     */
    public String KEY_ITEM_PIECE_INTRO;

    public FancyCardItem2(Context context) {
        this(context, null);
    }

    public FancyCardItem2(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FancyCardItem2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(getContext(), R.layout.item_place_card_new2, this);
        setClipChildren(false);
        setClipToPadding(false);
        mFancyCard = findViewById(R.id.fancy_card);
        mLavBubble = findViewById(R.id.lav_reward);
        mLavBubble.setOnClickListener((v) -> {
            onBubbleClick();
        });
    }

    private void onBubbleClick() {
        // The dialog chain only starts for a model whose benefit is already marked as got.
        if (!mBean.isBenefitGot()) {
            return;
        }
        StatRecorder.recordEvent("path_homepage", "home_reward_bubble_click");
        // The dialogs need a live FragmentActivity as this view's context; without one, the tap
        // only records the click statistic.
        if (getContext() == null || !Util.activityIsAlive(getContext()) || !(getContext() instanceof FragmentActivity)) {
            return;
        }

        LotteryRedPacketPuzzleDialog dialog = LotteryRedPacketPuzzleDialog.newInstance(mBean);
        dialog.show(((FragmentActivity) getContext()).getSupportFragmentManager(), "");
        if (mBean != null) {
            // The same show event is recorded under both the puzzle path and the benefit path.
            StatRec.record("path_puzzle", "puzzle_red_packet_show", new Pair("place_id", mBean.realId), new Pair("hard_level", mBean.level));
            StatRec.record("path_benefit", "puzzle_red_packet_show", new Pair("place_id", mBean.realId), new Pair("hard_level", mBean.level));
        }
        // 红包广告dismiss回调
        dialog.setRedPacketAdClose(new LotteryRedPacketPuzzleDialog.RedPacketAdClose() {
            @Override
            public void redPacketAdCloseListener() {
                if (mBean != null) {
                    StatRec.record("path_puzzle", "puzzle_red_packet_close", new Pair("place_id", mBean.realId), new Pair("hard_level", mBean.level));
                }

            }

            @Override
            public void showSuccessDialog(BenefitLotteryResult result) {
                StatRecorder.recordEvent("path_benefit", "get_reward_bubble");
                // Switches the bubble to the looping got-reward animation before the success
                // dialog appears.
                LottieAnimUtils.startLottieAnim(mLavBubble, "get_reward_bubble_json", true);
                LotteryRedPacketSuccessDialog dialogSuccess = LotteryRedPacketSuccessDialog.newInstance(mBean, result);
                dialogSuccess.setOnDismissListener(new IDialogCloseListener() {
                    @Override
                    public void onDialogDismiss(int param) {
                        if (mBean != null) {
                            StatRec.record("path_puzzle", "puzzle_red_packet_success_receive", new Pair("place_id", mBean.realId), new Pair("hard_level", mBean.level));
                        }
                        // Dismiss code 1 from the success dialog opens the benefit centre.
                        if(param == 1){
                            BenefitCenterActivity.start(getContext());
                        }
                    }
                });
                if (mBean != null) {
                    StatRec.record("path_puzzle", "puzzle_red_packet_success_show", new Pair("place_id", mBean.realId), new Pair("hard_level", mBean.level));
                }
                // Uses the same FragmentActivity context that was checked when the bubble was
                // tapped.
                dialogSuccess.show(((FragmentActivity) getContext()).getSupportFragmentManager(), "success");
            }
        });
    }


    /**
     * mBean is set before the null check, so a null bean also clears the model used by
     * onBubbleClick, and hides the bubble so that it cannot be tapped without a model.
     */
    public void updateData(int position, ImageModel bean) {
        mBean = bean;
        if (bean == null) {
            cancelRewardAnimation();
            return;
        }
        KEY_ITEM_PIECE_INTRO = "key_first_intro_" + bean.realId;

        mFancyCard.bind(bean, position);
        // The bubble stays hidden while the global piece-intro preference is true, which is also
        // its default.
        boolean pieceIntro = PrefUtil.getKeyBoolean("key_piece_intro", true);
        boolean clickable = !pieceIntro;

        // The bubble needs all three: the benefit feature enabled, a benefit piece on the model,
        // and the intro above finished. Otherwise it is stopped and hidden.
        if (PixelPaintExpEntry.canShowBenefit() && bean.existBenefitPiece() && clickable) {

            mLavBubble.setVisibility(View.VISIBLE);
            // A model with any completion shows a reward bubble. The not-yet-got case records its
            // statistic on every bind.
            if (bean.isAnyComplete()) {// 福利气泡
                if (bean.isBenefitGot()) {
                    LottieAnimUtils.startLottieAnim(mLavBubble, "reward_bubble_json2", true);
                } else {
                    StatRecorder.recordEvent("path_benefit", "get_reward_bubble");
                    LottieAnimUtils.startLottieAnim(mLavBubble, "get_reward_bubble_json2", true);
                }
            } else {// 碎片气泡
                // On this card's first bind, the intro plays once without looping. Its end clears
                // the per-card flag and switches to the looping piece bubble, so later binds go
                // straight to that bubble. A cancelled intro leaves the flag set, so the intro
                // plays again on the next bind.
                boolean firstIntro = PrefUtil.getKeyBoolean(KEY_ITEM_PIECE_INTRO, true);
                if (firstIntro) {
                    LottieAnimUtils.startLottieAnim(mLavBubble, "intro_bubble_json", false, new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            PrefUtil.setKey(KEY_ITEM_PIECE_INTRO, false);
                            LottieAnimUtils.startLottieAnim(mLavBubble, "supian_bubble_json2", true);
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    });
                } else
                    LottieAnimUtils.startLottieAnim(mLavBubble, "supian_bubble_json2", true);

            }
        } else {
            cancelRewardAnimation();
        }

        // Set again on every bind so that taps report the current position and model.
        this.setOnClickListener(v -> {
            if (onCardItemClickListener != null) {
                onCardItemClickListener.onCardClick(position, this, bean);
            }
        });
    }

    public void setOnCardClickListener(OnCardItemClickListener onCardItemClickListener) {
        this.onCardItemClickListener = onCardItemClickListener;
    }

    public interface OnCardItemClickListener {
        void onCardClick(int pos, View cardItem, ImageModel bean);
    }

    /**
     * Hides with INVISIBLE, so the bubble keeps its layout space; updateData calls this when the
     * bubble should not show.
     */
    public void cancelRewardAnimation() {
        if (mLavBubble == null)
            return;
        if (mLavBubble.isAnimating()) {
            mLavBubble.cancelAnimation();
        }
        mLavBubble.setVisibility(View.INVISIBLE);
    }
}
