/*
 * Shows the benefit center page. It starts with a loading fragment. The prize-list reply either
 * fills four fragment slots (prize, sign-in, time-limit, task) or shows an error fragment. Each
 * onResume re-requests the list silently. A successful return from BenefitExchangeActivity also
 * triggers a non-silent reload. A Timer repeats icon-ad fetches while the page is visible.
 * Intro-guide steps run through mHandler posts and RxBus events. mCompositeSubscription holds the
 * network requests and the intro subscription; onDestroy clears it and releases the timer, timer
 * task and ad helper.
 */
package com.daltedex.module_pixelpaint.benefit;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.widget.NestedScrollView;
import android.util.Pair;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.daltedex.dialer.base.account.AccountUtil;
import com.daltedex.dialer.base.baseutil.net.NetHandler;
import com.daltedex.dialer.base.baseutil.thread.BackgroundExecutor;
import com.daltedex.dialer.base.pref.PrefUtil;
import com.daltedex.smartdialer.usage.StatRecorder;
import com.daltedex.dialer.base.ui.StatusBarUtil;
import com.daltedex.dialer.base.ui.ToastUtil;
import com.daltedex.module_pixelpaint.PixelPaintExpEntry;
import com.daltedex.module_pixelpaint.R;
import com.daltedex.module_pixelpaint.benefit.fragment.BenefitNewBeeCityFragment;
import com.daltedex.module_pixelpaint.benefit.fragment.BenefitNewBeeFragment;
import com.daltedex.module_pixelpaint.benefit.fragment.ErrorFragment;
import com.daltedex.module_pixelpaint.benefit.fragment.LoadingFragment;
import com.daltedex.module_pixelpaint.benefit.fragment.PrizeFragment2;
import com.daltedex.module_pixelpaint.benefit.fragment.PrizeFragment3;
import com.daltedex.module_pixelpaint.benefit.fragment.SigninFragment2;
import com.daltedex.module_pixelpaint.benefit.model.BenefitPrizeInfo;
import com.daltedex.module_pixelpaint.benefit.util.ClickUtils;
import com.daltedex.module_pixelpaint.commercial.InfoFlowAdHelper;
import com.daltedex.module_pixelpaint.common.Constants;
import com.daltedex.module_pixelpaint.common.MessageEvent;
import com.daltedex.module_pixelpaint.framework.activity.BasicActivity;
import com.daltedex.module_pixelpaint.framework.fragment.BasicFragment;
import com.daltedex.module_pixelpaint.framework.imageloader.ImageLoader;
import com.daltedex.module_pixelpaint.framework.stat.StatRec;
import com.daltedex.module_pixelpaint.puzzle.bean.OnIntroEvent;
import com.daltedex.module_pixelpaint.util.ContextUtil;
import com.daltedex.module_pixelpaint.util.FragmentUtil;
import com.daltedex.module_pixelpaint.util.NotchUtils;
import com.daltedex.module_pixelpaint.util.RxBus;
import com.daltedex.module_pixelpaint.view.widget.intro.IntroManager;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.subscriptions.CompositeSubscription;

public class BenefitCenterActivity2 extends BasicActivity implements View.OnClickListener {

    /**
     * Intent extra read in changeToInfoPage; when absent the city fragment gets 0.
     */
    public static final String EXTRAS_CITY_INDEX = "extras_city_index";

    /**
     * Scheduled once in initIconAD; IconAdTask runs on the Timer's own thread and hands its work
     * to mHandler.
     */
    private Timer adTimer = new Timer();
    private IconAdTask adTask = new IconAdTask();
    /**
     * Set only after the timer is scheduled; it gates the extra ad fetch in onResume.
     */
    private boolean readyToFetchIconAd = false;
    /**
     * True between onResume and onPause; timer ticks while paused skip the fetch.
     */
    private boolean isVisible;

    /**
     * Created in onCreate and set to null in onDestroy, so fetchData and the intro subscription
     * need the activity between those two calls.
     */
    private CompositeSubscription mCompositeSubscription;

    private RelativeLayout mIconAdContainer;
    private InfoFlowAdHelper mIconAdHelper;
    private ImageView       mIconAdImage;

    private NestedScrollView mScrollView;
    private FrameLayout      mNewBeanContainer;

    private View            mLoadingContainer;
    private LoadingFragment mLoadingFragment;

    /**
     * Holds a PrizeFragment2 after the first info page; the instanceof checks decide which
     * bindData and refresh calls apply.
     */
    private Fragment               mPrizeFragment;
    private Fragment               mTaskFragment;
    private SigninFragment2        mSigninFragment;
    private BasicFragment          mBenefitNewBeeFragment;

