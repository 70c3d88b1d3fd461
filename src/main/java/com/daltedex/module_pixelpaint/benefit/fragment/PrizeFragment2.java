/*
 * Shows super-chip prizes two per page in a ViewPager with a CircleTabView2 indicator, next to a
 * MagicPieceView for drawing and exchanging pieces and a BenefitNewBeeBoombView task panel. The
 * prize list comes from newInstance or, when that is null or empty, from a BenefitService request
 * with the "super_chip" type. Pressing play either starts a reward video, whose close and failure
 * callbacks both call receiveSuperChip, or opens the game when MagicPieceHelper reports no piece
 * can be consumed. receiveSuperChip asks the server for the reward, consumes a piece locally and
 * shows the total won.
 */
package com.daltedex.module_pixelpaint.benefit.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Space;

import com.daltedex.dialer.base.account.AccountUtil;
import com.daltedex.dialer.base.baseutil.net.NetHandler;
import com.daltedex.dialer.base.baseutil.thread.BackgroundExecutor;
import com.daltedex.smartdialer.usage.StatRecorder;
import com.daltedex.dialer.base.ui.ToastUtil;
import com.daltedex.module_pixelpaint.R;
import com.daltedex.module_pixelpaint.benefit.BenefitConstant;
import com.daltedex.module_pixelpaint.benefit.BenefitPrizeHistoryActivity;
import com.daltedex.module_pixelpaint.benefit.BenefitService;
import com.daltedex.module_pixelpaint.benefit.dialog.GetMagicPieceDialog;
import com.daltedex.module_pixelpaint.benefit.model.BenefitLotteryResult;
import com.daltedex.module_pixelpaint.benefit.model.BenefitPrizeInfo;
import com.daltedex.module_pixelpaint.benefit.model.BenefitPrizeListWrapper;
import com.daltedex.module_pixelpaint.benefit.model.BenefitRewardPrize;
import com.daltedex.module_pixelpaint.benefit.util.ClickUtils;
import com.daltedex.module_pixelpaint.benefit.util.MagicPieceHelper;
import com.daltedex.module_pixelpaint.benefit.view.BenefitNewBeeBoombView;
import com.daltedex.module_pixelpaint.benefit.view.CircleTabView2;
import com.daltedex.module_pixelpaint.benefit.view.MagicPieceView;
import com.daltedex.module_pixelpaint.commercial.RewardVideoAdHelper;
import com.daltedex.module_pixelpaint.commercial.listener.IVideoRewardCallback;
import com.daltedex.module_pixelpaint.common.Constants;
import com.daltedex.module_pixelpaint.dialog.LoadingDialog;
import com.daltedex.module_pixelpaint.dialog.SuperChipDialog;
import com.daltedex.module_pixelpaint.framework.stat.StatRec;
import com.daltedex.module_pixelpaint.gamecenter.GameLogic;
import com.daltedex.module_pixelpaint.net.ApiSevice;
import com.daltedex.module_pixelpaint.net.retrofit.BaseResponse;

import java.util.HashMap;
import java.util.List;

import org.aspectj.runtime.reflect.Factory;
import org.aspectj.lang.JoinPoint;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.subscriptions.CompositeSubscription;

public class PrizeFragment2 extends Fragment implements View.OnClickListener, MagicPieceView.OnActionListener {

    // Static join point of onClick, used by the autotrack aspect
    private static JoinPoint.StaticPart onClickJoinPoint = null;

    private ViewPager mViewPager;
    private CircleTabView2 mTabLayout;
    private MagicPieceView mMagicPieceView;
    /**
     * Null until onViewCreated finds it, which is why refreshBenefitNewBeeBoombView checks for
     * null.
     */
    private BenefitNewBeeBoombView benefitNewBeeBoombView;
    private Space spaceDetail;

    private List<BenefitPrizeInfo> mPrizeList;

    private int mPageSize;

    /**
     * Created in onViewCreated and released in onDestroy; onPlayClick skips the video while it is
     * null.
     */
    private RewardVideoAdHelper pieceGetRewardVideoAdHelper; // 激励视频
    private ViewPager.OnPageChangeListener mPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            mTabLayout.selectTab(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };
    /**
     * Created with each view in onCreateView, and cleared and set to null in onDestroy;
     * receiveSuperChip adds its request here.
     */
    private CompositeSubscription mCompositeSubscription; // 超级碎片来源网络链接集合
    /**
     * Replaced on each receiveSuperChip call and dismissed by both of that request's callbacks.
     */
    private LoadingDialog loadingDialog;

    static {
        // Runs once at class load, so onClickJoinPoint exists before the first onClick.
        initJoinPoints();
    }

