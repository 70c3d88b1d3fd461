/*
 * Runs the home screen of the pixel-paint module. It fetches a remote config JSON, falling back to
 * a copy cached in preferences, and hands it to ModelManager to build city data while a progress
 * overlay shows. It then fills a vertical ViewPager with one page per visible city. The build is
 * gated by two flags: mIsInitDataSuccess, set by the data listener, and mIsInitViewSuccess, set
 * the first time doParseSuccess runs, so the pager is built once, either from the listener when
 * visible or later from onResume. Separate requests fetch the lottery prize count, the boom
 * countdown and the benefit prize list, which decide which entry icons show. City changes arrive
 * from the tab view, EventBus messages, the ad reward callback and page selections; all of them
 * update mCurrentItem, which is saved on stop.
 */
package com.daltedex.module_pixelpaint.fragment;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.daltedex.android.http.DaltedexHttp;
import com.daltedex.android.http.callback.SimpleCallBack;
import com.daltedex.android.http.exception.CooHttpException;
import com.daltedex.base.tplog.TLog;
import com.daltedex.dialer.base.account.AccountUtil;
import com.daltedex.dialer.base.baseutil.BaseUtil;
import com.daltedex.dialer.base.baseutil.net.NetHandler;
import com.daltedex.dialer.base.baseutil.thread.BackgroundExecutor;
import com.daltedex.dialer.base.pref.PrefUtil;
import com.daltedex.smartdialer.usage.StatRecorder;
import com.daltedex.dialer.base.ui.AnimationUtil;
import com.daltedex.dialer.base.ui.ToastUtil;
import com.daltedex.dialer.commercial.adbase.util.SPUtil;
import com.daltedex.module_pixelpaint.util.LottieAnimUtils;
import com.daltedex.module_pixelpaint.PixelPaintExpEntry;
import com.daltedex.module_pixelpaint.R;
import com.daltedex.module_pixelpaint.activity.LotteryActivity;
import com.daltedex.module_pixelpaint.adapter.HomePagerAdapter;
import com.daltedex.module_pixelpaint.base.LazyFragment;
import com.daltedex.module_pixelpaint.bean.CheckInInfo;
import com.daltedex.module_pixelpaint.bean.PrizeInfo;
import com.daltedex.module_pixelpaint.benefit.BenefitCenterActivity;
import com.daltedex.module_pixelpaint.benefit.BenefitConstant;
import com.daltedex.module_pixelpaint.benefit.BenefitService;
import com.daltedex.module_pixelpaint.benefit.dialog.BenefitEntranceDialog;
import com.daltedex.module_pixelpaint.benefit.model.BenefitBoomTimeBean;
import com.daltedex.module_pixelpaint.benefit.model.BenefitPrizeInfo;
import com.daltedex.module_pixelpaint.benefit.model.BenefitPrizeListWrapper;
import com.daltedex.module_pixelpaint.benefit.newtimelimit.NewTimeLimitManager;
import com.daltedex.module_pixelpaint.commercial.RewardVideoAdHelper;
import com.daltedex.module_pixelpaint.commercial.listener.IVideoRewardCallback;
import com.daltedex.module_pixelpaint.common.Constants;
import com.daltedex.module_pixelpaint.common.MessageEvent;
import com.daltedex.module_pixelpaint.common.PrefKeys;
import com.daltedex.module_pixelpaint.data.DbImageModel;
import com.daltedex.module_pixelpaint.data.LotteryHelper;
import com.daltedex.module_pixelpaint.datacenter.ModelManager;
import com.daltedex.module_pixelpaint.datacenter.listener.DataInitListener;
import com.daltedex.module_pixelpaint.datacenter.model.CityModel;
import com.daltedex.module_pixelpaint.datacenter.model.ImageModel;
import com.daltedex.module_pixelpaint.dialog.CommonDialog;
import com.daltedex.module_pixelpaint.dialog.NetFailureDialog;
import com.daltedex.module_pixelpaint.dialog.PiecePrizeDialog;
import com.daltedex.module_pixelpaint.dialog.SettingDialog;
import com.daltedex.module_pixelpaint.dialog.SignDialog;
import com.daltedex.module_pixelpaint.framework.imageloader.ImageLoader;
import com.daltedex.module_pixelpaint.framework.stat.StatRec;
import com.daltedex.module_pixelpaint.framework.thread.Callback;
import com.daltedex.module_pixelpaint.framework.thread.RxUtils;
import com.daltedex.module_pixelpaint.gamecenter.GameHolder;
import com.daltedex.module_pixelpaint.listener.ICityChangeListener;
import com.daltedex.module_pixelpaint.manager.CityChangeManager;
import com.daltedex.module_pixelpaint.manager.SoundManager;
import com.daltedex.module_pixelpaint.net.ApiSevice;
import com.daltedex.module_pixelpaint.net.retrofit.BaseResponse;
import com.daltedex.module_pixelpaint.net.retrofit.PuzzleService;
import com.daltedex.module_pixelpaint.puzzle.PuzzleQuestionHolder;
import com.daltedex.module_pixelpaint.util.CheckInUtil;
import com.daltedex.module_pixelpaint.util.ContextUtil;
import com.daltedex.module_pixelpaint.util.NetworkUtil;
import com.daltedex.module_pixelpaint.util.NotchUtils;
import com.daltedex.module_pixelpaint.util.StringUtils;
import com.daltedex.module_pixelpaint.util.Util;
import com.daltedex.module_pixelpaint.view.BoomEntryView;
import com.daltedex.module_pixelpaint.view.lottery.BreatheInterpolator;
import com.daltedex.module_pixelpaint.view.verticalviewpager.VerticalViewPagerFixed;
import com.daltedex.module_pixelpaint.view.widget.TabView;
import com.daltedex.module_pixelpaint.view.widget.intro.IntroManager;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * All these callbacks run on the main thread and share mCurrentItem, mCityList and mPagerAdapter,
 * so any of them can move the pager. The city-change listener is registered with CityChangeManager
 * in onCreate.
 */
