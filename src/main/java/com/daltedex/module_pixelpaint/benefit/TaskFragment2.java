/*
 * Shows the watch-ad task on the benefit screen and pays out its rewards. TaskWatchAdPresenter
 * supplies a watched count and a state, which drive the progress text, icons, button and progress
 * bar. Tapping the button plays a rewarded video. When the video closes, either a "view" reward is
 * requested from the server or the presenter's count is simply advanced, and in both cases the
 * data is queried again. The presenter and the subscription container are created in onCreateView,
 * before onViewCreated queries; onDestroyView releases the ad helper and clears pending requests.
 */
package com.daltedex.module_pixelpaint.benefit;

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

import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

public class TaskFragment2 extends Fragment implements View.OnClickListener {

    /**
     * Created by initAd in onViewCreated and set to null in onDestroyView, so it exists only while
     * the view does.
     */
    private RewardVideoAdHelper mRewardAdHelper;
    private TaskWatchProgressBar mWatchProgressBar;
    private TextView mWatchProgressTv;
    private TaskWatchAdPresenter mWatchPresenter;
    private TextView mWatchBtn;
    private ImageView mWatchIcon1;
    private ImageView mWatchIcon3;


    public static TaskFragment2 newInstance() {
        return new TaskFragment2();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_benefit_task2, null);
        // mWatchAdDataListener is set by a field initializer, so it already holds its value here
        // even though it is declared further down.
        mWatchPresenter = new TaskWatchAdPresenter(mWatchAdDataListener);
        mCompositeSubscription = new CompositeSubscription();
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        View watchAdView = view.findViewById(R.id.watch_ad_container);
        mWatchProgressTv = watchAdView.findViewById(R.id.watch_progress_tv);
        mWatchProgressBar = watchAdView.findViewById(R.id.watch_progress_bar);
        mWatchBtn = watchAdView.findViewById(R.id.watch_action_btn);
        mWatchBtn.setOnClickListener(this);
        mWatchIcon1 = watchAdView.findViewById(R.id.icon1);
        mWatchIcon3 = watchAdView.findViewById(R.id.icon3);
        initAd(Constants.BENEFIT_TASK_WATCH_AD);
        fetchData();
    }

    private void fetchData() {
        mWatchPresenter.query();
    }

    private TaskWatchAdPresenter.TaskWatchAdDataCalback mWatchAdDataListener = new TaskWatchAdPresenter.TaskWatchAdDataCalback() {
        @Override
        public void onResult(int count, int state) {
            // The total is always shown as three; for example, count 2 gives "2/3".
            mWatchProgressTv.setText(String.format("%d/3", count));
            // State 0 marks neither icon done, 1 marks the first, and 2 marks both; any other
            // value leaves the icons as they were.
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
            // Disabled only for count 3 together with state 2, and never re-enabled in this class.
            if (count == 3 && state == 2) {
                mWatchBtn.setEnabled(false);
                mWatchBtn.setText("明日再来");
            }
            // The bar receives state minus one, so state 0 passes -1 and state 2 passes 1.
            mWatchProgressBar.bind(1, state - 1);
        }

        @Override
        public void onFailed(String message) {
            ToastUtil.showMessageInCenter(getContext(), message);
        }
    };

    public void initAd(int adType) {
        mRewardAdHelper = new RewardVideoAdHelper(getContext(), adType);
        mRewardAdHelper.setCallback(new IVideoRewardCallback() {
            @Override
            public void onVideoClosed(View adView, List adDatas) {
                // When the presenter allows a reward, the count advances only after the server
                // grants it in getBenefitPrize; otherwise it advances locally and the data is
                // queried again.
                if (mWatchPresenter.canNextReward()) {
                    getBenefitPrize("view");
                } else {
                    mWatchPresenter.addCount();
                    refresh();
                }
            }

            @Override
            public void onVideoFailed(View view, List adDatas) {
                ToastUtil.showMessageInCenter(getContext(), "加载视频广告失败，请稍候重试～");
                // With the mock flag on, a failed video is handled as if it had been watched to
                // the end.
                if (BenefitConstant.MOCK) {
                    //模拟观看广告流程
                    onVideoClosed(view, adDatas);
                }
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mRewardAdHelper != null) {
            mRewardAdHelper.onDestroy();
            mRewardAdHelper = null;
        }
        // Clearing unsubscribes pending reward requests, so their callbacks do not run against a
        // destroyed view.
        if (mCompositeSubscription != null) {
            mCompositeSubscription.clear();
            mCompositeSubscription = null;
        }
    }

    public void refresh() {
        fetchData();
    }

    private LoadingDialog loadingDialog;
    private CompositeSubscription mCompositeSubscription;

    private void getBenefitPrize(String rewardType) {
        // A new dialog is made for each request, and touch cannot cancel it, so it stays up until
        // onNext or onError dismisses it.
        loadingDialog = new LoadingDialog(getContext(), -1);
        loadingDialog.setDialogTouchUnCancelable();
        loadingDialog.show();
        HashMap<String, Object> params = new HashMap<>();
        params.put("type", rewardType);
        Subscription subscribe = ApiSevice.getInstance().getBenefitLotteryReward(params, new ApiSevice.ObserverCallBack<BaseResponse<BenefitLotteryResult>>() {
            @Override
            public void onNext(BaseResponse<BenefitLotteryResult> baseResponse) {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                // getContext is null once the fragment is detached; the dialog is still dismissed
                // before this check.
                if (getContext() == null) {
                    return;
                }
                if (baseResponse == null || baseResponse.resultCode != 2000
                        || baseResponse.result == null) {
                    ToastUtil.showMessage(getContext(), "网络异常，请稍候重试～");
                    return;
                }
                // Only the "view" type advances the watch count; other reward types just record
                // and show the prize.
                if (baseResponse.result.hasReward()) {//领取权益成功
                    BenefitUtil.recordReward(baseResponse.result.list, rewardType);
                    if (TextUtils.equals(rewardType, "view")) {
                        mWatchPresenter.addCount();
                    }
                    GetBenefitPrizeDialog.show(getFragmentManager(), baseResponse.result.list);
                    // Only a BenefitCenterActivity2 host is told to reload; any other host gets a
                    // toast asking the user to reopen the page.
                    if (getActivity() instanceof BenefitCenterActivity2) {
                        ((BenefitCenterActivity2) getActivity()).fetchData();
                    } else {
                        ToastUtil.showMessage(getContext(), "成功领取，请退出当前页面再进来刷新下");
                    }
                    refresh();
                } else {
                    // A refused reward shows the server's reason when one is given, and otherwise
                    // ends without any message.
                    if (!TextUtils.isEmpty(baseResponse.result.reason)) {
                        ToastUtil.showMessage(getContext(), baseResponse.result.reason);
                    }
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
        // Kept in the composite so onDestroyView can cancel it.
        mCompositeSubscription.add(subscribe);
    }

    @Override
    public void onClick(View v) {
        // Rapid repeat taps are dropped before the network check and before any ad starts.
        if (ClickUtils.isFastClick()) {
            return;
        }
        if (!NetworkUtil.isConnected(getContext())) {
            ToastUtil.showMessageInCenter(getContext(), "网络异常，请稍候重试～");
            return;
        }
        int id = v.getId();
        if (id == R.id.watch_action_btn) {
            mRewardAdHelper.startRewardAD(v, null);
            Map<String, Object> extras = new HashMap<>();
            extras.put("event", "task_watch_video_click");
            // Records the presenter's next count, taken when the video starts, before it is
            // watched.
            extras.put("count", mWatchPresenter.getNextCount());
            StatRecorder.record("path_benefit", extras);
        }
    }
}
