/*
 * Shows a watch-video task, plays a reward video when its button is tapped, and then asks the
 * server for a prize. A tap reaches onClick, which wraps the click body in a closure for the
 * tracking aspect. The click body drops fast repeats and offline taps, starts the video and logs a
 * stat. When the video closes, the presenter decides whether getBenefitPrize runs. That method
 * shows a blocking loading dialog, sends the request and handles the result on this fragment. The
 * ad helper and the subscription container are created while the view is built and released in
 * onDestroyView.
 */
package com.daltedex.module_pixelpaint.benefit;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.daltedex.smartdialer.usage.StatRecorder;
import com.daltedex.dialer.base.ui.ToastUtil;
import com.daltedex.module_pixelpaint.R;
import com.daltedex.module_pixelpaint.benefit.dialog.GetBenefitPrizeDialog;
import com.daltedex.module_pixelpaint.benefit.model.BenefitLotteryResult;
import com.daltedex.module_pixelpaint.benefit.util.ClickUtils;
import com.daltedex.module_pixelpaint.commercial.RewardVideoAdHelper;
import com.daltedex.module_pixelpaint.commercial.listener.IVideoRewardCallback;
import com.daltedex.module_pixelpaint.common.Constants;
import com.daltedex.module_pixelpaint.dialog.LoadingDialog;
import com.daltedex.module_pixelpaint.net.ApiSevice;
import com.daltedex.module_pixelpaint.net.retrofit.BaseResponse;
import com.daltedex.module_pixelpaint.util.NetworkUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.aspectj.runtime.reflect.Factory;
import org.aspectj.lang.JoinPoint;

import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

public class TaskFragment3 extends Fragment implements View.OnClickListener {

    /**
     * Set once in the static initializer; each onClick builds its join point from it.
     */
    private static JoinPoint.StaticPart ajc$tjp_0 = null;

    private TaskWatchAdPresenter3 mWatchPresenter;
    private TextView mWatchBtn;

    private RewardVideoAdHelper mRewardAdHelper;
    /**
     * Created in onCreateView and nulled in onDestroyView, so getBenefitPrize, which adds to it,
     * must run between those two.
     */
    private CompositeSubscription mCompositeSubscription;
    /**
     * Replaced on each getBenefitPrize call; both response callbacks dismiss whichever dialog the
     * field holds when they run.
     */
    private LoadingDialog loadingDialog;

    static {
        ajc$preClinit();
    }

