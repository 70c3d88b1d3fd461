/*
 * Shows one prize item that, once bound, loads the prize image and bobs on an endless looping
 * animation. setCanGetPieces decides what a tap does: play a rewarded video or open
 * StartGameDialog. When the video for the "new_bee_boomb" scene closes, requestPieces claims the
 * prize, shows the result dialog and refreshes the container passed to bind. bind must run before
 * the first tap, because the handlers read the bound info and container. Detaching clears the
 * tracked requests and the cached animator.
 */
package com.daltedex.module_pixelpaint.benefit.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.support.v7.app.AppCompatActivity;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageButton;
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
import com.daltedex.module_pixelpaint.dialog.StartGameDialog;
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

public class BenefitNewBeeBoombItemView2 extends LinearLayout {
    private ImageButton imageBtn;
    private ImageView imgIv;
    /**
     * Set by bind. The video callbacks and requestPieces unlock and refresh it, and requestPieces
     * returns early while it is null.
     */
    BenefitNewBeeBoombView2 benefitNewBeeBoombView;
    BenefitNewBeeBoomb info;

    private CompositeSubscription mCompositeSubscription;
    /**
     * showLoading creates a new dialog on each call, so dismissLoading closes only the most recent
     * one.
     */
    LoadingDialog loadingDialog;
    RewardVideoAdHelper rewardVideoAdHelper;

    public BenefitNewBeeBoombItemView2(Context context) {
        super(context);
        render(context);
    }

