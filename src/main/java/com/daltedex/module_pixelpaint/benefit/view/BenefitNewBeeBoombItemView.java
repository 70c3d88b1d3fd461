/*
 * One prize tile in the new-user bonus area. It stays hidden until bind supplies the owning
 * BenefitNewBeeBoombView and prize info. bind then loads the image, starts an endless shake, and
 * wires a tap to play a rewarded video. When the video closes with the "new_bee_boomb" reward
 * type, requestPieces claims the prize from the server. The claim refreshes the owner and, inside
 * BenefitCenterActivity2, shows the prize dialog and reloads the page. The owner's clickability is
 * switched off for a tap while online and restored when the video fails or the claim responds.
 * Network requests are tracked in a composite that is cleared on detach.
 */
package com.daltedex.module_pixelpaint.benefit.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.daltedex.dialer.base.ui.ToastUtil;
import com.daltedex.module_pixelpaint.R;
import com.daltedex.module_pixelpaint.benefit.BenefitCenterActivity2;
import com.daltedex.module_pixelpaint.benefit.dialog.GetBenefitPrizeDialog;
import com.daltedex.module_pixelpaint.benefit.model.BenefitLotteryResult;
import com.daltedex.module_pixelpaint.benefit.model.BenefitNewBeeBoomb;
import com.daltedex.module_pixelpaint.commercial.RewardVideoAdHelper;
import com.daltedex.module_pixelpaint.commercial.listener.IVideoRewardCallback;
import com.daltedex.module_pixelpaint.common.Constants;
import com.daltedex.module_pixelpaint.dialog.LoadingDialog;
import com.daltedex.module_pixelpaint.framework.anim.propertyanim.ObjectAnimatorCache;
import com.daltedex.module_pixelpaint.framework.anim.propertyanim.ObjectAnimatorTarget;
import com.daltedex.module_pixelpaint.framework.imageloader.ImageLoader;
import com.daltedex.module_pixelpaint.framework.stat.StatRec;
import com.daltedex.module_pixelpaint.gamecenter.GameNetWorker;
import com.daltedex.module_pixelpaint.net.retrofit.BaseResponse;
import com.daltedex.module_pixelpaint.util.DensityUtil;
import com.daltedex.module_pixelpaint.util.NetworkUtil;
import com.daltedex.module_pixelpaint.util.RandomUtils;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

public class BenefitNewBeeBoombItemView extends LinearLayout {
    /**
     * Holds claim requests so onDetachedFromWindow can cancel them.
     */
    private CompositeSubscription mCompositeSubscription;

    /**
     * Set by startShakeAnimator and handed back to ObjectAnimatorCache on detach.
     */
    private ObjectAnimatorTarget mObjectAnimatorTarget;

    private ImageView imgIv;
    RewardVideoAdHelper rewardVideoAdHelper;
    LoadingDialog loadingDialog;
    /**
     * Set in bind and sent with the claim request.
     */
    BenefitNewBeeBoomb info;

    BenefitNewBeeBoombView benefitNewBeeBoombView;

    public BenefitNewBeeBoombItemView(Context context) {
        super(context);
        render(context);
    }

    public BenefitNewBeeBoombItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        render(context);
    }

    public BenefitNewBeeBoombItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        render(context);
    }

    private void render(Context context) {
        // Lets children draw outside this view's bounds.
        setClipChildren(false);
        mCompositeSubscription = new CompositeSubscription();
        setOrientation(VERTICAL);
        // Fixed 70 × 85 dp. Params supplied by a parent when adding the view replace these.
        setLayoutParams(new ViewGroup.LayoutParams(DensityUtil.dp2px(70), DensityUtil.dp2px(85)));
        setGravity(Gravity.CENTER_HORIZONTAL);
        inflate(context, R.layout.benefit_view_new_bee_boomb_item, this);
        imgIv = findViewById(R.id.img);
        // Hidden until bind provides content.
        setVisibility(GONE);

        rewardVideoAdHelper = new RewardVideoAdHelper(getContext(), Constants.AD_NEW_BEE_BOOMB_TU);
        rewardVideoAdHelper.setCallback(new IVideoRewardCallback() {
            @Override
            public void onVideoClosed(View view, List<String> rewardTypes) {
                // Claims only for the reward type this tile requested.
                if (rewardTypes != null && rewardTypes.contains("new_bee_boomb")) {
                    requestPieces();
                }
            }

            @Override
            public void onVideoFailed(View view, List<String> rewardTypes) {
                // Restores the owner so the user can tap again after a failed video.
                if (rewardTypes != null && rewardTypes.contains("new_bee_boomb")) {
                    benefitNewBeeBoombView.setClickable(true);
                }
            }
        });
    }

    @Override
    protected void onDetachedFromWindow() {
        // clear() keeps the composite usable, so requests made after a reattach are still tracked.
        clearSubscription();
        ObjectAnimatorCache.getInstance().reset(mObjectAnimatorTarget);
        super.onDetachedFromWindow();
    }

    public void clearSubscription() {
        if (mCompositeSubscription != null) {
            mCompositeSubscription.clear();
        }
    }

    /**
     * Must run before a tap, since the click handler and requestPieces use both arguments. Each
     * call starts a new shake and replaces mObjectAnimatorTarget.
     */
    public void bind(BenefitNewBeeBoombView benefitNewBeeBoombView, BenefitNewBeeBoomb info) {
        this.benefitNewBeeBoombView = benefitNewBeeBoombView;
        this.info = info;
        setVisibility(VISIBLE);
        ImageLoader.get().url(info.imgUrl).scaleType(ImageView.ScaleType.FIT_XY).show(imgIv);
        startShakeAnimator();
        setOnClickListener(v -> {
            StatRec.record("path_benefit", new Pair("event", "benefit_new_bee_task_prize_click"),
                    new Pair("prize", info.title));
            // The owner is disabled only when online, so an offline tap leaves it clickable.
            if (NetworkUtil.isConnected(getContext())) benefitNewBeeBoombView.setClickable(false);
            List<String> rewardTypes = new ArrayList<>();
            rewardTypes.add("new_bee_boomb");
            rewardVideoAdHelper.startRewardAD(this, rewardTypes);
        });
    }

    private void startShakeAnimator() {
        // Bounces vertically by up to 7 px around rest and ends at 0, so each loop restarts
        // without a jump.
        mObjectAnimatorTarget = ObjectAnimatorCache.ofFloat(this, "translationY",
                0, -3f, 3f, 0f, -7f, 7f, 0, -3f, 3f, 0);
        ObjectAnimator objectAnimator = mObjectAnimatorTarget.getObjectAnimator();
        objectAnimator.setInterpolator(new LinearInterpolator());
        // A random start delay per tile keeps neighbouring tiles from shaking in step.
        objectAnimator.setStartDelay(RandomUtils.getInt(300, 1500));
        objectAnimator.setDuration(3000);
        objectAnimator.setRepeatMode(ObjectAnimator.RESTART);
        objectAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        objectAnimator.start();
    }

    private void requestPieces() {
        // Guards against a video callback arriving before bind.
        if(benefitNewBeeBoombView == null){
            return;
        }
        Subscription subscription = GameNetWorker.newBeeBoombBenefit(getContext(), "new", info, new GameNetWorker.NetWorkInject() {
            @Override
            public void onNext(boolean isSuccess, BaseResponse<BenefitLotteryResult> response) {
                // Re-enabled and refreshed on any response, successful or not.
                benefitNewBeeBoombView.setClickable(true);
                benefitNewBeeBoombView.refresh();
                if (isSuccess) {
                    Context context = getContext();
                    // Outside BenefitCenterActivity2 there is no dialog or reload, only a toast.
                    if (context instanceof BenefitCenterActivity2) {
                        BenefitCenterActivity2 activity = (BenefitCenterActivity2) context;
                        // 弹出领取恭喜弹窗
                        if (response != null && response.result != null){
                            // Shown whenever a result object exists, with its list passed on
                            // unchecked.
                            GetBenefitPrizeDialog.show(activity.getSupportFragmentManager(), response.result.list);

                            // Records only the first prize's title.
                            if (response.result.list != null && response.result.list.size() > 0) {
                                StatRec.record("path_benefit",
                                        new Pair("event", "get_benefit_new_bee_task_prize_dialog_show"),
                                        new Pair("prize", response.result.list.get(0).title));
                            }
                        }
                        // Reloads the page after any successful claim, even without a result body.
                        activity.fetchData();

                    }else{
                        showToast("成功领取，请退出当前页面再进来刷新下");
                    }
                }
            }

            @Override
            public void showToast(String msg) {
                ToastUtil.showMessage(getContext(), msg);
            }

            @Override
            public void showLoading() {
                // Each loading state creates a new dialog and replaces the field that
                // dismissLoading closes.
                loadingDialog = new LoadingDialog(getContext(), -1);
                loadingDialog.setDialogTouchUnCancelable();
                loadingDialog.show();
            }

            @Override
            public void dismissLoading() {
                if (loadingDialog != null){
                    loadingDialog.dismiss();
                }
            }
        });

        // Skipped when no subscription came back.
        if (subscription != null && mCompositeSubscription != null) {
            mCompositeSubscription.add(subscription);
        }
    }

}
