/*
 * Shows a full-screen red-packet dialog that either plays a reward video before claiming a benefit
 * prize or goes straight to the success dialog. The open button checks the ad switch and whether
 * the image model has a benefit piece. With an ad, the helper's close callback requests the prize
 * through GameNetWorker, passes the result to the registered RedPacketAdClose listener and
 * dismisses. Without an ad, it opens LotteryRedPacketSuccessDialog directly. The image model comes
 * from the arguments, the ad helper is built in onActivityCreated, and pending requests live in a
 * CompositeSubscription that is cleared on dismissal.
 */
package com.daltedex.module_pixelpaint.dialog;

import android.animation.AnimatorSet;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.airbnb.lottie.LottieAnimationView;
import com.daltedex.dialer.base.ui.ToastUtil;
import com.daltedex.module_pixelpaint.util.LottieAnimUtils;
import com.daltedex.module_pixelpaint.PixelPaintExpEntry;
import com.daltedex.module_pixelpaint.R;
import com.daltedex.module_pixelpaint.benefit.model.BenefitLotteryResult;
import com.daltedex.module_pixelpaint.commercial.RewardVideoAdHelper;
import com.daltedex.module_pixelpaint.commercial.listener.IVideoRewardCallback;
import com.daltedex.module_pixelpaint.common.Constants;
import com.daltedex.module_pixelpaint.data.DbImageModel;
import com.daltedex.module_pixelpaint.datacenter.model.ImageModel;
import com.daltedex.module_pixelpaint.fragment.BaseDialogFragment;
import com.daltedex.module_pixelpaint.framework.stat.StatRec;
import com.daltedex.module_pixelpaint.framework.thread.RxUtils;
import com.daltedex.module_pixelpaint.gamecenter.GameNetWorker;
import com.daltedex.module_pixelpaint.net.retrofit.BaseResponse;

import java.util.List;

import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

public class LotteryRedPacketPuzzleDialog extends BaseDialogFragment implements View.OnClickListener {
    private View ivOpen;

    /**
     * Callbacks for the host: the first runs when the close button is tapped, the second receives
     * the prize result after the reward video path succeeds.
     */
    public interface RedPacketAdClose {
        void redPacketAdCloseListener();
        void showSuccessDialog(BenefitLotteryResult result);
    }

    /**
     * Created fresh in each showLoading call; dismissLoading closes only the most recent one.
     */
    LoadingDialog loadingDialog;

    Context mContext;

    /**
     * Stays null until onActivityCreated runs, so an open tap before then does nothing on the ad
     * path.
     */
    RewardVideoAdHelper mRewardBenefitAdHelper;

    public RedPacketAdClose mRedPacketAdClose;

    public void setRedPacketAdClose(RedPacketAdClose mRedPacketAdClose) {
        this.mRedPacketAdClose = mRedPacketAdClose;
    }

    private ImageView ivClose;
    private LottieAnimationView mRedAnim;
    private String titleText;
    private AnimatorSet mAnimatorSet = new AnimatorSet();
    ImageModel mImageModel;

    /**
     * Holds the prize request started after the video closes, so it can be dropped when the dialog
     * goes away.
     */
    CompositeSubscription mCompositeSubscription = new CompositeSubscription();
    boolean isOpen = false;

    /**
     * With this factory no image model is stored, so the open button always takes the direct
     * success-dialog path.
     */
    public static LotteryRedPacketPuzzleDialog newInstance(String title) {
        LotteryRedPacketPuzzleDialog dialog = new LotteryRedPacketPuzzleDialog();

        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        dialog.setArguments(bundle);
        return dialog;
    }