    public BenefitNewBeeBoombItemView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        render(context);
    }

    public BenefitNewBeeBoombItemView2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        render(context);
    }

    /**
     * Setup shared by all three constructors: a 70 x 85 dp vertical column, kept GONE until bind
     * supplies data. One ad helper and callback serve every tap on this item.
     */
    private void render(Context context) {
        setClipChildren(false);
        mCompositeSubscription = new CompositeSubscription();
        setOrientation(LinearLayout.VERTICAL);
        setLayoutParams(new ViewGroup.LayoutParams(DensityUtil.dp2px(70.0F), DensityUtil.dp2px(85.0F)));
        setGravity(Gravity.CENTER_HORIZONTAL);
        inflate(context, R.layout.benefit_view_new_bee_boomb_item, this);
        imgIv = findViewById(R.id.img);
        imageBtn = findViewById(R.id.imageBtn);
        setVisibility(GONE);
        rewardVideoAdHelper = new RewardVideoAdHelper(getContext(), Constants.AD_NEW_BEE_BOOMB_TU);
        rewardVideoAdHelper.setCallback(new IVideoRewardCallback() {
            @Override
            public void onVideoClosed(View view, List list) {
                // The callback filters by scene name, matching the single-entry list the click
                // handler passes to startRewardAD. A closed video for another scene is ignored.
                if (list != null && list.contains("new_bee_boomb")) {
                    requestPieces();
                }
            }

            @Override
            public void onVideoFailed(View view, List list) {
                if (list != null && list.contains("new_bee_boomb")) {
                    // A failed video undoes the lock set by the get-pieces handler so the user can
                    // tap again.
                    benefitNewBeeBoombView.setClickable(true);
                }
            }
        });
    }


    @Override
    protected void onDetachedFromWindow() {
      clearSubscription();
        ObjectAnimatorCache.getInstance().reset(mObjectAnimatorTarget);
        super.onDetachedFromWindow();
    }

    /**
     * clear() keeps the composite usable, so requests made after a reattach are still tracked.
     */
    public void clearSubscription() {
        if (mCompositeSubscription != null) {
            mCompositeSubscription.clear();
        }
    }

    public void bind(BenefitNewBeeBoombView2 view, BenefitNewBeeBoomb info) {
        benefitNewBeeBoombView = view;
        this.info = info;
        setVisibility(VISIBLE);
        ImageLoader.get().url(info.imgUrl).scaleType(ImageView.ScaleType.FIT_XY).show(imgIv);
    startShakeAnimator();

    }

    /**
     * Replaces the tap action of the whole item, not just the button. True plays a rewarded video
     * that leads to requestPieces; false opens the start-game dialog.
     */
    public void setCanGetPieces(BenefitNewBeeBoombView2 view, boolean canGetPieces) {
        if (canGetPieces) {
            imageBtn.setImageResource(R.drawable.benefit_new_bee_btn_get_pieces);
            setOnClickListener(v -> {
                StatRec.record("path_benefit", new Pair<>("event", "benefit_new_bee_task_prize_click"), new Pair<>("prize", info.title));
                // The container is locked only when online. Offline the ad is still requested, but
                // the container stays tappable. The lock is lifted by onVideoFailed or by onNext
                // in requestPieces.
                if (NetworkUtil.isConnected(getContext())) view.setClickable(false);
                List<String> scenes = new ArrayList<>();
                scenes.add("new_bee_boomb");
                rewardVideoAdHelper.startRewardAD(BenefitNewBeeBoombItemView2.this, scenes);
            });
        } else {
            imageBtn.setImageResource(R.drawable.benefit_new_bee_btn_get_pieces_tomorrow);
            setOnClickListener(v -> {
                view.setClickable(true);
                Context context = getContext();
                // The dialog needs a FragmentManager, so when the context is not an
                // AppCompatActivity nothing happens, not even the stat record.
                if (context instanceof AppCompatActivity) {
                    StatRec.record("path_benefit", "benefit_new_bee_task_get_pieces_tomorrow");
                    StartGameDialog.getInstance().show(((AppCompatActivity) context).getSupportFragmentManager(), "StartGameDialog");
                }
            });
        }
    }

    private ObjectAnimatorTarget mObjectAnimatorTarget;

    private void startShakeAnimator() {
        // Ten translationY keyframes in pixels, not dp, swing up to 7 px each way and end at 0, so
        // each restart begins without a jump. Over 3000 ms with a linear interpolator, each of the
        // nine segments lasts about 333 ms.
        mObjectAnimatorTarget = ObjectAnimatorCache.ofFloat(this, "translationY",  0, -3, 3, 0, -7, 7, 0, -3, 3, 0);
        ObjectAnimator objectAnimator = mObjectAnimatorTarget.getObjectAnimator();
        objectAnimator.setInterpolator(new LinearInterpolator());
        // The random delay of 300 to 1500 ms applies only before the first run, so items bound
        // together start out of step.
        objectAnimator.setStartDelay(RandomUtils.getInt(300,1500));
        objectAnimator.setDuration(3000);
        objectAnimator.setRepeatMode(ObjectAnimator.RESTART);
        objectAnimator.setRepeatCount(ObjectAnimator.INFINITE);

        objectAnimator.start();
    }



    /**
     * Claims the bound prize after a completed video. Loading, toast and result come back through
     * the NetWorkInject below. The subscription joins the composite so detaching unsubscribes it;
     * a null subscription is not tracked.
     */
    private void requestPieces() {
        if (benefitNewBeeBoombView == null) {
            return;
        }
        Subscription subscription = GameNetWorker.newBeeBoombBenefit(getContext(), "new_v3",info, new GameNetWorker.NetWorkInject() {
            @Override
            public void onNext(boolean success, BaseResponse<BenefitLotteryResult> response) {
                // Runs whether or not the claim succeeded: the container is unlocked and reloads
                // its data.
                benefitNewBeeBoombView.setClickable(true);
                benefitNewBeeBoombView.refresh();
                if (success) {
                    Context context = getContext();
                    if (context instanceof BenefitCenterActivity2) {
                        BenefitCenterActivity2 activity = (BenefitCenterActivity2) context;
                        // The prize dialog is shown even when the list is null or empty. Only the
                        // stat record needs a first entry, whose title it logs.
                        if (response != null && response.result != null) {
                            GetBenefitPrizeDialog.show(activity.getSupportFragmentManager(),
                                    response.result.list);
                            if (response.result.list != null && response.result.list.size() > 0){
                                StatRec.record("path_benefit", new Pair<>("event", "get_benefit_new_bee_task_prize_dialog_show"),
                                        new Pair<>("prize", response.result.list.get(0).title));
                            }
                        }
                        // On success with a BenefitCenterActivity2 context, fetchData runs even
                        // when the response carries no result.
                        activity.fetchData();
                    } else {
                        // Outside BenefitCenterActivity2 the success is reported only by a toast
                        // asking the user to reopen the page.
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
                loadingDialog = new LoadingDialog(getContext(), -1);
                loadingDialog.setDialogTouchUnCancelable();
                loadingDialog.show();
            }

            @Override
            public void dismissLoading() {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
            }
        });
        if (subscription != null && mCompositeSubscription != null) {
            mCompositeSubscription.add(subscription);
        }
    }
}