    public static void start(Context context) {
        Intent intent = new Intent(context, BenefitCenterActivity2.class);
        // This overload always adds NEW_TASK; the one below adds it only for a non-Activity
        // context, which has no task to launch into.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void start(Context context, int cityIndex) {
        Intent intent = new Intent(context, BenefitCenterActivity2.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra(EXTRAS_CITY_INDEX, cityIndex);
        context.startActivity(intent);
    }

    /**
     * Built when the activity is constructed on the main thread, so its posts run on the main
     * looper.
     */
    Handler mHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.changeStatusBarV2(this);
        NotchUtils.fitsNotchScreen(this);
        setContentView(R.layout.benefit_center_activity2);

        // Must exist before initIntroEvenSubscription, which adds to it.
        mCompositeSubscription = new CompositeSubscription();

        // bindView runs first because the ad callback set in initIconAD writes to mIconAdContainer
        // and mIconAdImage.
        bindView();
        initIconAD();

        PrefUtil.setKey("key_has_enter_benefit", true);

        StatRecorder.recordEvent("path_benefit", "benefit_center_page_show");

        initIntroEvenSubscription();
    }

    private void initIconAD() {
        mIconAdHelper = new InfoFlowAdHelper(getContext(), Constants.AD_BENEFIT_NAGA_ICON_TU);
        // The ad callback bails out on a dead activity. Otherwise it shows the icon container,
        // loads the icon with Glide and wires clicks. A click reports the ad, then fetches a new
        // one.
        mIconAdHelper.setCallback((presenter, ad) -> {
            if (!ContextUtil.activityIsAlive(BenefitCenterActivity2.this)) {
                return;
            }

            mIconAdContainer.setVisibility(View.VISIBLE);
            Glide.with(BenefitCenterActivity2.this).load(ad.getIconUrl()).into(mIconAdImage);

            mIconAdContainer.setOnClickListener(view -> {
                mIconAdHelper.click(mIconAdContainer, ad);
                mIconAdHelper.fetchAd();
            });

            // A NoClassDefFoundError from exposure reporting is only printed, so the icon stays
            // shown and the app does not crash.
            try {
                mIconAdHelper.expose(mIconAdContainer, ad);
            } catch (NoClassDefFoundError e) {
                e.printStackTrace();
            }
        });

        // The first tick fires at once (delay 0), then every 300 * 1000 = 300,000 ms, which is
        // five minutes.
        if (adTimer != null) {
            readyToFetchIconAd = true;
            adTimer.schedule(adTask, 0, 300 * 1000);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        isVisible = true;
        if (readyToFetchIconAd && mIconAdHelper != null) {
            mIconAdHelper.fetchAd();
        }

        // isHide is true here, so resuming never posts the prize-change event; it only re-renders
        // with fresh data.
        fetchData(true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        isVisible = false;
        // Logs how long the page was in front, in milliseconds since onResumeTime.
        StatRec.record("path_benefit", new Pair<>("time", System.currentTimeMillis() - onResumeTime));
    }

    @SuppressLint("ClickableViewAccessibility")
    private void bindView() {
        ImageLoader.get()
                .drawable(R.drawable.benefit_center_top_bg2)
                .show(getView(R.id.ivBg));

        mIconAdContainer = findViewById(R.id.icon_ad_container);
        mIconAdImage = findViewById(R.id.icon_image);

        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.rule_btn).setOnClickListener(this);

        mScrollView = findViewById(R.id.scroll_view);

        mNewBeanContainer = findViewById(R.id.new_time_limit_container_frame);

        //// init Loading Fragment
        mLoadingContainer = findViewById(R.id.loading_container_frame);
        // The loading fragment fills loading_container_frame until a reply arrives.
        changeToLoadingPage();
    }

    private void changeToLoadingPage() {
        mLoadingFragment = LoadingFragment.newInstance();
        FragmentUtil.replaceFragmentWithRemoveByLayoutId(getSupportFragmentManager(),
                                                         R.id.loading_container_frame,
                                                         mLoadingFragment);
    }

    /**
     * Called from the response subscriber. It removes the loading fragment, then puts an
     * ErrorFragment in the same container. commitAllowingStateLoss lets the removal go through
     * even if the reply lands after the state is saved.
     */
    final void changeToErrorPage() {
        if (mLoadingFragment != null) {
            getSupportFragmentManager().beginTransaction().remove(mLoadingFragment).commitAllowingStateLoss();
        }
        ErrorFragment errorFragment = ErrorFragment.newInstance();
        FragmentUtil.replaceFragmentWithRemoveByLayoutId(getSupportFragmentManager(),
                                                         R.id.loading_container_frame,
                                                         errorFragment);
    }

    @Override
    public void onClick(View v) {
        // Repeated taps inside the ClickUtils window are dropped, so back or rule cannot fire
        // twice.
        if (ClickUtils.isFastClick()) {return;}
        int id = v.getId();
        if (id == R.id.back) {
            finish();
        } else if (id == R.id.rule_btn) {
            StatRecorder.recordEvent("path_benefit", "benefit_center_rule_btn_click");
            PixelPaintExpEntry.launchWebActivity(BenefitConstant.RULE_URL);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the exchange request combined with its success result reloads. That reload uses the
        // non-silent path, so the prize-change event is posted.
        if (requestCode == BenefitExchangeActivity.REQUEST_CODE && resultCode == BenefitExchangeActivity.RESULT_CODE_SUCCESS) {
            // Android delivers onActivityResult before onResume, so this reload is followed by the
            // silent one from onResume, and two requests are in flight.
            fetchData();
        }
    }

    public void refreshBenefitNewBeeBoombView() {
        // A no-op until changeToInfoPage has created the prize fragment.
        if (mPrizeFragment == null) {return;}

        if (mPrizeFragment instanceof PrizeFragment2) {
            ((PrizeFragment2) mPrizeFragment).refreshBenefitNewBeeBoombView();
        } else if (mPrizeFragment instanceof PrizeFragment3) {
            ((PrizeFragment3) mPrizeFragment).refreshBenefitNewBeeBoombView();
        }
    }

    public void fetchData() {
        fetchData(false);
    }

    /**
     * When isHide is false, a "benefit_prize_change" MessageEvent is posted before the request.
     * The response is handled on the main thread by BenefitCenterActivity2$1. The request is
     * tracked in mCompositeSubscription, so onDestroy cancels it.
     */
    private void fetchData(boolean isHide) {
        if (!isHide) {
            EventBus.getDefault().post(new MessageEvent("benefit_prize_change"));
        }
        // Each call adds a new subscription and nothing cancels earlier ones, so overlapping
        // replies each re-render the page in arrival order.
        mCompositeSubscription.add(NetHandler.createService(BenefitService.class)
                .queryPrizeList(AccountUtil.getAuthToken(), BenefitConstant.REWARD_TYPE_SUPER_CHIP)
                .subscribeOn(BackgroundExecutor.postui())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BenefitCenterActivity2$1(this)));
    }

    /**
     * The first call creates each slot's fragment; later calls refresh the existing fragments in
     * place. Because it hides loading_container_frame, an ErrorFragment left by an earlier failed
     * request disappears too.
     */
    final void changeToInfoPage(List<BenefitPrizeInfo> prizeList, List<String> levelRewards) {
        if (mLoadingFragment != null) {
            getSupportFragmentManager().beginTransaction().remove(mLoadingFragment).commitAllowingStateLoss();
        }
        mLoadingContainer.setVisibility(View.GONE);

        //// prize show part start
        if (mPrizeFragment == null) {
            mPrizeFragment = PrizeFragment2.newInstance(prizeList);
            FragmentUtil.replaceFragmentWithRemoveByLayoutId(getSupportFragmentManager(),
                                                             R.id.prize_container_frame,
                                                             mPrizeFragment);
        } else {
            if (mPrizeFragment instanceof PrizeFragment2) {
                ((PrizeFragment2) mPrizeFragment).bindData(prizeList);
            } else if (mPrizeFragment instanceof PrizeFragment3) {
                ((PrizeFragment3) mPrizeFragment).bindData(prizeList);
            }
        }
        //// signin start
        if (mSigninFragment == null) {
            mSigninFragment = SigninFragment2.newInstance();
            FragmentUtil.replaceFragmentWithRemoveByLayoutId(getSupportFragmentManager(),
                                                             R.id.signin_container_frame,
                                                             mSigninFragment);
        } else {
            mSigninFragment.refresh();
        }
        //// new time limit start
        if (mBenefitNewBeeFragment == null) {
            // A launch through start(Context) has no extra, so the city index is 0.
            mBenefitNewBeeFragment =
                    BenefitNewBeeCityFragment.newInstance(getIntent().getIntExtra(EXTRAS_CITY_INDEX, 0));
            FragmentUtil.replaceFragmentWithRemoveByLayoutId(getSupportFragmentManager(),
                                                             R.id.new_time_limit_container_frame,
                                                             mBenefitNewBeeFragment);
        } else {
            // Without braces each branch covers one statement; any other fragment type gets no
            // refresh.
            if (mBenefitNewBeeFragment instanceof BenefitNewBeeFragment)
                ((BenefitNewBeeFragment) mBenefitNewBeeFragment).refresh();
            else if (mBenefitNewBeeFragment instanceof BenefitNewBeeCityFragment)
                ((BenefitNewBeeCityFragment) mBenefitNewBeeFragment).refresh();
        }
        //// task start
        if (mTaskFragment == null) {
            mTaskFragment = TaskFragment2.newInstance();
            FragmentUtil.replaceFragmentWithRemoveByLayoutId(getSupportFragmentManager(),
                                                             R.id.task_container_frame,
                                                             mTaskFragment);
        } else {
            if (mTaskFragment instanceof TaskFragment2)
                ((TaskFragment2) mTaskFragment).refresh();
        }
    }

    /**
     * Timer callbacks run off the main thread, so the fetch is posted to mHandler. It runs only on
     * an alive, visible activity with a live ad helper; onDestroy nulls the helper.
     */
    private class IconAdTask extends TimerTask {
        @Override
        public void run() {
            mHandler.post(() -> {
                if (ContextUtil.activityIsAlive(BenefitCenterActivity2.this) && isVisible &&
                        mIconAdHelper != null) {
                    mIconAdHelper.fetchAd();
                }
            });
        }
    }

    final void bindError(String errorMsg) {
        ToastUtil.showMessageInCenter(getContext(), errorMsg);
    }

    @Override
    protected void onDestroy() {
        // Clearing the composite unsubscribes any pending request, so no reply reaches a destroyed
        // activity. Runnables already posted to mHandler still check their own conditions.
        super.onDestroy();
        if (mCompositeSubscription != null) {
            mCompositeSubscription.clear();
            mCompositeSubscription = null;
        }
        if (adTimer != null) {
            adTimer.cancel();
            adTimer = null;
        }
        if (adTask != null) {
            adTask.cancel();
            adTask = null;
        }
        if (mIconAdHelper != null) {
            mIconAdHelper.onDestroy();
            mIconAdHelper = null;
        }
    }

    /**
     * Returns early if the guide is off or every benefit intro has been shown. A height of 0 means
     * the time-limit container is not laid out yet, so the method re-posts itself on each loop
     * pass until it has a size. Then it binds the intro, starts it and tries the bottom intro.
     */
    final void showIntroIfNeed() {
        if (!IntroManager.isBenefitGuideShow()) {return;}

        if (IntroManager.getInst().isBenefitCenterActivityIntroAllWorked()) {return;}

        if (mNewBeanContainer.getHeight() == 0) {
            mHandler.post(() -> BenefitCenterActivity2.this.showIntroIfNeed());
            return;
        }

        mHandler.post(() -> {
            IntroManager.getInst().bindActivity(BenefitCenterActivity2.this);
            IntroManager.getInst().startIntro();

            BenefitCenterActivity2.this.showBottomIntroIfNeed();
        });
    }

    /**
     * Scrolls to the top of the time-limit container before showing the bottom intro, so its
     * target is on screen; both run in one posted step.
     */
    private void showBottomIntroIfNeed() {
        if (!IntroManager.isBenefitGuideShow()) {return;}

        if (!IntroManager.getInst().isPrepareBenefitBottomIntro()) {return;}

        mHandler.post(() -> {
            mScrollView.scrollTo(0, mNewBeanContainer.getTop());
            IntroManager.getInst().bindActivity(BenefitCenterActivity2.this);
            IntroManager.getInst().showBenefitBottomIntro();
        });
    }

    /**
     * State 3 opens the sign-in dialog only if the sign-in fragment exists. State 4 retries the
     * bottom intro. Other states are ignored. Errors are printed, and the subscription is cleared
     * with the others in onDestroy.
     */
    private void initIntroEvenSubscription() {
        Subscription subscription = RxBus.getIns()
                .toObservable(OnIntroEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(onIntroEvent -> {
                    if (onIntroEvent.getState() == 3) {
                        if (mSigninFragment != null) {
                            mSigninFragment.showSignDialog("");
                        }
                    } else if (onIntroEvent.getState() == 4) {
                        BenefitCenterActivity2.this.showBottomIntroIfNeed();
                    }
                }, Throwable::printStackTrace);
        mCompositeSubscription.add(subscription);
    }

    private Context getContext() {
        return BenefitCenterActivity2.this;
    }
}