    // join point of onClick for the click tracking aspect
    private static void ajc$preClinit() {
        Factory factory = new Factory("TaskFragment3.java", TaskFragment3.class);
        ajc$tjp_0 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onClick", "com.daltedex.module_pixelpaint.benefit.TaskFragment3", "android.view.View", "v", "",
                        "void"), 172);
    }

    public static TaskFragment3 newInstance() {
        return new TaskFragment3();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_benefit_task3, null);

        // The presenter reports failures through mWatchAdDataListener, which shows them as toasts.
        mWatchPresenter = new TaskWatchAdPresenter3(mWatchAdDataListener);
        mCompositeSubscription = new CompositeSubscription();

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The button is looked up inside the watch_ad_container view, not directly in the root.
        mWatchBtn = view.findViewById(R.id.watch_ad_container).findViewById(R.id.watch_action_btn);
        mWatchBtn.setOnClickListener(this);

        /*
        初始化Ad
         */
        initAd(Constants.BENEFIT_TASK_WATCH_AD);

    }

    /**
     * 初始化广告
     */
    public void initAd(int adId) {
        mRewardAdHelper = new RewardVideoAdHelper(getContext(), adId);
        // The helper reports every close or failure of the video through this callback.
        mRewardAdHelper.setCallback(new IVideoRewardCallback() {
            @Override
            public void onVideoClosed(View view, List adList) {
                // TaskWatchAdPresenter3.canNextReward returns true for every count, so each closed
                // video requests a prize with type "view_v2".
                if (mWatchPresenter.canNextReward()) {
                    getBenefitPrize("view_v2");
                    return;
                }
                mWatchPresenter.addCount();
            }

            @Override
            public void onVideoFailed(View view, List adList) {
                ToastUtil.showMessageInCenter(getContext(), "加载视频广告失败，请稍候重试～");
                // With the flag on, a failed load is treated as a closed video, so the prize
                // request still goes out.
                if (BenefitConstant.MOCK) {
                    onVideoClosed(view, adList);
                }


            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Fields are nulled after release, so a repeated call skips work that is already done.
        if (mRewardAdHelper != null) {
            mRewardAdHelper.onDestroy();
            mRewardAdHelper = null;
        }
        if (mCompositeSubscription != null) {
            mCompositeSubscription.clear();
            mCompositeSubscription = null;
        }
    }

    private TaskWatchAdPresenter3.TaskWatchAdDataCalback mWatchAdDataListener = new TaskWatchAdPresenter3.TaskWatchAdDataCalback() {
        @Override
        public void onResult(int progress, int watchBtnState) {

        }

        @Override
        public void onFailed(String err) {
            ToastUtil.showMessageInCenter(getContext(), err);
        }
    };

    /**
     * Reached through the closure's run method, with the fragment passed in explicitly because the
     * method is static.
     */
    static final void onClick_aroundBody0(TaskFragment3 fragment, View v, JoinPoint joinPoint) {
        // Repeated fast taps are dropped before any network check or ad work.
        if (ClickUtils.isFastClick()) {
            return;
        }

        if (!NetworkUtil.isConnected(fragment.getContext())) {
            ToastUtil.showMessageInCenter(fragment.getContext(), "网络异常，请稍候重试～");
            return;
        }

        // Only the watch button starts the video and logs the click.
        if (v.getId() == R.id.watch_action_btn) {
            fragment.mRewardAdHelper.startRewardAD(v, null);

            Map<String, Object> map = new HashMap<>();
            map.put("event", "task_watch_video_click");
            // Logs the stored daily count plus one. For example, after two recorded views it logs
            // 3.
            map.put("count", fragment.mWatchPresenter.getNextCount());
            StatRecorder.record("path_benefit", map);
        }
    }

    // the click tracking aspect runs the click body through the closure
    @Override
    public void onClick(View v) {
        // The fragment is both this and target, and the clicked view is the single argument.
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_0, this, this, v);
        com.cloud.autotrack.tracer.aspect.b aspect = com.cloud.autotrack.tracer.aspect.b.a();
        // The order must match the casts in the closure's run method: fragment, view, join point.
        Object[] args = {this, v, joinPoint};
        aspect.a(new TaskFragment3$AjcClosure1(args).linkClosureAndJoinPoint(69648));
    }

    private void getBenefitPrize(final String type) {
        loadingDialog = new LoadingDialog(getContext(), -1);
        // The user cannot close the dialog by touch while the request is in flight.
        loadingDialog.setDialogTouchUnCancelable();
        loadingDialog.show();
        HashMap<String, Object> map = new HashMap<>();
        map.put("type", type);

        Subscription subscription = ApiSevice.getInstance().getBenefitLotteryReward(map,
                new ApiSevice.ObserverCallBack<BaseResponse<BenefitLotteryResult>>() {
                    @Override
                    public void onNext(BaseResponse<BenefitLotteryResult> response) {
                        // The dialog is dismissed before the detach check, so it closes even when
                        // the fragment has gone.
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                        }
                        // A null context means the fragment is detached, so no toast or dialog is
                        // shown.
                        if (getContext() == null) {
                            return;
                        }
                        // Success needs a response, result code 2000 and a result. A result
                        // without a reward and with an empty reason shows nothing.
                        if (response != null && response.resultCode == 2000 && response.result != null) {
                            if (response.result.hasReward()) {
                                BenefitUtil.recordReward(response.result.list, type);
                                // Only the type "view" advances the daily counter here; the
                                // "view_v2" request from onVideoClosed does not.
                                if (TextUtils.equals(type, "view")) {
                                    //广告奖励
                                    mWatchPresenter.addCount();
                                }
                                GetBenefitPrizeDialog.show(getFragmentManager(), response.result.list);
                                // Only BenefitCenterActivity2 can refresh its data in place; any
                                // other host gets a toast asking the user to reopen the page.
                                if (getActivity() instanceof BenefitCenterActivity2) {
                                    ((BenefitCenterActivity2) getActivity()).fetchData();
                                } else {
                                    ToastUtil.showMessage(getContext(), "成功领取，请退出当前页面再进来刷新下");
                                }
                            } else if (!TextUtils.isEmpty(response.result.reason)) {
                                //失败提示
                                ToastUtil.showMessage(getContext(), response.result.reason);
                            }
                        } else {
                            // A null response, any other code and a null result all share the same
                            // generic network toast.
                            ToastUtil.showMessage(getContext(), "网络异常，请稍候重试～");
                        }

                    }

                    @Override
                    public void onError(Throwable e) {
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                        }
                        if (getContext() == null) {
                            return;
                        }
                        ToastUtil.showMessage(getContext(), "网络异常，请稍候重试～");
                    }
                });
        // Once it is in the container, onDestroyView's clear unsubscribes a pending request, so
        // its callbacks do not run after the view is destroyed.
        mCompositeSubscription.add(subscription);
    }

}