    private static void initJoinPoints() {
        Factory factory = new Factory("PrizeFragment2.java", PrizeFragment2.class);
        // Describes onClick as a method-execution join point of a public method (flag "1") taking
        // one View named v and returning void.
        onClickJoinPoint = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onClick", "com.daltedex.module_pixelpaint.benefit.fragment.PrizeFragment2",
                        "android.view.View", "v", "", "void"), 172);
    }

    public static PrizeFragment2 newInstance(List<BenefitPrizeInfo> list) {
        PrizeFragment2 instance = new PrizeFragment2();
        // Held only in a field, so a fragment the system recreates has a null list and fetches it
        // in onViewCreated.
        instance.mPrizeList = list;
        return instance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_benefit_prize2, null);
        mCompositeSubscription = new CompositeSubscription();
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.detail_btn).setOnClickListener(this);
        benefitNewBeeBoombView = view.findViewById(R.id.benefitNewBeeBoombView);
        spaceDetail = view.findViewById(R.id.spaceDetail);
        mMagicPieceView = view.findViewById(R.id.magic_piece_view);
        // The piece view and its start line are shown for every view of this fragment, and the
        // fragment receives the view's play and exchange actions.
        mMagicPieceView.setVisibility(View.VISIBLE);
        view.findViewById(R.id.v_magic_start_line).setVisibility(View.VISIBLE);
        mMagicPieceView.setOnActionListener(this);

        mViewPager = view.findViewById(R.id.viewpager);
        mTabLayout = view.findViewById(R.id.tab_layout);

        // A non-empty list is bound directly; a null or empty one starts the network request,
        // which calls bindData later on the main thread.
        if (mPrizeList != null && mPrizeList.size() > 0) {
            bindData(mPrizeList);
        } else {
            fetchData();
        }
        // Runs after the views are found: initNewBeeBoombTask needs spaceDetail, and the ad helper
        // has to exist before onPlayClick can start a video.
        initNewBeeBoombTask();
        initPieceGetRewardVideoAd();
    }


    @Override
    public void onResume() {
        super.onResume();
        // Rebinds the piece view on each resume, for example after returning from the game that
        // onPlayClick starts.
        mMagicPieceView.bind();
    }

    /**
     * Callable from outside; it does nothing before onViewCreated has found the view.
     */
    public void refreshBenefitNewBeeBoombView(){
        if(benefitNewBeeBoombView==null){
            return;
        }
        benefitNewBeeBoombView.refresh();
    }

    private void initNewBeeBoombTask() {
        // Hands the task view the detail spacer, and records a show event each time a view is
        // created, not once per fragment.
        benefitNewBeeBoombView.init(spaceDetail);
        StatRec.record("path_benefit", new Pair("event", "benefit_new_bee_task_show"));
    }

    private void fetchData() {
        NetHandler.createService(BenefitService.class)
                .queryPrizeList(AccountUtil.getAuthToken(), "super_chip")
                .subscribeOn(BackgroundExecutor.postui())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<BaseResponse<BenefitPrizeListWrapper>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        bindError("网络异常，请稍候重试");
                    }

                    @Override
                    public void onNext(BaseResponse<BenefitPrizeListWrapper> response) {
                        // Success needs resultCode 2000 and a non-null result and list; otherwise
                        // the toast names the code, or reports an empty response.
                        if (response != null && response.resultCode == 2000 && response.result != null && response.result.list != null) {
                            if (BenefitConstant.MOCK) {
                                response.result = BenefitPrizeListWrapper.mock();
                            }
                            bindData(response.result.list);
                        } else {
                            if (response != null) {
                                bindError(String.format("服务器错误，请稍候重试，错误码:%s", response.resultCode));
                            } else {
                                bindError("请求返回为空，请稍候重试");
                            }
                        }
                    }
                });
    }

    /**
     * Runs once the closure is invoked: a click flagged by ClickUtils.isFastClick() is dropped,
     * and only the detail button logs its event and opens the history screen.
     */
    static final void onClickAround(PrizeFragment2 fragment, View v, JoinPoint joinPoint) {
        if (ClickUtils.isFastClick()) {
            return;
        }
        if (v.getId() == R.id.detail_btn) {
            StatRecorder.recordEvent("path_benefit", "benefit_center_detail_btn_click");

            BenefitPrizeHistoryActivity.start(fragment.getContext());
        }
    }

    // Click handling runs through the autotrack aspect's around advice
    @Override
    public void onClick(View v) {
        JoinPoint joinPoint = Factory.makeJP(onClickJoinPoint, this, this, v);
        com.cloud.autotrack.tracer.aspect.b aspect = com.cloud.autotrack.tracer.aspect.b.a();
        // The slot order fragment, view, join point must match the casts in
        // PrizeFragment2OnClickClosure.run.
        Object[] state = {this, v, joinPoint};
        aspect.a(new PrizeFragment2OnClickClosure(state).linkClosureAndJoinPoint(69648));
    }

    public void bindData(List<BenefitPrizeInfo> data) {
        mPrizeList = data;
        // Two prizes per page, rounded up: 5 prizes make 3 pages, and the last page holds
        // subList(4, 5).
        mPageSize = (data.size() + 1) / 2;
        mViewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                int start = position * 2;
                int end = Math.min(start + 2, mPrizeList.size());
                return PrizeItemFragment2.newInstance(mPrizeList.subList(start, end));
            }

            @Override
            public int getCount() {
                return mPageSize;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // A page fragment reused from the child FragmentManager skips getItem, so its
                // two-item slice is bound again here from the current list.
                PrizeItemFragment2 fragment = (PrizeItemFragment2) super.instantiateItem(container, position);
                int start = position * 2;
                int end = Math.min(start + 2, mPrizeList.size());
                fragment.bindData(mPrizeList.subList(start, end));
                return fragment;
            }
        });
        mViewPager.addOnPageChangeListener(mPageChangeListener);
        mViewPager.setCurrentItem(0);

        // Keeps all pages alive off screen; a single page gives 0, which ViewPager raises to 1.
        mViewPager.setOffscreenPageLimit(mPageSize - 1);
        mTabLayout.render(mPageSize);
        mTabLayout.selectTab(0);
    }

    private void bindError(String message) {
        ToastUtil.showMessageInCenter(getContext(), message);
    }


    /**
     * 立即抽取按钮点击事件
     */
    @Override
    public void onPlayClick() {
        // When a piece can be consumed, the video plays and the piece is consumed only later, in
        // receiveSuperChip, once the server grants a reward; otherwise the game opens instead. A
        // tap before the ad helper exists does nothing.
        if (MagicPieceHelper.getInst().canConsume()) {
            if (pieceGetRewardVideoAdHelper != null)
                pieceGetRewardVideoAdHelper.startRewardAD(getView(), null);
        } else {
            GameLogic.startGame(getActivity());
        }
    }

    /**
     * 魔法碎片兑换超级碎片点击事件
     */
    @Override
    public void onChangeClick() {
        // Shown through the child fragment manager, so the dialog belongs to this fragment rather
        // than to the activity.
        SuperChipDialog.show(getChildFragmentManager());
    }


    /**
     * 初始化：超级碎片（抽取阶段）激励视频
     */
    private void initPieceGetRewardVideoAd() {
        // Both callbacks call receiveSuperChip, so the reward request follows whether the video
        // closes or fails.
        pieceGetRewardVideoAdHelper = new RewardVideoAdHelper(getActivity(), Constants.AD_MAGIC_PIECE_TU);
        pieceGetRewardVideoAdHelper.setCallback(new IVideoRewardCallback() {
            @Override
            public void onVideoClosed(View view, List strings) {
                receiveSuperChip();
            }

            @Override
            public void onVideoFailed(View view, List strings) {
                // 广告加载失败，直接获取奖励
                receiveSuperChip();
            }
        });
    }

    /**
     * 释放资源
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the ad helper, then unsubscribes a pending reward request so its callbacks no
        // longer run.
        if (pieceGetRewardVideoAdHelper!=null) {
            pieceGetRewardVideoAdHelper.onDestroy();
        }
        if (mCompositeSubscription != null) {
            mCompositeSubscription.clear();
            mCompositeSubscription = null;
        }
    }


    /**
     * 播放广告之后，领取超级碎片
     */
    private void receiveSuperChip() {
        // Touch cannot cancel the dialog, so the user waits for the request. Both callbacks
        // dismiss it before the context check, so it also closes if the fragment has already
        // detached.
        loadingDialog = new LoadingDialog(getContext(), -1);
        loadingDialog.setDialogTouchUnCancelable();
        loadingDialog.show();

        HashMap<String, Object> parameters = new HashMap<>();
        parameters.put("type", "super_chip");
        Subscription subscription = ApiSevice.getInstance().getBenefitLotteryReward(parameters, new ApiSevice.ObserverCallBack<BaseResponse<BenefitLotteryResult>>() {
            @Override
            public void onError(Throwable throwable) {
                if (loadingDialog != null) loadingDialog.dismiss();
                // A null context means the fragment is detached, so no toast or view update
                // follows.
                if (getContext() == null) {
                    return;
                }
                ToastUtil.showMessage(getContext(), "网络异常，请稍候重试～");
            }

            @Override
            public void onNext(BaseResponse<BenefitLotteryResult> result) {
                if (loadingDialog != null) loadingDialog.dismiss();
                if (getContext() == null) {
                    return;
                }
                // A reward counts only with resultCode 2000, a non-null result and hasReward();
                // only then is a piece consumed locally and the piece view rebound.
                if (result != null && result.resultCode == 2000 && result.result != null && result.result.hasReward()) {
                    // 服务器正确响应信号
                    // 本地数据处理
                    MagicPieceHelper.getInst().consumeCount();
                    // 更新界面
                    mMagicPieceView.bind();

                    // Adds up the counts of all prizes won, e.g. prizes of 2 and 3 show 5 in
                    // GetMagicPieceDialog.
                    int total = 0;
                    for (BenefitRewardPrize prize : result.result.list) {
                        total += prize.count;
                    }
                    GetMagicPieceDialog.show(getFragmentManager(), total);
                } else {
                    // 服务器异常信息
                    ToastUtil.showMessage(getContext(), "网络异常，请稍候重试～");
                }
            }
        });
        // Tracked so that onDestroy can unsubscribe the request if the fragment goes away before
        // it answers.
        mCompositeSubscription.add(subscription);
    }

}
