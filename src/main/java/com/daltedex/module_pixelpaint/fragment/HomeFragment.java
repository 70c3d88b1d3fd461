/*
 * Runs the home screen of the pixel-paint module. After the lazy load it requests a config JSON,
 * falling back to a cached copy, and hands it to ModelManager to parse while a progress bar shows
 * the progress. When parsing succeeds it builds a vertical pager over a filtered list of cities,
 * plus a city track panel, and adds entry points for lottery, benefit boom, settings and the intro
 * guide. The main path is lazyLoad → fetchData → getData → dataInitListener.onInitSuccess →
 * doParseSuccess → toLoadData → initVerticalViewPager. mCurrentItem is the shared city index that
 * page selection, track panel clicks, the next-city button, ad rewards and EventBus messages all
 * update.
 */
package com.daltedex.module_pixelpaint.fragment;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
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

import com.daltedex.android.http.DaltedexHttp;
import com.daltedex.android.http.callback.SimpleCallBack;
import com.daltedex.android.http.exception.CooHttpException;
import com.daltedex.base.tplog.TLog;
import com.daltedex.dialer.base.account.AccountUtil;
import com.daltedex.dialer.base.baseutil.BaseUtil;
import com.daltedex.dialer.base.baseutil.net.NetHandler;
import com.daltedex.dialer.base.pref.PrefUtil;
import com.daltedex.smartdialer.usage.StatRecorder;
import com.daltedex.dialer.base.ui.ToastUtil;
import com.daltedex.dialer.commercial.adbase.util.SPUtil;
import com.daltedex.module_pixelpaint.PixelPaintExpEntry;
import com.daltedex.module_pixelpaint.R;
import com.daltedex.module_pixelpaint.activity.LotteryActivity;
import com.daltedex.module_pixelpaint.adapter.HomePagerAdapter;
import com.daltedex.module_pixelpaint.base.LazyFragment;
import com.daltedex.module_pixelpaint.bean.CheckInInfo;
import com.daltedex.module_pixelpaint.bean.PrizeInfo;
import com.daltedex.module_pixelpaint.benefit.BenefitCenterActivity;
import com.daltedex.module_pixelpaint.benefit.dialog.BenefitEntranceDialog;
import com.daltedex.module_pixelpaint.benefit.model.BenefitBoomTimeBean;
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
import com.daltedex.module_pixelpaint.track.listener.OnCityClickListener;
import com.daltedex.module_pixelpaint.track.view.CityTrackPanel;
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

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class HomeFragment extends LazyFragment implements ViewPager.OnPageChangeListener, View.OnClickListener,
        ICityChangeListener, OnCityClickListener, TabView.TabViewListener {

    private static final String TAG = "HomeFragment";


    /**
     * SPUtil key for the saved pager index; getData reads it and saveCurrentPage writes it.
     */
    private static final String CURRENT_PAGE = "currentPage";
    private TextView mProgressTv;
    private FrameLayout mLoadingView;
    public static final String TAG_BENEFIT_ENTRANCE_DIALOG = "tag_benefit_entrance_dialog";
    /**
     * Preference that defaults to true until the benefit entrance dialog has been shown once;
     * toLoadData clears it, and onResume checks it before showing the intro.
     */
    public static final String KEY_BENEFIT_ENTRANCE_DIALOG = "key_benefit_entrance_dialog";
    public static final String KEY_LOTTERY_DIALOG = "key_lottery_dialog";
    /**
     * Handle for the lottery prize request, cancelled before each new request and in onDestroy.
     */
    private Disposable mPrizeDisposable;
    private RewardVideoAdHelper mBuyTicketAdHelper;
    /**
     * Remembers whether the boom response asked for the entry view, so it can be restored after
     * the intro hides it.
     */
    private boolean mIsBoomEntryViewShow;
    private BoomEntryView mBoomEntryView;
    private ImageView mIvLottery;
    private Disposable mBoomDisposable;

    private VerticalViewPagerFixed mViewPager;
    private HomePagerAdapter mPagerAdapter;
    /**
     * All cities from ModelManager; indexes into it match pager positions and mCurrentItem.
     * mShowCityList is the prefix of it that the pager actually gets.
     */
    private List<CityModel> mCityList;
    private List<CityModel> mShowCityList = new ArrayList<>();

    /**
     * Index of the current city in mCityList, restored from the saved page in getData.
     */
    private int mCurrentItem = 0;
    private TextView mNextCityName;
    private View mNextView;
    /**
     * Holds the config request, the data-init work and the boom request, so that onDestroyView can
     * clear them together.
     */
    private CompositeSubscription mCompositeSubscription = new CompositeSubscription();
    /**
     * Guards doParseSuccess so that the pager and panel are built only once, even if both the
     * listener and onResume trigger it.
     */
    private boolean mIsInitViewSuccess;
    /**
     * A single set shared by the lottery icon and the boom entry pulse animations; each
     * runScaleAnimation call adds to it and restarts it.
     */
    private AnimatorSet mAnimatorSet = new AnimatorSet();
    /**
     * Prize count from the server; the lottery icon shows only when it is at least 0.1.
     */
    private float currentPrizeCount = 0.0f;
    private Handler mHandler = new Handler();
    private ProgressBar mProgressBar;
    /**
     * Set when parsing finishes, even while the fragment is not visible, so that onResume can
     * finish the setup later.
     */
    private boolean mIsInitDataSuccess;
    /**
     * Time of the last drag that hid the tab view, used to throttle hiding to once per 300 ms.
     */
    private long mLastDraggingTime;
    private CityTrackPanel mCityTrackPanel;
    /**
     * Token wait counters, allowing up to 3 retries each at 100 ms apart. The shown code never
     * resets them, so later calls don't wait again.
     */
    private int mBoomRemainRetryTime;
    private int mConfigRetryTime;


    /**
     * Locks the host to portrait and registers for city-change callbacks; the listener is removed
     * in onDestroyView.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getActivity() != null) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        NewTimeLimitManager.getInst().updateServerTime(null);
        CityChangeManager.getInstance().addCityChangeListener(this);
    }

    /**
     * Waits up to three times, 100 ms apart, for an auth token (0, 100, 200, 300 ms), then
     * requests anyway, even with an empty token. A response carrying "config" goes to getData.
     * Otherwise the cached COPY_JSON preference is used, and if that is empty too, or the request
     * errors, the retry dialog opens. The result is delivered on the main thread after lazyLoad
     * has returned, so initView has already assigned the views that the data listener updates.
     */
    public void fetchData() {
        String token = AccountUtil.getAuthToken();
        // wait a little for the auth token before requesting the config
        if (TextUtils.isEmpty(token)) {
            if (mConfigRetryTime < 3) {
                mConfigRetryTime++;
                mHandler.postDelayed(this::fetchData, 100);
                return;
            }
        }
        Subscription subscribe = NetHandler.createService(PuzzleService.class)
                .getDateSource(token, "7", 1)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(baseResponse -> {
                    if (baseResponse != null && baseResponse.result != null
                            && baseResponse.result.get("config") != null) {
                        getData(baseResponse.result.get("config").toString());
                    } else {
                        String json = PrefUtil.getKeyString(PrefKeys.COPY_JSON, "");
                        if (!TextUtils.isEmpty(json)) {
                            getData(json);
                        } else {
                            showRetryDialog();
                        }
                    }
                }, throwable -> {
                    TLog.printStackTrace(throwable);
                    showRetryDialog();
                });
        mCompositeSubscription.add(subscribe);
    }

    /**
     * Shows only while the activity is alive. Cancel finishes the host activity, and retry calls
     * fetchData again without a fresh token wait, because the retry counter stays used up.
     */
    private void showRetryDialog() {
        if (Util.activityIsAlive(getActivity())) {
            NetFailureDialog netFailureDialog = new NetFailureDialog();
            netFailureDialog.setOnActionListener(new NetFailureDialog.OnActionListener() {
                @Override
                public void onCancel() {
                    if (getActivity() != null) {
                        getActivity().finish();
                    }
                }

                @Override
                public void onRetry() {
                    fetchData();
                }
            });
            netFailureDialog.show(getActivity().getSupportFragmentManager(), "netFailureDialog");
        }
    }

    /**
     * Starts the prize and boom requests and touches the game and puzzle singletons early. The
     * EventBus registration made here is undone in onDestroyView.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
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
        return R.layout.fragment_home;
    }

    @Override
    protected void lazyLoad() {
        // fetchData runs before initView, but its result arrives asynchronously, so the views
        // exist by the time parsing progress is reported.
        fetchData();
        initView();
        initAd();
    }

    /**
     * Sets up the reward video used to buy a city ticket. When the video closes with a city list,
     * the first name is unlocked and then sent through the same "home_update_city" path as an
     * EventBus message, so the pager jumps to it. A null or empty list, or a failed video, changes
     * nothing.
     */
    private void initAd() {
        mBuyTicketAdHelper = new RewardVideoAdHelper(mContext, Constants.TU_BUY_TICKET);
        mBuyTicketAdHelper.setCallback(new IVideoRewardCallback() {
            @Override
            public void onVideoClosed(View listView, List cityNames) {
                if (cityNames == null || cityNames.isEmpty()) {
                    return;
                }
                ToastUtil.showMessage(mContext, "买票成功,城市已解锁~");
                String cityName = (String) cityNames.get(0);
                ModelManager.getInstance().unlockCity(cityName);
                onMessageEvent(new MessageEvent("home_update_city", cityName));
            }

            @Override
            public void onVideoFailed(View listView, List cityNames) {
            }
        });
    }


    @Override
    public void onResume() {
        super.onResume();
        // If parsing finished while the fragment was hidden, the loading view is still up, so the
        // deferred setup is done here.
        if (mLoadingView != null && mLoadingView.getVisibility() == View.VISIBLE) {
            if (mIsInitDataSuccess) {
                doParseSuccess();
            }
        }
        SoundManager.getSoundManager(getContext()).playLongBgm(0);
        checkShowSignDialog();
        // Refreshes the current city's cards. The intro is shown from the callback only after the
        // benefit entrance dialog has already been shown once. Before data is parsed, mCityList is
        // null and this does nothing.
        updateCityImages(mCurrentItem, objects -> {
            if (!PrefUtil.getKeyBoolean(KEY_BENEFIT_ENTRANCE_DIALOG, true)) {
                showIntro();
            }
        });
    }


    private void updateCityTrackPanel(int currentItem) {
        mCityTrackPanel.updateData(currentItem);
    }

    /**
     * Shows the sign-in dialog only when online, when the lottery is enabled, when today is not
     * yet checked in, and when the lottery_signed_in_lottery_activity preference is set. The
     * liveness and isAdded checks keep the dialog from opening on a fragment that is no longer
     * attached when the callback runs.
     */
    private void checkShowSignDialog() {
        if (!NetworkUtil.isConnected(BaseUtil.getAppContext())) {
            return;
        }
        if (!PixelPaintExpEntry.canShowLottery()) {
            return;
        }
        CheckInUtil.hasCheckedInDate(isCheckIn -> {
            if (!isCheckIn && PrefUtil.getKeyBoolean("lottery_signed_in_lottery_activity", false)) {
                if (!ContextUtil.activityIsAlive(getActivity()) || !isAdded()) {
                    return;
                }
                SignDialog signDialog = new SignDialog(getActivity());
                signDialog.setmOnActionListner(new SignDialog.OnActionListener() {
                    @Override
                    public void onActionClick() {
                        startActivity(new Intent(getActivity(), LotteryActivity.class));
                    }

                    @Override
                    public void onCheckInResult(boolean result) {
                        Log.d(TAG, "onCheckInResult() called with: result = [" + result + "]");
                        if (result) {
                            // Counts successful automatic sign-ins in SIGN_NUM and reports the new
                            // day count.
                            int dayCount = PrefUtil.getKeyInt(SignDialog.SIGN_NUM, 0);
                            dayCount = dayCount + 1;
                            PrefUtil.setKey(SignDialog.SIGN_NUM, dayCount);
                            StatRec.record("path_lottery", "key_auto_sign_success",
                                    new Pair<>("day", dayCount));
                            int duration = 0;
                            CheckInInfo checkInInfo = CheckInUtil.getCheckInInfo();
                            if (checkInInfo != null) {
                                duration = checkInInfo.getcheckin_info().size();
                            }
                            // Exchange reward by check-in streak length: 0 to 6 entries add one (0
                            // falls into the "< 7" branch), exactly 7 adds two, and 8 or more adds
                            // nothing. For example, 3 entries → addExchangeCount(), 7 →
                            // addExchangeCount(2).
                            if (duration == 1) {
                                LotteryHelper.get().addExchangeCount();
                            } else if (duration < 7) {
                                LotteryHelper.get().addExchangeCount();
                            } else if (duration == 7) {
                                LotteryHelper.get().addExchangeCount(2);
                            }
                        }
                    }

                    @Override
                    public void onCloseClick() {

                    }
                });
                signDialog.show();
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        SoundManager.getSoundManager(getContext()).stopLongBgm(0);
        // Records how long the home page stayed in the foreground, measured from onResumeTime.
        StatRec.record("path_homepage",
                new Pair<>("time", System.currentTimeMillis() - onResumeTime));
    }

    /**
     * Builds the home content once parsing is done. The first city's background is preloaded, and
     * the loading overlay is hidden 200 ms later.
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

    private void preloadCityBg(CityModel model) {
        if (model != null) {
            ImageLoader.get().url(model.cityBackground).preload(BaseUtil.getAppContext());
        }
    }

    /**
     * Rebuilds the pager list in place. With ads on and lock types [0, 0, 1, 0] it keeps the first
     * three cities; with ads off all four are kept.
     */
    private void updateShowCityList() {
        mShowCityList.clear();
        for (CityModel cityModel : mCityList) {
            if (cityModel.cityLockType == 0 || !PixelPaintExpEntry.shouldShowAd()) {
                mShowCityList.add(cityModel);
            } else {
                // show cities up to and including the first locked one
                mShowCityList.add(cityModel);
                break;
            }
        }
    }

    /**
     * Parse callbacks from ModelManager. On success while the fragment is not visible, it only
     * records the flag and leaves the setup to onResume.
     */
    private DataInitListener dataInitListener = new DataInitListener() {
        @Override
        public void onInitSuccess() {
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

        @Override
        @SuppressLint("StringFormatInvalid")
        public void onProgressUpdate(int progress) {
            // Progress is treated as a percentage and formatted into home_loading_text.
            mProgressBar.setProgress(progress);
            mProgressTv.setText(getResources().getString(R.string.home_loading_text, progress));
        }
    };

    /**
     * Registers the listener before starting the parse so that no callback is missed, and keeps
     * the parse subscription for cleanup.
     */
    private void getData(String jsonData) {
        ModelManager.getInstance().registerDataInitListener(dataInitListener);
        mCompositeSubscription.add(ModelManager.getInstance().initData(jsonData));

        // Restores the saved page; toLoadData and the pager setup then use it as the starting
        // city.
        mCurrentItem = SPUtil.getInt(getContext(), CURRENT_PAGE, 0);
    }

    private void initView() {
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams)
                mRootView.findViewById(R.id.horizontalGuideLine).getLayoutParams();

        // Pushes the top guideline and the guide space below the notch height.
        layoutParams.topMargin = NotchUtils.getNotchHeight(getActivity());

        ConstraintLayout.LayoutParams guideSpaceParams = (ConstraintLayout.LayoutParams)
                mRootView.findViewById(R.id.guide_space).getLayoutParams();

        guideSpaceParams.topMargin = NotchUtils.getNotchHeight(getActivity());

        mViewPager = mRootView.findViewById(R.id.view_pager);
        mLoadingView = mRootView.findViewById(R.id.fl_loading);
        mProgressBar = mRootView.findViewById(R.id.progress_bar);
        mProgressTv = mRootView.findViewById(R.id.tv_progress);
        mCityTrackPanel = mRootView.findViewById(R.id.city_track_panel);
        mCityTrackPanel.setOnCityClickListener(this);
        TabView tabView = getView(R.id.tab_view);
        tabView.setTabViewListener(this);
        mIvLottery = mRootView.findViewById(R.id.iv_lottery);
        // Stays hidden until the prize count is known to be at least 0.1; getLotteryPrize calls
        // this again when the count arrives.
        setLotteryVisibility(View.VISIBLE);
        mBoomEntryView = mRootView.findViewById(R.id.boom_entry_view);
        ImageView setting = mRootView.findViewById(R.id.setting_iv);
        setting.setOnClickListener(this);
        mNextView = mRootView.findViewById(R.id.next_bg);
        mNextCityName = mRootView.findViewById(R.id.next_city);

        mIvLottery.setOnClickListener(this);
        // The next-city button calls onNextCity with true.
        mNextView.setOnClickListener(v -> {
            StatRecorder.recordEvent("path_homepage", "home_next_city_click");
            onNextCity(true);
        });
    }

    /**
     * Sets up the pager and the track panel at mCurrentItem. On the first run only, it shows the
     * benefit entrance dialog and starts the intro after it is dismissed; on later runs the intro
     * starts immediately. It also fills in the next-city label.
     */
    private void toLoadData() {
        initVerticalViewPager();
        mCityTrackPanel.initData(mCityList, mCurrentItem);
        if (PrefUtil.getKeyBoolean(KEY_BENEFIT_ENTRANCE_DIALOG, true)) {
            PrefUtil.setKey(KEY_BENEFIT_ENTRANCE_DIALOG, false);
            BenefitEntranceDialog.showBenefitEntranceDialog(getActivity(), getFragmentManager(), 0,
                    TAG_BENEFIT_ENTRANCE_DIALOG, index -> {
                        showIntro();
                    });
        } else {
            showIntro();
        }

        String cityName = mCityList.get(mCurrentItem).cityName;
        CityModel cityModel = ModelManager.getInstance().getCityByName(cityName);
        nextCityShow(cityModel);
        StatRec.record("path_homepage", "home_show_city",
                new Pair<>("city", cityName));
    }

    /**
     * The index is given to the pager before the adapter is set, and the adapter then gets the
     * filtered list and the same index. The offscreen limit of 1 keeps only the neighbouring pages
     * alive.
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
     * Jumps to the named city after an unlock. If the name is not found, mCurrentItem stays as it
     * was. The outgoing page is scrolled toward the move, and the shown list is rebuilt because an
     * unlock can extend it. The adapter is updated before the pager moves.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        if ("home_update_city".equals(event.event)) {
            String city = event.msg;
            if (StringUtils.isEmptyOrNullStr(city)) {
                return;
            }
            mCityList = ModelManager.getInstance().getCurrentAllCities();
            for (int i = 0; i < mCityList.size(); i++) {
                if (mCityList.get(i).cityName.equals(city)) {
                    mCurrentItem = i;
                    break;
                }
            }
            scrollCityIfNeed(mViewPager.getCurrentItem(), mCurrentItem);
            updateShowCityList();
            mPagerAdapter.updateCityList(mShowCityList, mCurrentItem);
            mViewPager.setCurrentItem(mCurrentItem);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        saveCurrentPage();
    }

    /**
     * With 5 pages and the last one current (index 4), index 3 is saved; a single page keeps index
     * 0.
     */
    private void saveCurrentPage() {
        if (mPagerAdapter != null && mViewPager != null) {
            int currentItem = mViewPager.getCurrentItem();
            int pageCount = mPagerAdapter.getCount();
            if (currentItem == pageCount - 1 && pageCount > 1) {
                //缓存保存为最后一页的前一页
                currentItem = pageCount - 2;
            }
            SPUtil.putInt(getContext(), CURRENT_PAGE, currentItem);
        }
    }


    /**
     * Undoes the registrations made in onCreate, onViewCreated and getData, and drops pending
     * token retries and delayed hides.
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
    public void onCitySelected(View view, int cityPosition) {
        switchCityIfNeed(view, cityPosition, false);
    }

    @Override
    public void onCityStatusClick(View view, int cityPosition) {
        switchCityIfNeed(view, cityPosition, true);
    }

    /**
     * Unlocked cities, or any city when ads are off, are switched to; tapping the current city
     * collapses the panel instead. For a locked city only the status button acts, and only when
     * the position is above 0: if the previous city is unlocked, a reward video is started for
     * this city, otherwise a toast asks to unlock the previous one first. A row tap on a locked
     * city does nothing.
     */
    private void switchCityIfNeed(View view, int cityPosition, boolean isBtn) {
        CityModel cityModel = mCityList.get(cityPosition);
        if (cityModel == null) {
            return;
        }
        String cityName = cityModel.cityName;
        if (cityModel.isCityUnlock() || !PixelPaintExpEntry.shouldShowAd()) {
            if (isBtn) {
                StatRecorder.recordEvent("path_privacy", "track_locked_click");
                ToastUtil.showMessage(mContext, "城市已解锁,快去探索吧~");
            }
            if (mCurrentItem != cityPosition) {
                scrollCityIfNeed(mCurrentItem, cityPosition);
                mCurrentItem = cityPosition;
                mViewPager.setCurrentItem(mCurrentItem);
            } else {
                mCityTrackPanel.collapsePanel();
            }
        } else {
            if (isBtn) {
                if (cityPosition > 0) {
                    boolean preUnLocked = mCityList.get(cityPosition - 1).isCityUnlock();
                    if (preUnLocked) {
                        StatRecorder.recordEvent("path_privacy", "track_unlocked_click");
                        List<String> cityNames = new ArrayList<>();
                        cityNames.add(cityName);
                        mBuyTicketAdHelper.startRewardAD(view, cityNames);

                    } else {
                        StatRecorder.recordEvent("path_privacy",
                                "track_first_lock_pre_click");
                        ToastUtil.showMessage(mContext, R.string.puzzle_unlock_pre_city_first);
                    }
                }
            }
        }
    }

    @Override
    public void onTabBenefitClick() {
        if (getContext() != null && Util.activityIsAlive(getContext())) {
            BenefitCenterActivity.start(getContext(), mCurrentItem);
        }
    }

    /**
     * Replaces any pending prize request. On success with data it stores the count and
     * re-evaluates the lottery icon; errors are ignored.
     */
    private void getLotteryPrize() {
        TLog.i(LotteryActivity.class, "getLotteryPrize");
        DaltedexHttp.cancelSubscription(mPrizeDisposable);
        mPrizeDisposable = ApiSevice.getInstance().getLotteryPrize(new SimpleCallBack<PrizeInfo>() {
            @Override
            public void onSuccess(PrizeInfo data) {
                if (data != null) {
                    currentPrizeCount = data.prize_count;
                    TLog.i(TAG, "currentPrizeCount=[%f]", currentPrizeCount);
                    setLotteryVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onError(CooHttpException e) {
            }
        });
    }

    /**
     * Uses the same three-try, 100 ms token wait as fetchData; the benefit check comes after the
     * wait. The entry view shows only when remainingTime is above 0 and isRemainPrize is false.
     * For example, 120 with false shows it, and 120 with true hides it.
     */
    private void getBoomRemainTime() {
        StatRec.record("path_benefit", new Pair<>("event", "boom_request"));
        TLog.i(TAG, "getBoomRemainTime start");
        String token = ApiSevice.getAuthToken();
        // wait a little for the auth token before requesting
        if (TextUtils.isEmpty(token)) {
            if (mBoomRemainRetryTime < 3) {
                mBoomRemainRetryTime++;
                mHandler.postDelayed(() -> getBoomRemainTime(), 100);
                return;
            }
        }
        if (!PixelPaintExpEntry.canShowBenefit()) {
            return;
        }
        Subscription subscribe = ApiSevice.getInstance().getBoomRemainTime("", new ApiSevice.ObserverCallBack<BaseResponse<BenefitBoomTimeBean>>() {
            @Override
            public void onNext(BaseResponse<BenefitBoomTimeBean> baseResponse) {
                if (baseResponse != null) {
                    // A missing result counts as no remaining prize, and the check below then
                    // hides the view.
                    boolean isRemainPrize = baseResponse.result != null ? baseResponse.result.isRemainPrize : false;
                    if (baseResponse.result != null && baseResponse.result.remainingTime > 0 && !isRemainPrize) {
                        mBoomEntryView.bind(baseResponse.result.remainingTime);
                        mBoomEntryView.setVisibility(View.VISIBLE);
                        StatRec.record("path_benefit", new Pair<>("event", "boom_entry_view_show"));
                        runScaleAnimation(mBoomEntryView);
                        mIsBoomEntryViewShow = true;
                    } else {
                        mBoomEntryView.setVisibility(View.GONE);
                        mIsBoomEntryViewShow = false;
                    }
                } else {
                    TLog.i(TAG, "getBoomRemainTime result is null");
                }
            }

            @Override
            public void onError(Throwable e) {
                TLog.e(TAG, "getBoomRemainTime error=[%s]", e.getMessage());
            }
        });
        mCompositeSubscription.add(subscribe);
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.setting_iv) {
            SettingDialog settingDialog = new SettingDialog();
            settingDialog.show(getFragmentManager(), "settingDialog");
            StatRecorder.recordEvent("path_homepage", "home_setting_click");
            SoundManager.getSoundManager(getContext()).playClickSound();
        } else if (id == R.id.iv_lottery) {
            startActivity(new Intent(getContext(), LotteryActivity.class));
            StatRecorder.recordEvent("path_lottery", "lottery_entrance");
            SoundManager.getSoundManager(getContext()).playClickSound();
        }
    }

    /**
     * Hides the next-city button and label when the city is unknown or has no afterCityName.
     */
    private void nextCityShow(CityModel cityModel) {
        if (cityModel == null) {
            mNextView.setVisibility(View.GONE);
            mNextCityName.setVisibility(View.GONE);
            return;
        }
        if (cityModel.afterCityName == null) {
            mNextView.setVisibility(View.GONE);
            mNextCityName.setVisibility(View.GONE);
            return;
        }
        mNextView.setVisibility(View.VISIBLE);
        mNextCityName.setVisibility(View.VISIBLE);
        mNextCityName.setText(cityModel.afterCityName);
    }

    /**
     * Shows the icon only when the lottery is allowed, visibility is requested, and the count is
     * at least 0.1. For example, 0.05 keeps it hidden.
     */
    private void setLotteryVisibility(int visibility) {
        if (PixelPaintExpEntry.canShowLottery() && visibility == View.VISIBLE && currentPrizeCount >= 0.1) {
            mIvLottery.setVisibility(View.VISIBLE);
            runScaleAnimation(mIvLottery);
            TLog.i(TAG, "hide boom entry view because of lottery shown");
        } else {
            mIvLottery.setVisibility(View.GONE);
        }
    }

    /**
     * Pulses the view's scale 1.0 → 1.05 → 0.95 over 800 ms, repeating forever, with a breathing
     * interpolator.
     */
    private void runScaleAnimation(View view) {
        ObjectAnimator animatorX = ObjectAnimator.ofFloat(view, "scaleX", 1.0f, 1.05f, 0.95f);
        ObjectAnimator animatorY = ObjectAnimator.ofFloat(view, "scaleY", 1.0f, 1.05f, 0.95f);
        animatorX.setRepeatCount(ObjectAnimator.INFINITE);
        animatorY.setRepeatCount(ObjectAnimator.INFINITE);
        mAnimatorSet.playTogether(animatorX, animatorY);
        mAnimatorSet.setDuration(800);
        mAnimatorSet.setInterpolator(new BreatheInterpolator());
        mAnimatorSet.start();
    }

    public void cancelAnimation() {
        if (mAnimatorSet != null && mAnimatorSet.isRunning()) {
            mAnimatorSet.cancel();
        }
    }


    /**
     * Finds the current city from the adapter's position and follows its afterCityName. If the
     * next city is unlocked, or ads are off, the pager moves forward by one. With ads on, a locked
     * next city opens the ticket dialog when the flag is true; otherwise it starts the reward
     * video directly. The "go next" statistic is recorded only when the flag is false.
     */
    @Override
    public void onNextCity(boolean isFromBtn) {
        if (mCityList == null || mPagerAdapter == null) {
            return;
        }
        String currentCityName = mCityList.get(mPagerAdapter.getCurrentPosition()).cityName;
        CityModel cityModel = ModelManager.getInstance().getCityByName(currentCityName);
        if (cityModel == null) {
            return;
        }
        String nextName = cityModel.afterCityName;
        if (!TextUtils.isEmpty(nextName)) {
            CityModel nextModel = ModelManager.getInstance().getCityByName(nextName);
            if (nextModel == null) {
                return;
            }
            if (nextModel.cityLockType == 0) {
                // At or past the last index there is no further city, so the next-city controls
                // are hidden before the move.
                if (mCurrentItem >= mCityList.size() - 1) {
                    mNextCityName.setVisibility(View.GONE);
                    mNextView.setVisibility(View.GONE);
                }
                scrollCityIfNeed(mCurrentItem, mCurrentItem + 1);
                mCurrentItem += 1;
                mViewPager.setCurrentItem(mCurrentItem);
                if (!isFromBtn) {
                    StatRecorder.recordEvent("path_homepage", "home_go_next_city_click");
                }
            } else {
                if (PixelPaintExpEntry.shouldShowAd()) {
                    if (isFromBtn) {
                        showTicketDialog(nextName);
                    } else {
                        List<String> cityNames = new ArrayList<>();
                        cityNames.add(nextName);
                        mBuyTicketAdHelper.startRewardAD(mNextView, cityNames);
                        StatRecorder.recordEvent("path_homepage", "home_unlock_next_city_click");
                    }
                } else {
                    mCurrentItem += 1;
                    mViewPager.setCurrentItem(mCurrentItem);
                    if (!isFromBtn) {
                        StatRecorder.recordEvent("path_homepage", "home_go_next_city_click");
                    }
                }
            }
        }
    }

    @Override
    public void onNextCityVisibility(int visibility) {
        mNextView.setVisibility(visibility);
        mNextCityName.setVisibility(visibility);
    }

    /**
     * With ads off, no ticket is needed, so it jumps straight through the same update path used
     * after an unlock.
     */
    private void showTicketDialog(String cityName) {
        if (!PixelPaintExpEntry.shouldShowAd()) {
            onMessageEvent(new MessageEvent("home_update_city", cityName));
            return;
        }
        TicketFragment fragment = TicketFragment.newInstance(cityName);
        fragment.show(getFragmentManager(), "ticket");
    }

    /**
     * Stops the prize request and the pulse animation, which outlive the view teardown in
     * onDestroyView.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        DaltedexHttp.cancelSubscription(mPrizeDisposable);
        cancelAnimation();
    }

    /**
     * Skips the intro while a CommonDialog is still registered under the benefit entrance tag.
     * Otherwise it posts the intro so it runs after layout, and only on the first city while the
     * activity is alive.
     */
    private void showIntro() {
        if (mRootView == null) {
            return;
        }
        FragmentManager fragmentManager = getFragmentManager();
        if (fragmentManager != null) {
            Fragment fragment = fragmentManager.findFragmentByTag(TAG_BENEFIT_ENTRANCE_DIALOG);
            if (fragment instanceof CommonDialog) {
                return;
            }
        }
        if (IntroManager.getInst().isCityFragmentIntroNotAllWorked()) {
            mRootView.post(() -> {
                if (getActivity() != null && Util.activityIsAlive(getActivity()) && mCurrentItem == 0) {
                    IntroManager.getInst().bindActivity(getActivity());
                    IntroManager.getInst().startIntro();
                }
            });
        }
    }


    /**
     * While an intro item is showing, the lottery and boom entries are hidden. Afterward the
     * lottery rule is re-evaluated and the boom entry is restored from the remembered flag.
     */
    @Override
    public void onCityItemIntroShowChange(boolean state) {
        if (mCityTrackPanel != null) {
            mCityTrackPanel.collapsePanel();
        }
        if (state) {
            setLotteryVisibility(View.GONE);
            mBoomEntryView.setVisibility(View.GONE);
        } else {
            setLotteryVisibility(View.VISIBLE);
            mBoomEntryView.setVisibility(mIsBoomEntryViewShow ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onCityDataLoadSuccess(int index, List<ImageModel> images) {
        Fragment fragment = mPagerAdapter.getFragment(index);
        if (fragment instanceof CityFragment) {
            if (mCityTrackPanel != null) {
                mCityTrackPanel.updateCityProgress(index, images);
            }
        }
    }

    /**
     * Loads the city's saved images off the main thread, then re-checks that the fragment is still
     * attached and the pager exists. City pages get their cards rebound and their progress
     * updated, and the callback is invoked. Cloud pages only update progress and never invoke the
     * callback.
     */
    private void updateCityImages(int currentItem, Callback<List<ImageModel>> callback) {
        if (mCityList == null || mCityList.isEmpty()) {
            return;
        }
        String cityName = mCityList.get(currentItem).cityName;
        if (StringUtils.isEmptyOrNullStr(cityName)) {
            return;
        }
        CityModel cityModel = ModelManager.getInstance().getCityByName(cityName);
        nextCityShow(cityModel);
        RxUtils.io(o -> DbImageModel.findAllByCityNameSync(cityName), images -> {
            if (getActivity() == null || !Util.activityIsAlive(getActivity()) || !isAdded()) {
                return;
            }
            if (mPagerAdapter == null) {
                return;
            }
            Fragment fragment = mPagerAdapter.getFragment(currentItem);
            if (fragment instanceof CityFragment) {
                CityFragment cityFragment = (CityFragment) fragment;
                cityFragment.reBindCards(images, cityModel);
                mCityTrackPanel.updateCityProgress(currentItem, images);
                if (callback != null) {
                    callback.call(images);
                }
            } else if (fragment instanceof CloudFragment) {
                mCityTrackPanel.updateCityProgress(currentItem, images);
            }
        });
    }

    /**
     * Keeps mCurrentItem, the track panel and the page's cards in step with the page the user
     * landed on, and records a city or cloud view.
     */
    @Override
    public void onPageSelected(int position) {
        Fragment fragment = mPagerAdapter.getFragment(position);
        if (fragment instanceof CityFragment) {
            StatRecorder.recordEvent("path_homepage", "home_city_switch");
            StatRec.record("path_homepage", "home_show_city",
                    new Pair<>("city", mCityList.get(position).cityName));
        } else {
            StatRecorder.recordEvent("path_homepage", "home_cloud_show");
        }
        mCurrentItem = position;
        updateCityTrackPanel(mCurrentItem);
        updateCityImages(mCurrentItem, null);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        switch (state) {
            case ViewPager.SCROLL_STATE_DRAGGING:
                // A new drag hides the tab view at most once per 300 ms; idle always shows it
                // again.
                if (System.currentTimeMillis() - mLastDraggingTime > 300) {
                    hideShowTabView(View.INVISIBLE);
                    mLastDraggingTime = System.currentTimeMillis();
                }
                break;
            case ViewPager.SCROLL_STATE_IDLE:
                hideShowTabView(View.VISIBLE);
                break;
        }
    }

    /**
     * Before a jump, the outgoing city page is scrolled to its bottom when moving forward and to
     * its top when moving back. Non-city pages are left as they are.
     */
    private void scrollCityIfNeed(int currentItem, int cityPosition) {
        if (currentItem == cityPosition) {
            return;
        }
        Fragment fragment = mPagerAdapter.getFragment(currentItem);
        if (fragment instanceof CityFragment) {
            if (currentItem < cityPosition) {
                ((CityFragment) fragment).scrollToBottom();
            } else {
                ((CityFragment) fragment).scrollToTop();
            }
        }
    }
}