public class HomeFragment2 extends LazyFragment implements ViewPager.OnPageChangeListener, View.OnClickListener,
        ICityChangeListener, TabView.TabViewListener {
    private static final String TAG = "HomeFragment";
    private VerticalViewPagerFixed mViewPager;
    private FrameLayout mLoadingView;
    /**
     * Holds the config, data-init, boom-time and prize-list subscriptions so onDestroyView can
     * clear them in one call.
     */
    private CompositeSubscription mCompositeSubscription = new CompositeSubscription();
    /**
     * Ordered list of all cities from ModelManager. It stays null until parsing succeeds. Pager
     * positions index into it directly, which works because the shown list is always a prefix of
     * it.
     */
    private List<CityModel> mCityList;
    /**
     * Cities actually handed to the pager. It is rebuilt in place by updateShowCityList.
     */
    private List<CityModel> mShowCityList = new ArrayList<>();
    private int mCurrentItem = 0;         //当前的item
    private HomePagerAdapter mPagerAdapter;
    private ProgressBar mProgressBar;
    private TextView mProgressTv;
    private ImageView mIvLottery;
    /**
     * Shared by the lottery icon and the boom entry view, so cancelAnimation stops the breathing
     * effect on both at once.
     */
    private AnimatorSet mAnimatorSet = new AnimatorSet();
    /**
     * The lottery icon shows only when this is at least 0.1, so the initial 0 keeps it hidden
     * until a prize response arrives.
     */
    private float currentPrizeCount = 0;
    private ImageView mCityTitleIv;
    private BoomEntryView mBoomEntryView;
    private boolean mIsInitViewSuccess;
    private boolean mIsInitDataSuccess;
    private TextView mPieceCountTv;
    private ImageView  mPieceCountIv;
    /**
     * Main-thread handler for the 100 ms token-wait reposts. onDestroyView removes everything
     * still pending on it.
     */
    private Handler mHandler = new Handler();
    /**
     * In-flight lottery prize request. It is cancelled before each new request and again in
     * onDestroy.
     */
    private Disposable mPrizeDisposable;
    /**
     * Created in initAd and used by onNextCity to unlock a locked next city through a reward
     * video.
     */
    private RewardVideoAdHelper mBuyTicketAdHelper;
    /**
     * onPageScrollStateChanged中state有3个取值
     * SCROLL_STATE_IDLE = 0，      静止状态
     * SCROLL_STATE_DRAGGING = 1，    手指滑动
     * SCROLL_STATE_SETTLING = 2，    滑动结束
     * 当onPageScrollStateChanged()中state为1时，可能会连续收到多次
     * 只要判断两次收到的时间满足大于多少毫秒就可以更新
     */
    private long mLastDraggingTime;

    /**
     * Locks the activity to portrait and joins CityChangeManager before any view exists. The
     * listener is removed again in onDestroyView.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getActivity() != null) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        NewTimeLimitManager.getInst().updateServerTime(null);
        CityChangeManager.getInstance().addCityChangeListener(this);
    }

    /**
     * Requests the remote config and passes its "config" entry to getData. While no auth token is
     * available it reposts itself after 100 ms, up to three times in total, and then sends the
     * request with whatever token it has. mTokenRetryTime is only ever incremented, so later
     * calls, such as a retry from the failure dialog, do not wait again.
     */
    public void fetchData() {
        String authToken = AccountUtil.getAuthToken();
        if (TextUtils.isEmpty(authToken) && mTokenRetryTime < 3) {
            mTokenRetryTime++;
            mHandler.postDelayed(this::fetchData, 100);
            return;
        }

        // The network call runs on the io scheduler and results come back on the main thread,
        // because getData and the dialog touch fragment state.
        Subscription sub = NetHandler.createService(PuzzleService.class)
                .getDateSource(authToken, "7", 1)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    // When the response has no config entry, the JSON cached under COPY_JSON is
                    // used instead. Example: a result map without "config" and an empty cache
                    // leads to the retry dialog.
                    if (response != null && response.result != null && response.result.get("config") != null) {
                        getData(response.result.get("config").toString());
                    }else {
                        String json = PrefUtil.getKeyString(PrefKeys.COPY_JSON, "");
                        if (!TextUtils.isEmpty(json)) {
                            getData(json);
                        }else{
                            showRetryDialog();
                        }
                    }
                }, e -> {
                    // A request error goes straight to the retry dialog without trying the cached
                    // JSON.
                    TLog.printStackTrace(e);
                    showRetryDialog();
                });
        mCompositeSubscription.add(sub);
    }

    /**
     * Shown both for request failures and for ModelManager init failures, and only while the
     * activity is alive. Cancel finishes the activity; retry runs fetchData again.
     */
    private void showRetryDialog() {
        if (Util.activityIsAlive(getActivity())) {
            NetFailureDialog dialog = new NetFailureDialog();
            dialog.setOnActionListener(new NetFailureDialog.OnActionListener() {
                @Override
                public void onCancel() {
                    if (getActivity() != null) getActivity().finish();
                }

                @Override
                public void onRetry() {
                    fetchData();
                }
            });
            dialog.show(getActivity().getSupportFragmentManager(), "netFailureDialog");
        }
    }

    /**
     * Touches the GameHolder and PuzzleQuestionHolder singletons and starts the lottery and boom
     * requests. The EventBus registration here is paired with the unregister in onDestroyView.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        GameHolder.getInstance();
        PuzzleQuestionHolder.getInstance();
        getLotteryPrize();
        getBoomRemainTime();
        TLog.i(TAG, "getBoomRemainTime in exp");
        EventBus.getDefault().register(this);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_home2;
    }

    /**
     * fetchData only schedules work, so initView has bound the progress views and buttons before
     * any response is handled on the main thread.
     */
    @Override
    protected void lazyLoad() {
        fetchData();
        initView();
        initAd();
    }

    /**
     * The close callback unlocks the first city name it receives and reuses the home_update_city
     * handler to jump to that city. A failed video leaves the city locked and changes nothing.
     */
    private void initAd() {
        mBuyTicketAdHelper = new RewardVideoAdHelper(mContext, Constants.TU_BUY_TICKET);
        mBuyTicketAdHelper.setCallback(new IVideoRewardCallback() {
            @Override
            public void onVideoClosed(View view, List<String> cityNames) {
                // A null or empty list means there is no city to unlock, so there is no toast and
                // no state change.
                if (cityNames == null || cityNames.isEmpty()) {
                    return;
                }
                ToastUtil.showMessage(mContext, "买票成功,城市已解锁~");
                String cityName = cityNames.get(0);
                ModelManager.getInstance().unlockCity(cityName);
                // Calls the EventBus handler directly instead of posting, so the pager switches
                // within this callback.
                onMessageEvent(new MessageEvent("home_update_city", cityName));
            }

            @Override
            public void onVideoFailed(View view, List<String> cityNames) {

            }
        });
    }

    /**
     * Finishes a deferred build when data completed while the fragment was hidden; that state is
     * detected by the loading overlay still being visible with mIsInitDataSuccess set. Once cities
     * exist, every resume rebinds the current city's cards and refreshes the piece prize count.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mLoadingView != null && mLoadingView.getVisibility() == View.VISIBLE && mIsInitDataSuccess) {
            doParseSuccess();
        }
        SoundManager.getSoundManager(getContext()).playLongBgm(0);
        checkShowSignDialog();
        if (mCityList != null && !mCityList.isEmpty()) {
            // The intro steps run only after the cards are rebound, and only when the current page
            // is a CityFragment2, because updateCityImages invokes its callback only then.
            updateCityImages(mCurrentItem, list -> {
                pieceIntro();
                showIntro();
            });
            fetchPrizeData();
        }
    }

    /**
     * Shows the automatic sign-in dialog only when the device is online, the lottery is allowed,
     * today has not been checked in, and the lottery_signed_in_lottery_activity flag is true.
     */
    private void checkShowSignDialog() {
        if (!NetworkUtil.isConnected(BaseUtil.getAppContext())) {
            return;
        }

        if (!PixelPaintExpEntry.canShowLottery()) {
            return;
        }

        CheckInUtil.hasCheckedInDate(hasCheckedIn -> {
            if (hasCheckedIn || !PrefUtil.getKeyBoolean("lottery_signed_in_lottery_activity", false)) {
                return;
            }

            // The check-in query answers through a callback, so the activity and the attachment
            // are checked again before a dialog is built.
            if (!ContextUtil.activityIsAlive(getActivity()) || !isAdded()){
                return;
            }

            SignDialog signDialog = new SignDialog(getActivity());
            signDialog.setmOnActionListner(new SignDialog.OnActionListener() {
                @Override
                public void onActionClick() {
                    startActivity(new Intent(getActivity(), LotteryActivity.class));
                }

                @Override
                public void onCloseClick() {
                }

                @Override
                public void onCheckInResult(boolean isSuccess) {
                    Log.d(TAG, "onCheckInResult() called with: result = [" + isSuccess + "]");

                    if (!isSuccess){
                        return;
                    }

                    // Local count of successful sign-ins, incremented here and recorded as the
                    // "day" value of the stat.
                    int checkInTime = PrefUtil.getKeyInt(SignDialog.SIGN_NUM, 0) + 1;
                    PrefUtil.setKey(SignDialog.SIGN_NUM, checkInTime);

                    StatRec.record("path_lottery", "key_auto_sign_success", new Pair("day", checkInTime));

                    // When there is no check-in info the size stays 0, which lands in the "below
                    // 7" branch below.
                    CheckInInfo checkInInfo = CheckInUtil.getCheckInInfo();
                    int checkInfoSize = 0;
                    if (checkInInfo != null) {
                        checkInfoSize = checkInInfo.getcheckin_info().size();
                    }

                    // Reward by number of check-in entries: one exchange for any size below 7, two
                    // at exactly 7, none above 7. Example: 3 entries call addExchangeCount(), 7
                    // entries call addExchangeCount(2), 8 entries add nothing.
                    if (checkInfoSize == 1) {
                        LotteryHelper.get().addExchangeCount();
                    } else if (checkInfoSize < 7) {
                        LotteryHelper.get().addExchangeCount();
                    } else if (checkInfoSize == 7) {
                        LotteryHelper.get().addExchangeCount(2);
                    }
                }
            });
            signDialog.show();
        });
    }

    /**
     * Stops the music started in onResume and records the time elapsed since onResumeTime as the
     * homepage stay duration.
     */
    @Override
    public void onPause() {
        super.onPause();
        SoundManager.getSoundManager(getContext()).stopLongBgm(0);
        StatRec.record("path_homepage", new Pair("time",(System.currentTimeMillis() - onResumeTime)));
    }

    /**
     * One-shot: the first call builds everything and later calls return at once. It reads the
     * cities, preloads the first city's background, builds the visible list and the pager, then
     * hides the loading overlay 200 ms later.
     */
    private void doParseSuccess() {
        if (!mIsInitViewSuccess) {
            mIsInitViewSuccess = true;
            mCityList = ModelManager.getInstance().getCurrentAllCities();
            preloadCityBg(mCityList == null ? null : mCityList.get(0));
            updateShowCityList();
            toLoadData();
            mLoadingView.postDelayed(() -> mLoadingView.setVisibility(View.GONE), 200);
        }
    }

    private void preloadCityBg(CityModel cityModel) {
        if (cityModel != null) {
            ImageLoader.get().url(cityModel.cityBackground).preload(BaseUtil.getAppContext());
        }
    }

    /**
     * Copies mCityList in order. When ads are enabled it stops after the first city whose
     * cityLockType is non-zero, keeping that city. Example: lock types [0,0,1,0,1] give three
     * pages with ads on and all five with ads off.
     */
    private void updateShowCityList() {
        mShowCityList.clear();
        for (CityModel model : mCityList) {
            if (model.cityLockType != 0 && PixelPaintExpEntry.shouldShowAd()) {
                // 视频激励的城市只显示第一个
                mShowCityList.add(model);
                break;
            } else {
                mShowCityList.add(model);
            }
        }
    }

    /**
     * The listener is registered before initData starts so its progress and result callbacks reach
     * this fragment, and the returned subscription is tracked for cleanup. mCurrentItem is
     * restored from the saved page, defaulting to 0.
     */
    private void getData(String json) {
        ModelManager.getInstance().registerDataInitListener(dataInitListener);
        mCompositeSubscription.add(ModelManager.getInstance().initData(json));
        mCurrentItem = SPUtil.getInt(getContext(), CURRENT_PAGE, 0);
    }

    /**
     * Receives ModelManager's parsing progress and outcome on behalf of this fragment.
     */
    private DataInitListener dataInitListener = new DataInitListener() {
        @Override
        public void onInitSuccess() {
            // The flag is set even when the fragment is hidden. In that case onResume finishes the
            // build later, because it sees this flag while the loading overlay is still shown.
            mIsInitDataSuccess = true;
            if (!isVisible) {
                return;
            }
            doParseSuccess();
        }

        @Override
        public void onInitFailed() {
            showRetryDialog();
        }

        @SuppressLint("StringFormatInvalid")
        @Override
        public void onProgressUpdate(int progress) {
            // Progress is shown both on the bar and as formatted text from home_loading_text.
            mProgressBar.setProgress(progress);
            mProgressTv.setText(getResources().getString(R.string.home_loading_text, progress));
        }
    };

    /**
     * Binds views from mRootView. The horizontal guide line and the guide space are both pushed
     * down by the notch height so the top content clears a display cutout.
     */
    private void initView() {
        ConstraintLayout.LayoutParams horizontalGuideLineParams = (ConstraintLayout.LayoutParams) mRootView.findViewById(R.id.horizontalGuideLine).getLayoutParams();
        horizontalGuideLineParams.topMargin = NotchUtils.getNotchHeight(getActivity());
        ConstraintLayout.LayoutParams guide_spaceParams = (ConstraintLayout.LayoutParams) mRootView.findViewById(R.id.guide_space).getLayoutParams();
        guide_spaceParams.topMargin = NotchUtils.getNotchHeight(getActivity());
        mViewPager = mRootView.findViewById(R.id.view_pager);
        mLoadingView = mRootView.findViewById(R.id.fl_loading);
        mProgressBar = mRootView.findViewById(R.id.progress_bar);
        mProgressTv = mRootView.findViewById(R.id.tv_progress);
        TabView tabView = getView(R.id.tab_view);
        tabView.setTabViewListener(this);

        //抽奖
        mIvLottery = mRootView.findViewById(R.id.iv_lottery);
        // Passes VISIBLE, but the icon stays gone until a prize count of at least 0.1 has arrived.
        setLotteryVisibility(View.VISIBLE);
        //爆炸入口
        mBoomEntryView = mRootView.findViewById(R.id.boom_entry_view);

        mRootView.findViewById(R.id.setting_iv).setOnClickListener(this);
        mIvLottery.setOnClickListener(this);

        mCityTitleIv = mRootView.findViewById(R.id.iv_city_title);
        mPieceCountTv = mRootView.findViewById(R.id.tv_piece_count);
        mPieceCountIv = mRootView.findViewById(R.id.iv_piece_count);
        mPieceCountIv.setOnClickListener(this);
    }

    /**
     * Builds the pager and the title. On the very first run it clears KEY_BENEFIT_ENTRANCE_DIALOG
     * and shows the entrance dialog; on every later build it opens the benefit center instead. The
     * stat reads the city at the restored mCurrentItem.
     */
    private void toLoadData() {
        initVerticalViewPager();
        updateCityName();
        // 首次进入显示福利入口弹窗，否则打开福利中心
        if (PrefUtil.getKeyBoolean(KEY_BENEFIT_ENTRANCE_DIALOG, true)) {
            PrefUtil.setKey(KEY_BENEFIT_ENTRANCE_DIALOG, false);
            BenefitEntranceDialog.showBenefitEntranceDialog(getActivity(), getFragmentManager(), 0,  TAG_BENEFIT_ENTRANCE_DIALOG,  null);
        } else {
            BenefitCenterActivity.start(getActivity());
        }
        StatRec.record("path_homepage", "home_show_city", new Pair("city", mCityList.get(mCurrentItem).cityName));
    }

    /**
     * The restored index is given to the pager before the adapter is attached, and the adapter
     * gets the same index, so the first page shown is the saved one. The offscreen limit of 1
     * keeps only the neighbouring pages alive.
     */
    private void initVerticalViewPager() {
        mPagerAdapter = new HomePagerAdapter(getChildFragmentManager());
        mViewPager.updateCurrentIndex(mCurrentItem);
        mViewPager.setAdapter(mPagerAdapter);
        mPagerAdapter.updateCityList(mShowCityList, mCurrentItem);
        mViewPager.setOffscreenPageLimit(1);
        mViewPager.setOverScrollMode(View.OVER_SCROLL_NEVER);
        mViewPager.setOnPageChangeListener(this);
    }

    public void hideShowTabView(int visibility) {
        TabView tabView = getView(R.id.tab_view);
        tabView.hideShow(visibility);
    }

    /**
     * home_update_city finds the named city in the refreshed list and moves there. The page being
     * left is scrolled toward the target, the visible list is rebuilt (an unlocked city can
     * lengthen it), and then the adapter and pager jump. If the name is not found, mCurrentItem
     * keeps its old value. benefit_prize_change refreshes the piece count.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent messageEvent) {
        if ("home_update_city".equals(messageEvent.event)) {
            String currentCity = messageEvent.msg;
            if (StringUtils.isEmptyOrNullStr(currentCity)) {
                return;
            }
            mCityList = ModelManager.getInstance().getCurrentAllCities();
            for (int i = 0; i < mCityList.size(); i++) {
                if (mCityList.get(i).cityName.equals(currentCity)) {
                    mCurrentItem = i;
                    break;
                }
            }
            // The pager's own position is used as the source because mCurrentItem already holds
            // the target.
            scrollCityIfNeed(mViewPager.getCurrentItem(), mCurrentItem);
            updateShowCityList();
            mPagerAdapter.updateCityList(mShowCityList, mCurrentItem);
            mViewPager.setCurrentItem(mCurrentItem);
        }else if("benefit_prize_change".equals(messageEvent.event)){
            fetchPrizeData();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        saveCurrentPage();
    }

    /**
     * Saves the page to restore on the next build, stepping back one when the pager is on its last
     * page and has more than one. Example: 4 pages on index 3 saves 2; a single page at index 0
     * saves 0.
     */
    private void saveCurrentPage() {
        if (mPagerAdapter == null || mViewPager == null) {
            return;
        }
        int currentItem = mViewPager.getCurrentItem();
        int pageCount = mPagerAdapter.getCount();
        int saveItem;
        if (currentItem == (pageCount - 1) && pageCount > 1) {
            saveItem = pageCount - 2;
        } else
            saveItem = currentItem;
        SPUtil.putInt(getContext(), CURRENT_PAGE, saveItem);
    }

    /**
     * SPUtil key for the saved page, written in saveCurrentPage and read in getData.
     */
    private static final String CURRENT_PAGE = "currentPage";

    /**
     * Undoes the registrations made in getData, onCreate and onViewCreated, clears every tracked
     * subscription, releases the ad helper and drops pending token-wait posts. This keeps
     * callbacks from reaching this fragment after its views are gone.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (dataInitListener != null) {
            ModelManager.getInstance().unregisterDataInitListener(dataInitListener);
        }
        CityChangeManager.getInstance().removeCityChangeListener(this);
        EventBus.getDefault().unregister(this);
        if (mCompositeSubscription != null) {
            mCompositeSubscription.clear();
        }
        if (mBuyTicketAdHelper != null) {
            mBuyTicketAdHelper.onDestroy();
        }
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onTabBenefitClick() {
        if(getContext() != null && Util.activityIsAlive(getContext())){
            // Passes the current page index along to the benefit center.
            BenefitCenterActivity.start(getContext(),mCurrentItem);
        }
    }

    /**
     * Any previous request is cancelled before a new one is issued. On success the count is stored
     * and the icon rule is applied again; errors leave the count unchanged.
     */
    private void getLotteryPrize() {
        TLog.i(LotteryActivity.class,"getLotteryPrize");
        DaltedexHttp.cancelSubscription(mPrizeDisposable);
        mPrizeDisposable = ApiSevice.getInstance().getLotteryPrize(new SimpleCallBack<PrizeInfo>() {
            @Override
            public void onSuccess(PrizeInfo prizeInfo) {
               if(prizeInfo != null){
                   currentPrizeCount = prizeInfo.prize_count;
                   setLotteryVisibility(View.VISIBLE);
               }
            }

            @Override
            public void onError(CooHttpException e) {
            }
        });
    }

    /**
     * Settings opens a dialog and lottery opens LotteryActivity. The piece icon opens the prize
     * dialog only when the prize list has entries, but its click stat is recorded before that
     * check.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.setting_iv) {
            SettingDialog settingDialog = new SettingDialog();
            settingDialog.show(getFragmentManager(), "settingDialog");
            StatRecorder.recordEvent("path_homepage", "home_setting_click");
            SoundManager.getSoundManager(getContext()).playClickSound();
        } else if (id == R.id.iv_lottery) {
            startActivity(new Intent(getContext(),LotteryActivity.class));
            StatRecorder.recordEvent("path_lottery", "lottery_entrance");
            SoundManager.getSoundManager(getContext()).playClickSound();
        } else if (id == R.id.iv_piece_count) {
            StatRec.record("path_homepage", "home_piece_click");
            if(mBenefitPrizeInfos == null || mBenefitPrizeInfos.isEmpty()){
                return;
            }
            PiecePrizeDialog dialog = PiecePrizeDialog.getInstance(mBenefitPrizeInfos);
            dialog.show(getChildFragmentManager(), "PiecePrizeDialog");
        }
    }

    /**
     * Any argument other than VISIBLE hides the icon. VISIBLE shows it only when the lottery is
     * allowed and the count is at least 0.1; for example, a count of 0.05 keeps it gone. Each show
     * also starts the breathing animation.
     */
    private void setLotteryVisibility(int visibility) {
        if (PixelPaintExpEntry.canShowLottery() && visibility == View.VISIBLE && currentPrizeCount >= 0.1) {
            mIvLottery.setVisibility(View.VISIBLE);
            runScaleAnimation(mIvLottery);
        } else {
            mIvLottery.setVisibility(View.GONE);
        }
    }

    /**
     * Scales from 1.0 to 1.05 to 0.95 over 800 ms, repeating without end and shaped by
     * BreatheInterpolator, on the shared mAnimatorSet.
     */
    private void runScaleAnimation(View view) {
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(view, "scaleX",1.0f,1.05f,0.95f);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(view, "scaleY",1.0f,1.05f,0.95f);
        scaleX.setRepeatCount(ValueAnimator.INFINITE);
        scaleY.setRepeatCount(ValueAnimator.INFINITE);
        mAnimatorSet.playTogether(scaleX,scaleY);
        mAnimatorSet.setDuration(800);
        mAnimatorSet.setInterpolator(new BreatheInterpolator());
        mAnimatorSet.start();
    }

    /**
     * Stops only while running; called from onDestroy.
     */
    public void cancelAnimation() {
        if(mAnimatorSet != null && mAnimatorSet.isRunning()){
            mAnimatorSet.cancel();
        }
    }

    @Override
    public void onCityDataLoadSuccess(int tab, List<ImageModel> data) {

    }

    /**
     * Moves to the city named by the current city's afterCityName. An unlocked target (lock type
     * 0) advances directly. A locked target plays a reward video when ads are on, and the move
     * then happens in the ad callback; with ads off it advances whatever the lock type.
     */
    @Override
    public void onNextCity(boolean byClick) {
        if (mCityList == null || mPagerAdapter == null) {
            return;
        }

        // The current city is read through the adapter's position, not mCurrentItem.
        String currentCity = mCityList.get(mPagerAdapter.getCurrentPosition()).cityName;
        CityModel cityModel = ModelManager.getInstance().getCityByName(currentCity);
        if (cityModel == null) {
            return;
        }

        String cityName = cityModel.afterCityName;
        if (TextUtils.isEmpty(cityName) ){
            return;
        }

        CityModel nextCityModel = ModelManager.getInstance().getCityByName(cityName);
        if (nextCityModel == null) {
            return;
        }
        if (nextCityModel.cityLockType == 0) {
            // The target index is higher, so the page being left is scrolled to its bottom before
            // the pager moves.
            scrollCityIfNeed(mCurrentItem, mCurrentItem + 1);
            mCurrentItem++;
            mViewPager.setCurrentItem(mCurrentItem);
            if(!byClick)StatRecorder.recordEvent("path_homepage", "home_go_next_city_click");
        } else {
            if (PixelPaintExpEntry.shouldShowAd()) {
                List<String> cityNames = new ArrayList<>();
                cityNames.add(cityName);
                mBuyTicketAdHelper.startRewardAD(mRootView, cityNames);
                StatRecorder.recordEvent("path_homepage", "home_unlock_next_city_click");
            } else {
                mViewPager.setCurrentItem(++mCurrentItem);
                if(!byClick)StatRecorder.recordEvent("path_homepage", "home_go_next_city_click");
            }
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        DaltedexHttp.cancelSubscription(mPrizeDisposable);
        cancelAnimation();
    }

    /**
     * Skips the intro while the benefit entrance dialog is present under its tag, or when
     * isCityFragmentIntroNotAllWorked is false. Otherwise the start is posted to the root view,
     * and the activity is checked again when the post runs.
     */
    private void showIntro() {
        if (mRootView == null) {
            return;
        }

        FragmentManager fragmentManager = getFragmentManager();
        if (fragmentManager != null){
            Fragment fragment = fragmentManager.findFragmentByTag(TAG_BENEFIT_ENTRANCE_DIALOG);
            if (fragment instanceof CommonDialog) {
                return;
            }
        }

        if (!IntroManager.getInst().isCityFragmentIntroNotAllWorked()) {
            return;
        }

        mRootView.post(() -> {
            if (getActivity() == null || !Util.activityIsAlive(getActivity())) {
                return;
            }
            IntroManager.getInst().bindActivity(getActivity());
            IntroManager.getInst().startIntro();
        });
    }

    /**
     * While an intro item shows, the lottery and boom entries are hidden. Afterwards the lottery
     * follows its usual rule and the boom entry returns to the state from the last server
     * response.
     */
    @Override
    public void onCityItemIntroShowChange(boolean isShowing) {
        if (isShowing) {
            setLotteryVisibility(View.GONE);
            mBoomEntryView.setVisibility(View.GONE);
        } else {
            setLotteryVisibility(View.VISIBLE);
            mBoomEntryView.setVisibility(mIsBoomEntryViewShow ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onNextCityVisibility(int visibility) {

    }

    /**
     * Preference flag, true by default, that toLoadData clears the first time it shows the
     * entrance dialog.
     */
    public static final String KEY_BENEFIT_ENTRANCE_DIALOG = "key_benefit_entrance_dialog";
    public static final String KEY_LOTTERY_DIALOG = "key_lottery_dialog";


    /**
     * Tag used both to show the entrance dialog and to find it again in showIntro.
     */
    public static final String TAG_BENEFIT_ENTRANCE_DIALOG = "tag_benefit_entrance_dialog";

    /**
     * Looks up the city synchronously, reads its images from the database through RxUtils.io, then
     * rebinds that page's cards. The callback fires only if the activity is alive, the fragment is
     * attached and the page at that position is a CityFragment2.
     */
    private void updateCityImages(int position, Callback<List<ImageModel>> callback) {
        if (mCityList == null || mCityList.isEmpty()) {
            return;
        }
        String cityName = mCityList.get(position).cityName;
        if (StringUtils.isEmptyOrNullStr(cityName)) {
            return;
        }

        CityModel cityModel = ModelManager.getInstance().getCityByName(cityName);

        RxUtils.io(args -> DbImageModel.findAllByCityNameSync(cityName), imageModels -> {
            if (getActivity() == null || !Util.activityIsAlive(getActivity()) || !isAdded()) {
                return;
            }
            Fragment fragment = mPagerAdapter.getFragment(position);
            if (fragment instanceof CityFragment2) {
                ((CityFragment2) fragment).reBindCards(imageModels, cityModel);
                if (callback != null) {
                    callback.call(imageModels);
                }
            }
        });

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    /**
     * Stats tell city pages apart from other pages. mCurrentItem follows the selection, and then
     * the title and cards refresh.
     */
    @Override
    public void onPageSelected(int position) {
        Fragment fragment = mPagerAdapter.getFragment(position);
        if (fragment instanceof CityFragment2) {
            StatRecorder.recordEvent("path_homepage", "home_city_switch");
            StatRec.record("path_homepage", "home_show_city", new Pair("city", mCityList.get(position).cityName));
        }else{
            StatRecorder.recordEvent("path_homepage", "home_cloud_show");
        }
        mCurrentItem = position;
        updateCityName();
        updateCityImages(mCurrentItem, null);
    }

    /**
     * Idle always shows the tab view. Dragging hides it at most once per 300 ms; for example, drag
     * events at 0, 100 and 350 ms hide it at 0 and 350. Settling is ignored.
     */
    @Override
    public void onPageScrollStateChanged(int state) {
        if (state == ViewPager.SCROLL_STATE_IDLE) {
            hideShowTabView(View.VISIBLE);
        } else if (state == ViewPager.SCROLL_STATE_DRAGGING && System.currentTimeMillis() - mLastDraggingTime > 300) {
            hideShowTabView(View.INVISIBLE);
            mLastDraggingTime = System.currentTimeMillis();
        }
    }

    //切换城市前将当前城市页面滚动到底部或顶部
    private void scrollCityIfNeed(int fromPage, int toPage) {
        // The same index means there is no move. Pages that are not a CityFragment2 are left
        // unscrolled.
        if (fromPage == toPage) {
            return;
        }

        Fragment fragment = mPagerAdapter.getFragment(fromPage);
        if (fragment instanceof CityFragment2) {
            // Moving to a higher index scrolls the leaving page to the bottom; a lower index
            // scrolls it to the top.
            if (fromPage < toPage) {
                ((CityFragment2) fragment).scrollToBottom();
            } else {
                ((CityFragment2) fragment).scrollToTop();
            }
        }
    }

    /**
     * Uses the same three-step token wait as fetchData, with its own counter. The request stat is
     * recorded on every call, including the reposts, and the benefit check comes only after the
     * wait.
     */
    private void getBoomRemainTime() {
        StatRec.record("path_benefit" , new Pair("event" , "boom_request"));
        TLog.i(TAG, "getBoomRemainTime start");
        String authToken = ApiSevice.getAuthToken();
        if (TextUtils.isEmpty(authToken) && mBoomRemainRetryTime < 3) {
            mBoomRemainRetryTime++;
            mHandler.postDelayed(() -> getBoomRemainTime(), 100);
            return;
        }

        if (!PixelPaintExpEntry.canShowBenefit()) {
            return;
        }

        Subscription subscription = ApiSevice.getInstance().getBoomRemainTime("" ,new ApiSevice.ObserverCallBack<BaseResponse<BenefitBoomTimeBean>>() {
            @Override
            public void onError(Throwable e) {
                TLog.e(TAG, "getBoomRemainTime error=[%s]", e.getMessage());
            }

            @Override
            public void onNext(BaseResponse<BenefitBoomTimeBean> response) {
                if (response != null) {
                    boolean isRemainPrize = false;
                    if(response.result != null){
                         isRemainPrize = response.result.isRemainPrize;
                    }
                    // The countdown shows only when remainingTime is positive and isRemainPrize is
                    // false. A null result hides it, and mIsBoomEntryViewShow records the outcome
                    // for the intro toggling.
                    if (response.result != null && response.result.remainingTime > 0 && !isRemainPrize) {
                        mBoomEntryView.bind(response.result.remainingTime);
                        mBoomEntryView.setVisibility(View.VISIBLE);
                        mIsBoomEntryViewShow = true;
                        StatRec.record("path_benefit" , new Pair("event" , "boom_entry_view_show"));
                        TLog.i(TAG, "show boom entry view");
                        runScaleAnimation(mBoomEntryView);
                    }else{
                        mBoomEntryView.setVisibility(View.GONE);
                        mIsBoomEntryViewShow = false;
                        TLog.i(TAG, "getBoomRemainTime time is zero");
                    }
                }else{
                    TLog.i(TAG, "getBoomRemainTime result is null");
                }
            }
        });
        mCompositeSubscription.add(subscription);
    }

    /**
     * Token-wait counters, only ever incremented, so each request waits at most three times over
     * the fragment's life.
     */
    private int mTokenRetryTime;
    private int mBoomRemainRetryTime;
    private boolean mIsBoomEntryViewShow;

    private int mPrizeDataRetryTime;
    /**
     * List shown by PiecePrizeDialog. It is replaced only by a non-empty list passed to bindData.
     */
    private List<BenefitPrizeInfo> mBenefitPrizeInfos = new ArrayList<>();

    /**
     * Runs only when ads are enabled and uses the same three-step token wait. Success needs
     * resultCode 2000 and a non-null list; every other outcome shows a centered toast.
     */
    private void fetchPrizeData() {
        if(!PixelPaintExpEntry.shouldShowAd()){
            return;
        }
        String authToken = AccountUtil.getAuthToken();
        if (TextUtils.isEmpty(authToken) && mPrizeDataRetryTime < 3) {
            mPrizeDataRetryTime++;
            mHandler.postDelayed(() -> fetchPrizeData(), 100);
            return;
        }
        Observable<BaseResponse<BenefitPrizeListWrapper>> observable = NetHandler.createService(BenefitService.class)
                .queryPrizeList(authToken);
        Subscription subscription = observable.subscribeOn(BackgroundExecutor.postui())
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
                                   if (response != null && response.resultCode == 2000 && response.result != null && response.result.list != null) {
                                       // When the mock flag is on, mock data replaces the real
                                       // list after the success check.
                                       if (BenefitConstant.MOCK) {
                                           response.result = BenefitPrizeListWrapper.mock();
                                       }
                                       bindData(response.result.list);
                                   } else {
                                       if (response != null) {
                                           // Example: resultCode 5001 shows the server-error text
                                           // with 5001 in place of %s.
                                           bindError(String.format("服务器错误，请稍候重试，错误码:%s", response.resultCode));
                                       } else {
                                           bindError("请求返回为空，请稍候重试");
                                       }
                                   }
                               }
                           }
                );
        mCompositeSubscription.add(subscription);
    }

    /**
     * A null or empty list leaves the previous list and the shown count untouched.
     */
    public void bindData(List<BenefitPrizeInfo> prizeList) {
        if (prizeList == null || prizeList.isEmpty()) {
            return;
        }
        mBenefitPrizeInfos = prizeList;
        updatePrizeCount(prizeList);
    }

    /**
     * Sums count over all entries and reveals the piece icon. Example: counts 2, 0 and 5 show "7".
     */
    private void updatePrizeCount(List<BenefitPrizeInfo> prizeList) {
        if(prizeList == null || prizeList.isEmpty()){
            return;
        }
        int totalPrize = 0;
        for(BenefitPrizeInfo info : prizeList){
            totalPrize += info.count;
        }
        mPieceCountIv.setVisibility(View.VISIBLE);
        mPieceCountTv.setText(String.valueOf(totalPrize));
    }

    private void bindError(String errorStr) {
        ToastUtil.showMessageInCenter(getContext(), errorStr);
    }

    /**
     * Shows the current city's title image from cityTitleUrl.
     */
    private void updateCityName(){
        if (mCityList == null || mCityList.isEmpty()) {
            return;
        }
        ImageLoader.get().url(mCityList.get(mCurrentItem).cityTitleUrl).show(mCityTitleIv);
    }

    /**
     * Plays the piece animation once, only after key_has_enter_benefit is true and while
     * key_piece_intro is still true. When the animation ends it clears the flag, hides the view
     * and rebinds the current city's cards.
     */
    private void pieceIntro(){
        if (!PrefUtil.getKeyBoolean("key_has_enter_benefit",false)) {
            return;
        }
        if(PrefUtil.getKeyBoolean("key_piece_intro",true)){
            LottieAnimationView view = getView(R.id.lav_piece);
            view.setVisibility(View.VISIBLE);
            LottieAnimUtils.startLottieAnim(view,"home_piece",false);
            view.addAnimatorListener(new AnimationUtil.SimpleAnimatorListener() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    PrefUtil.setKey("key_piece_intro",false);
                    view.setVisibility(View.GONE);
                    updateCityImages(mCurrentItem, null);
                }
            });
        }
    }
}
