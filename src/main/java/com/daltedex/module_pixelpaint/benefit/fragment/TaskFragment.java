/*
 * Shows the watch-ad task of a benefit center and runs its reward flow. onViewCreated binds the
 * views, builds the reward video helper and asks the presenter for progress, and the presenter's
 * callback redraws the counter, icons, progress bar and button. A click passes through the tracer
 * closure and starts the reward video. When the video closes, the fragment either requests a
 * lottery prize from the server or raises the presenter's count locally, then queries progress
 * again. Lottery requests live in a composite subscription that onDestroyView clears, and the ad
 * helper is released there too.
 */
package com.daltedex.module_pixelpaint.benefit.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.daltedex.smartdialer.usage.StatRecorder;
import com.daltedex.dialer.base.ui.ToastUtil;
import com.daltedex.module_pixelpaint.R;
import com.daltedex.module_pixelpaint.benefit.BenefitCenterActivity;
import com.daltedex.module_pixelpaint.benefit.BenefitConstant;
import com.daltedex.module_pixelpaint.benefit.BenefitUtil;
import com.daltedex.module_pixelpaint.benefit.TaskWatchAdPresenter;
import com.daltedex.module_pixelpaint.benefit.dialog.GetBenefitPrizeDialog;
import com.daltedex.module_pixelpaint.benefit.model.BenefitLotteryResult;
import com.daltedex.module_pixelpaint.benefit.util.ClickUtils;
import com.daltedex.module_pixelpaint.benefit.view.TaskWatchProgressBar;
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

public class TaskFragment extends Fragment implements View.OnClickListener {

    // join point of onClick, used by the autotrack tracer aspect
    private static JoinPoint.StaticPart ajc$tjp_0 = null;

    private TextView mWatchProgressTv;
    private TaskWatchProgressBar mWatchProgressBar;
    private TextView mWatchBtn;
    private ImageView mWatchIcon1;
    private ImageView mWatchIcon3;
    private TaskWatchAdPresenter mWatchPresenter;

    /**
     * Holds every lottery request made by getBenefitPrize so onDestroyView can unsubscribe them
     * together; it is null before onCreateView and after onDestroyView.
     */
    private CompositeSubscription mCompositeSubscription;
    /**
     * Replaced on each getBenefitPrize call; the request callbacks dismiss whichever dialog is
     * current at that moment.
     */
    private LoadingDialog loadingDialog;
    private RewardVideoAdHelper mRewardAdHelper;

    /**
     * Receives the presenter's query results and writes them into the views found in
     * onViewCreated, which looks them up before its first query.
     */
    private TaskWatchAdPresenter.TaskWatchAdDataCalback mWatchAdDataListener = new TaskWatchAdPresenter.TaskWatchAdDataCalback() {
        @Override
        public void onResult(int count, int state) {
            // The count is shown against a fixed total of three, so count 2 renders as "2/3".
            mWatchProgressTv.setText(String.format("%d/3", count));

            // state selects which of the two icons show the done image: 0 neither, 1 the first, 2
            // both; any other value leaves both icons as they were.
            if (state == 0) {
                mWatchIcon1.setImageResource(R.drawable.benefit_task_watch_ad_icon);
                mWatchIcon3.setImageResource(R.drawable.benefit_signin_item_img_un_selected);
            } else if (state == 1) {
                mWatchIcon1.setImageResource(R.drawable.zld_task_watch_done_ic);
                mWatchIcon3.setImageResource(R.drawable.benefit_signin_item_img_un_selected);
            } else if (state == 2) {
                mWatchIcon1.setImageResource(R.drawable.zld_task_watch_done_ic);
                mWatchIcon3.setImageResource(R.drawable.zld_task_watch_done_ic);
            }

            // Only count 3 together with state 2 disables the button and swaps its label; this
            // method never re-enables it.
            if (count == 3 && state == 2) {
                mWatchBtn.setEnabled(false);
                mWatchBtn.setText("明日再来");
            }
            // The second argument is state shifted down by one: state 0 passes -1, and state 2
            // passes 1.
            mWatchProgressBar.bind(1, state - 1);
        }

        @Override
        public void onFailed(String message) {
            ToastUtil.showMessageInCenter(getContext(), message);
        }
    };