    /**
     * The model is read back in onCreate and drives both the benefit check and the prize request.
     */
    public static LotteryRedPacketPuzzleDialog newInstance(ImageModel model) {
        LotteryRedPacketPuzzleDialog dialog = new LotteryRedPacketPuzzleDialog();

        Bundle bundle = new Bundle();
        bundle.putParcelable("imageModel", model);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing argument just leaves the field null; neither key is required.
        if (getArguments() != null) {
            titleText = getArguments().getString("title");
            mImageModel = getArguments().getParcelable("imageModel");
        }
        // Back presses and outside taps cannot dismiss, so the dialog ends only through the close
        // button or one of the open paths.
        setCancelable(false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.puzzle_dialog_red_packet, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ivClose = view.findViewById(R.id.iv_close);
        ivOpen = view.findViewById(R.id.iv_open);
        mRedAnim = view.findViewById(R.id.red_anim);
        // Plays the red packet Lottie animation once as the dialog appears.
        LottieAnimUtils.startLottieAnim(mRedAnim, "puzzle_award_piece", false);
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener is told before dismissal, and only on this close path, not when the
                // packet is opened.
                if (mRedPacketAdClose != null) {
                    mRedPacketAdClose.redPacketAdCloseListener();
                }
                dismissAllowingStateLoss();
            }
        });
        ivOpen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //判断是否有广告和福利
                if (PixelPaintExpEntry.shouldShowAd() && mImageModel != null && mImageModel.existBenefitPiece()) {
                    //具有广告功能
                    StatRec.record("path_benefit", "open_red_packet");
                    //打开广告
                    if (mRewardBenefitAdHelper != null) {
                        // The prize is requested later, from the helper's onVideoClosed callback,
                        // not here.
                        mRewardBenefitAdHelper.startRewardAD(view, null);
                    }
                } else {
                    // With no ad, no image, or no benefit piece on the image, the success dialog
                    // opens straight away with a null result.
                    showSuccessDialog(null);
                }
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The no-title feature must be requested before super.onActivityCreated sets the dialog's
        // content view, because requesting a window feature after that throws.
        Window window = getDialog().getWindow();
        if (window != null)
            window.requestFeature(Window.FEATURE_NO_TITLE);

        super.onActivityCreated(savedInstanceState);

        // Window styling and the ad helper both depend on the window, so without one the dialog
        // keeps default styling and has no ad helper.
        if (window == null) {
            return;
        }

        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The transparent background lets the layout's own artwork form the visible packet, while
        // the 0.79 dim darkens whatever lies behind the dialog.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setDimAmount(0.79f);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mRewardBenefitAdHelper = new RewardVideoAdHelper(mContext, Constants.TU_COMPLETE_PUZZLE_BENEFIT);

        //视频关闭后请求福利奖励
        mRewardBenefitAdHelper.setCallback(new IVideoRewardCallback() {
            @Override
            public void onVideoClosed(View view, List objects) {
                //请求接口
                Subscription subscription = GameNetWorker.fetchBenefitPrize(getContext(), mImageModel, new GameNetWorker.NetWorkInject() {
                    @Override
                    public void showToast(String msg) {
                        ToastUtil.showMessageInCenter(mContext, msg);
                    }

                    @Override
                    public void showLoading() {
                        loadingDialog = new LoadingDialog(getContext(), -1);
                        loadingDialog.setDialogTouchUnCancelable();
                        loadingDialog.show();
                    }

                    @Override
                    public void dismissLoading() {
                        if (loadingDialog != null) loadingDialog.dismiss();
                    }


                    @Override
                    public void onNext(boolean noPrize, BaseResponse<BenefitLotteryResult> baseResponse) {
                        // For example, a response with status 0 and noPrize false marks the
                        // image's benefit as available again on an IO thread, so it can be claimed
                        // again. A noPrize outcome skips this step.
                        if ((baseResponse == null || baseResponse.result.status != 1) && !noPrize) {
                            //恢复福利可用状态
                            RxUtils.io(subscriber -> DbImageModel.benefitAvailable(mImageModel), null);
                        }
                        ///展示下一步
                        if (mRedPacketAdClose != null && baseResponse != null) {
                            mRedPacketAdClose.showSuccessDialog(baseResponse.result);
                        }
                        dismissAllowingStateLoss();
                    }
                });
                // Tracked so that onDismiss can clear the pending request.
                mCompositeSubscription.add(subscription);
            }

            @Override
            public void onVideoFailed(View view, List objects) {

            }
        });
    }

    /**
     * Passes the same image model and the possibly null result to the success dialog, then removes
     * this one so only the success dialog stays on screen.
     */
    final void showSuccessDialog(BenefitLotteryResult result) {
        LotteryRedPacketSuccessDialog.newInstance(mImageModel, result).show(getFragmentManager(), "success");
        dismissAllowingStateLoss();
    }


    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onDestroyView() {
        // Releases the ad helper together with the view so its callback no longer reaches this
        // dialog once the view is gone.
        super.onDestroyView();
        cancelAnimation();
        if (mRewardBenefitAdHelper != null) {
            mRewardBenefitAdHelper.onDestroy();
        }
    }

    public void cancelAnimation() {
        // Only a running set is cancelled; an idle or finished set is left as it is.
        if (mAnimatorSet != null && mAnimatorSet.isRunning()) {
            mAnimatorSet.cancel();
        }
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Every way of dismissing, dismissAllowingStateLoss included, comes here.
        if (mCompositeSubscription != null) {
            mCompositeSubscription.clear();
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Unlike onDismiss, which only clears, this path also drops the container reference after
        // clearing it.
        if (mCompositeSubscription != null) {
            mCompositeSubscription.clear();
            mCompositeSubscription = null;
        }
    }
}