    static {
        // Fills ajc$tjp_0 when the class loads, so the static part exists before any onClick
        // builds a join point from it.
        ajc$preClinit();
    }

    private static void ajc$preClinit() {
        // Describes onClick's signature (name, declaring class, View parameter v, void return) for
        // the join point; the remaining arguments are passed as given.
        Factory factory = new Factory("TaskFragment.java", TaskFragment.class);
        ajc$tjp_0 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onClick", "com.daltedex.module_pixelpaint.benefit.fragment.TaskFragment", "android.view.View",
                "v", "", "void"), 212);
    }


    public TaskFragment() {
    }

    public static TaskFragment newInstance() {
        return new TaskFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Passing null as the parent inflates the root without the container's layout params; the
        // presenter and composite are created here, before onViewCreated calls fetchData and
        // before getBenefitPrize adds any request.
        View rootView = inflater.inflate(R.layout.fragment_benefit_task, null);
        // init presenter
        mWatchPresenter = new TaskWatchAdPresenter(mWatchAdDataListener);
        // data subscription
        mCompositeSubscription = new CompositeSubscription();

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The watch widgets are looked up inside watch_ad_container, so their ids resolve within
        // that container only.
        View watchAdContainer = view.findViewById(R.id.watch_ad_container);
        mWatchProgressTv = watchAdContainer.findViewById(R.id.watch_progress_tv);
        mWatchProgressBar = watchAdContainer.findViewById(R.id.watch_progress_bar);
        mWatchBtn = watchAdContainer.findViewById(R.id.watch_action_btn);
        // The fragment itself is the listener, and its onClick forwards into onClick_aroundBody0.
        mWatchBtn.setOnClickListener(this);
        mWatchIcon1 = watchAdContainer.findViewById(R.id.icon1);
        mWatchIcon3 = watchAdContainer.findViewById(R.id.icon3);

        // The helper is built here, in the same step as the first progress query, so the watch
        // button already has an ad helper to start when it is clicked.
        initAd(Constants.BENEFIT_TASK_WATCH_AD);
        fetchData();
    }

    private void fetchData() {
        // Results come back through mWatchAdDataListener rather than as a return value.
        mWatchPresenter.query();
    }

    /**
     * Replaces mRewardAdHelper with a new helper for adPosition and registers the callback that
     * decides what a finished video earns.
     */
    public void initAd(int adPosition) {
        mRewardAdHelper = new RewardVideoAdHelper(getContext(), adPosition);
        mRewardAdHelper.setCallback(new IVideoRewardCallback() {
            @Override
            public void onVideoClosed(View contentView, List adList) {
                // When the presenter allows another reward, getBenefitPrize raises the count only
                // after the server grants a prize; otherwise the count is raised here and progress
                // is queried again.
                if (mWatchPresenter.canNextReward()) {
                    getBenefitPrize("view");
                } else {
                    //抽奖次数+1
                    mWatchPresenter.addCount();
                    refresh();
                }
            }

            @Override
            public void onVideoFailed(View contentView, List adList) {
                ToastUtil.showMessageInCenter(getContext(), "加载视频广告失败，请稍候重试～");
                // With the MOCK flag on, a failed video is treated as a closed one, so the reward
                // path still runs.
                if (BenefitConstant.MOCK) {
                    onVideoClosed(contentView, adList);
                }
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The null checks let this run even if the fields were never set, and clear unsubscribes
        // any pending lottery request so its callbacks are not delivered.
        if (mRewardAdHelper != null) {
            mRewardAdHelper.onDestroy();
            mRewardAdHelper = null;
        }
        if (mCompositeSubscription != null) {
            mCompositeSubscription.clear();
            mCompositeSubscription = null;
        }
    }

    /**
     * Re-queries the presenter so the listener redraws the progress views.
     */
    public void refresh() {
        fetchData();
    }

    /**
     * Shows a loading dialog that a touch cannot dismiss, posts the lottery request with params
     * {"type": type}, and leaves it to the callbacks to dismiss the dialog and act on the answer;
     * "view" is the only type that also advances the watch count.
     */
    private void getBenefitPrize(String type) {
        loadingDialog = new LoadingDialog(getContext(), -1);
        loadingDialog.setDialogTouchUnCancelable();
        loadingDialog.show();

        HashMap<String, Object> params = new HashMap<>();
        params.put("type", type);

        Subscription subscription = ApiSevice.getInstance().getBenefitLotteryReward(params, new ApiSevice.ObserverCallBack<BaseResponse<BenefitLotteryResult>>() {
            @Override
            public void onNext(BaseResponse<BenefitLotteryResult> response) {
                // The dialog is dismissed before the context check, so it closes even if the
                // fragment was detached while the request ran.
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                if (getContext() == null) {
                    return;
                }

                // Success needs all three: a response, resultCode 2000 and a result body; anything
                // else shows the network error toast.
                if (response != null && response.resultCode == 2000 && response.result != null) {
                    //弹出获得奖品窗
                    if (response.result.hasReward()) {
                        // The prize is recorded under the request type before the count is raised
                        // and the prize dialog is shown.
                        BenefitUtil.recordReward(response.result.list, type);
                        //抽奖次数+1
                        if (TextUtils.equals(type, "view")) {
                            mWatchPresenter.addCount();
                        }
                        GetBenefitPrizeDialog.show(getFragmentManager(), response.result.list);
                        //刷新
                        if (getActivity() instanceof BenefitCenterActivity) {
                            ((BenefitCenterActivity) getActivity()).fetchData();
                        } else {
                            // Outside BenefitCenterActivity the host is not refreshed, and a toast
                            // asks the user to leave and re-enter the page.
                            ToastUtil.showMessage(getContext(), "成功领取，请退出当前页面再进来刷新下");
                        }
                        // This fragment's own progress is re-queried in both branches.
                        refresh();
                    } else if (!TextUtils.isEmpty(response.result.reason)) {
                        // A result without prizes shows its reason; when the reason is empty,
                        // nothing is shown.
                        ToastUtil.showMessage(getContext(), response.result.reason);
                    }
                } else {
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

        // Added so onDestroyView can unsubscribe the request if the view goes away first.
        mCompositeSubscription.add(subscription);
    }

    /**
     * Holds the click logic as a static method that takes the fragment explicitly, so the closure
     * can call it with the values it stored; the join point argument is not read here.
     */
    static final void onClick_aroundBody0(TaskFragment fragment, View v, JoinPoint joinPoint) {
        // Rapid repeat clicks are dropped first, then offline clicks get a toast, so neither case
        // starts a video or records a stat.
        if (ClickUtils.isFastClick())
            return;

        if (!NetworkUtil.isConnected(fragment.getContext())) {
            ToastUtil.showMessageInCenter(fragment.getContext(), "网络异常，请稍候重试～");
            return;
        }

        int id = v.getId();
        if (id == R.id.watch_action_btn) {
            // The stat records getNextCount at click time, before the video has played.
            fragment.mRewardAdHelper.startRewardAD(v, null);
            Map<String, Object> params = new HashMap<>();
            params.put("event", "task_watch_video_click");
            params.put("count", fragment.mWatchPresenter.getNextCount());
            StatRecorder.record("path_benefit", params);
        }
    }

    @Override
    public void onClick(View v) {
        // the click body runs through the autotrack tracer aspect
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_0, this, this, v);
        com.cloud.autotrack.tracer.aspect.b tracer = com.cloud.autotrack.tracer.aspect.b.a();
        // The array order of fragment, view and join point must match the casts in
        // TaskFragment$AjcClosure1.run, which reads state[0], state[1] and state[2] in that order.
        Object[] args = {this, v, joinPoint};
        // The closure is linked to the join point and handed to tracer.a, so onClick does no work
        // itself; the click body runs only when the closure's run is invoked.
        tracer.a(new TaskFragment$AjcClosure1(args).linkClosureAndJoinPoint(69648));
    }
}
