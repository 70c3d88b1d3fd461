/*
 * Hosts the benefit center screen. It shows a loading fragment, requests the prize list on each
 * resume and either fills four content containers (prize, sign-in, new time limit, task) or shows
 * an error fragment. An icon ad is loaded through InfoFlowAdHelper: a Timer fetches it every five
 * minutes while the screen is visible, and each resume fetches it again. Timer ticks move to the
 * main thread through iconHandler. onDestroy cancels the pending request, the timer and the helper
 * and nulls them, so the null checks in later callbacks skip their work.
 */
package com.daltedex.module_pixelpaint.benefit;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.daltedex.ads.platform.AD;
import com.daltedex.dialer.base.account.AccountUtil;
import com.daltedex.dialer.base.activity.BaseAppCompatActivity;
import com.daltedex.dialer.base.baseutil.net.NetHandler;
import com.daltedex.dialer.base.baseutil.thread.BackgroundExecutor;
import com.daltedex.dialer.base.pref.PrefUtil;
import com.daltedex.smartdialer.usage.StatRecorder;
import com.daltedex.dialer.base.ui.StatusBarUtil;
import com.daltedex.dialer.base.ui.ToastUtil;
import com.daltedex.dialer.commercial.strategy.presenters.CommercialAdPresenter;
import com.daltedex.module_pixelpaint.PixelPaintExpEntry;
import com.daltedex.module_pixelpaint.R;
import com.daltedex.module_pixelpaint.benefit.fragment.BenefitNewBeeFragment;
import com.daltedex.module_pixelpaint.benefit.fragment.ErrorFragment;
import com.daltedex.module_pixelpaint.benefit.fragment.LoadingFragment;
import com.daltedex.module_pixelpaint.benefit.fragment.PrizeFragment;
import com.daltedex.module_pixelpaint.benefit.fragment.SigninFragment;
import com.daltedex.module_pixelpaint.benefit.fragment.TaskFragment;
import com.daltedex.module_pixelpaint.benefit.model.BenefitPrizeInfo;
import com.daltedex.module_pixelpaint.benefit.model.BenefitPrizeListWrapper;
import com.daltedex.module_pixelpaint.benefit.newtimelimit.NewTimeLimitManager;
import com.daltedex.module_pixelpaint.benefit.util.ClickUtils;
import com.daltedex.module_pixelpaint.commercial.InfoFlowAdHelper;
import com.daltedex.module_pixelpaint.common.Constants;
import com.daltedex.module_pixelpaint.net.retrofit.BaseResponse;
import com.daltedex.module_pixelpaint.util.ContextUtil;
import com.daltedex.module_pixelpaint.util.FragmentUtil;
import com.daltedex.module_pixelpaint.util.NotchUtils;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.aspectj.runtime.reflect.Factory;
import org.aspectj.lang.JoinPoint;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.subscriptions.CompositeSubscription;

public class BenefitCenterActivity extends BaseAppCompatActivity implements View.OnClickListener {
    /**
     * Intent extra key that is read only when the new-time-limit fragment is first created; a
     * missing extra means index 0.
     */
    public static final String EXTRAS_CITY_INDEX = "extras_city_index";
    private static JoinPoint.StaticPart ajc$tjp_0 = null;
    private PrizeFragment mPrizeFragment;
    private SigninFragment mSigninFragment;
    private BenefitNewBeeFragment mBenefitNewBeeFragment;
    private LoadingFragment mLoadingFragment;
    private TaskFragment mTaskFragment;
    private View mLoadingContainer;
    private CompositeSubscription mCompositeSubscription;
    /**
     * Package-visible so that the icon-ad click listener can reach it. It is null before
     * initIconAD and after onDestroy.
     */
    InfoFlowAdHelper mIconAdHelper;

    /**
     * Made visible in onAdSuccess; it is also the view passed to expose and click.
     */
    RelativeLayout mIconAdContainer;
    ImageView mIconAdImage;
    /**
     * Set when the timer is scheduled; onResume fetches the icon ad only while this is true.
     */
    private boolean readyToFetchIconAd = false;
    /**
     * Timer and task are created with the instance, and onDestroy cancels and nulls both.
     */
    private Timer adTimer = new Timer();
    private TimerTask adTask = new IconAdTask();
    /**
     * The no-argument Handler binds to the creating thread's Looper, which is the main thread for
     * an activity, so posted blocks can touch views.
     */
    private Handler iconHandler = new Handler();
    /**
     * True between onResume and onPause; timer ticks skip the fetch while it is false.
     */
    private boolean isVisible;

    static {
        ajc$preClinit();
    }

    private static void ajc$preClinit() {
        Factory factory = new Factory("BenefitCenterActivity.java", BenefitCenterActivity.class);
        ajc$tjp_0 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.daltedex.module_pixelpaint.benefit.BenefitCenterActivity", "android.view.View", "v", "", "void"), 192);
    }

    /**
     * Launches BenefitCenterActivity2 only when canShowBenefit allows it. NEW_TASK lets a context
     * that is not an activity start it.
     */
    public static void start(Context context) {
        if (!PixelPaintExpEntry.canShowBenefit()) {
            return;
        }
        Intent intent = new Intent(context, BenefitCenterActivity2.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Same launch but without the canShowBenefit check, and it passes the city index on to the
     * new-time-limit fragment.
     */
    public static void start(Context context, int cityIndex) {
        Intent intent = new Intent(context, BenefitCenterActivity2.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(EXTRAS_CITY_INDEX, cityIndex);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.changeStatusBarV2(this);
        NotchUtils.fitsNotchScreen(this);
        setContentView(R.layout.benefit_center_activity);
        // Must exist before onResume calls fetchData, which adds its request to it.
        mCompositeSubscription = new CompositeSubscription();
        // bindView must run before initIconAD, because the ad callback uses the views it finds,
        // and it also puts up the loading fragment.
        bindView();
        initIconAD();
        PrefUtil.setKey("key_has_enter_benefit", true);
        StatRecorder.recordEvent("path_benefit", "benefit_center_page_show");
    }

    /**
     * Creates the helper and its success callback, then schedules IconAdTask with no delay and a
     * period of 1000*60*5 = 300000 ms, which is five minutes.
     */
    private void initIconAD() {
        mIconAdHelper = new InfoFlowAdHelper(getContext(), Constants.AD_BENEFIT_NAGA_ICON_TU);
        mIconAdHelper.setCallback(new InfoFlowAdHelper.ICallback() {
            @Override
            public void onAdSuccess(CommercialAdPresenter presenter, AD ad) {
                // The ad can arrive after the activity has finished, and this check keeps it from
                // touching the views then.
                if (!ContextUtil.activityIsAlive(BenefitCenterActivity.this)) {
                    return;
                }
                mIconAdContainer.setVisibility(View.VISIBLE);
                // 图标
                Glide.with(BenefitCenterActivity.this)
                        .load(ad.getIconUrl())
                        .into(mIconAdImage);
                // A new listener is set for each ad that arrives, so a click reports the most
                // recent ad.
                mIconAdContainer.setOnClickListener(new BenefitCenterActivity$1$1(BenefitCenterActivity.this, ad));
                mIconAdHelper.expose(mIconAdContainer, ad);
            }
        });
        if (adTimer != null) {
            // Raised before scheduling so that every onResume, the first included, also fetches.
            readyToFetchIconAd = true;
            adTimer.schedule(adTask, 0, 1000 * 60 * 5);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        isVisible = true;
        if (readyToFetchIconAd && mIconAdHelper != null) {
            mIconAdHelper.fetchAd();
        }
        // Requested on every resume, so returning to the screen refreshes all four fragments.
        fetchData();
    }

    @Override
    protected void onPause() {
        super.onPause();
        isVisible = false;
    }

    private void bindView() {
        mIconAdContainer = findViewById(R.id.icon_ad_container);
        mIconAdImage = findViewById(R.id.icon_image);
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.rule_btn).setOnClickListener(this);
        mLoadingContainer = findViewById(R.id.loading_container_frame);
        // The loading fragment fills loading_container_frame until changeToInfoPage hides it or
        // changeToErrorPage replaces it.
        changeToLoadingPage();
    }

    private void changeToLoadingPage() {
        mLoadingFragment = LoadingFragment.newInstance();
        FragmentUtil.replaceFragmentWithRemoveByLayoutId(getSupportFragmentManager(), R.id.loading_container_frame, mLoadingFragment);
    }

    private void changeToErrorPage() {
        // commitAllowingStateLoss does not throw if state was already saved, so this works even
        // when the error arrives while the activity is stopped.
        if (mLoadingFragment != null) {
            getSupportFragmentManager().beginTransaction().remove(mLoadingFragment).commitAllowingStateLoss();
        }
        ErrorFragment errorFragment = ErrorFragment.newInstance();
        FragmentUtil.replaceFragmentWithRemoveByLayoutId(getSupportFragmentManager(), R.id.loading_container_frame, errorFragment);
    }

    /**
     * Handles the back and rule buttons; clicks on any other view id do nothing.
     */
    static final void onClick_aroundBody0(BenefitCenterActivity activity, View v, JoinPoint joinPoint) {
        /**
         * 快速点击, 防止多个点击事件同时执行
         */
        if (ClickUtils.isFastClick()) {
            return;
        }

        int id = v.getId();
        if (id == R.id.back) {
            activity.finish();
        } else if (id == R.id.rule_btn) {
            // Records a stat event, then opens the rules page in a web activity.
            StatRecorder.recordEvent("path_benefit", "benefit_center_rule_btn_click");
            PixelPaintExpEntry.launchWebActivity("http://www.benefit-rules.example/puzzle/activity_rules.html");
        }
    }

    @Override
    public void onClick(View v) {
        // Builds the join point from ajc$tjp_0 and passes a closure over this activity, the view
        // and that join point to b.a().a(...). The closure's run calls onClick_aroundBody0.
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_0, this, this, v);
        com.cloud.autotrack.tracer.aspect.b.a().a(new BenefitCenterActivity$AjcClosure1(new Object[]{this, v, joinPoint}).linkClosureAndJoinPoint(69648));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful return from BenefitExchangeActivity refetches here; other results
        // leave the page unchanged.
        if (requestCode == BenefitExchangeActivity.REQUEST_CODE && resultCode == BenefitExchangeActivity.RESULT_CODE_SUCCESS) {
            fetchData();
        }
    }

    /**
     * Requests the prize list with the account token and delivers the result on the main thread.
     * Each call starts a new request, with no check for one already in flight. The request is
     * tracked in mCompositeSubscription, so onDestroy cancels it.
     */
    public void fetchData() {
        // The request is subscribed on the scheduler from BackgroundExecutor.postui() and observed
        // on the main thread, because the callbacks change fragments.
        mCompositeSubscription.add(NetHandler.createService(BenefitService.class).queryPrizeList(AccountUtil.getAuthToken())
                .subscribeOn(BackgroundExecutor.postui())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<BaseResponse<BenefitPrizeListWrapper>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // MOCK
                        if(BenefitConstant.MOCK){
                            BaseResponse<BenefitPrizeListWrapper> response = new BaseResponse<>();
                            response.result = BenefitPrizeListWrapper.mock();
                            response.timestamp = String.valueOf(System.currentTimeMillis() / 1000);
                            //update new time limit time
                            NewTimeLimitManager.getInst().updateCurrentTime(Integer.parseInt(response.timestamp));
                            BenefitCenterActivity.this.changeToInfoPage(response.result.list, response.result.levelRewardList);
                            return;
                        }
                        // Otherwise any network or parse error shows the error page without a
                        // toast.
                        changeToErrorPage();
                    }

                    @Override
                    public void onNext(BaseResponse<BenefitPrizeListWrapper> response) {
                        // Success needs a non-null response, resultCode 2000, and a non-null
                        // result and list.
                        if (response != null
                                && response.resultCode == 2000
                                && response.result != null
                                && response.result.list != null) {
                            // In mock mode the server's list is swapped out, but the server
                            // timestamp is still used.
                            if (BenefitConstant.MOCK) {
                                response.result = BenefitPrizeListWrapper.mock();
                            }
                            //update new time limit time
                            NewTimeLimitManager.getInst().updateCurrentTime(Integer.parseInt(response.timestamp));
                            changeToInfoPage(response.result.list, response.result.levelRewardList);
                        } else {
                            // A response with a bad code shows that code in a toast, and a null
                            // response shows a generic message. Either way the error page follows.
                            if (response != null) {
                                bindError(String.format("服务器错误，请稍候重试，错误码:%s", response.resultCode));
                            } else {
                                bindError("请求返回为空，请稍候重试");
                            }
                            changeToErrorPage();
                        }
                    }
                }));
    }

    /**
     * The first call creates and inserts each of the four fragments. Later calls reuse them:
     * PrizeFragment gets the new prize list and the other three are asked to refresh.
     */
    private void changeToInfoPage(List<BenefitPrizeInfo> prizeInfos, List<String> levelRewardList) {
        if (mLoadingFragment != null) {
            getSupportFragmentManager().beginTransaction().remove(mLoadingFragment).commitAllowingStateLoss();
        }

        // Hiding the container keeps the loading area out of the layout once content is shown.
        mLoadingContainer.setVisibility(View.GONE);

        if (mPrizeFragment == null) {
            mPrizeFragment = PrizeFragment.newInstance(prizeInfos);
            FragmentUtil.replaceFragmentWithRemoveByLayoutId(getSupportFragmentManager(), R.id.prize_container_frame, mPrizeFragment);
        } else {
            mPrizeFragment.bindData(prizeInfos);
        }
        if (mSigninFragment == null) {
            mSigninFragment = SigninFragment.newInstance();
            FragmentUtil.replaceFragmentWithRemoveByLayoutId(getSupportFragmentManager(), R.id.signin_container_frame, mSigninFragment);
        } else {
            mSigninFragment.refresh();
        }
        if (mBenefitNewBeeFragment == null) {
            // The city index comes from the launch intent and defaults to 0.
            mBenefitNewBeeFragment = BenefitNewBeeFragment.newInstance(getIntent().getIntExtra(EXTRAS_CITY_INDEX, 0));
            FragmentUtil.replaceFragmentWithRemoveByLayoutId(getSupportFragmentManager(), R.id.new_time_limit_container_frame, mBenefitNewBeeFragment);
        } else {
            mBenefitNewBeeFragment.refresh();
        }
        if (mTaskFragment == null) {
            mTaskFragment = TaskFragment.newInstance();
            FragmentUtil.replaceFragmentWithRemoveByLayoutId(getSupportFragmentManager(), R.id.task_container_frame, mTaskFragment);
        } else {
            mTaskFragment.refresh();
        }
    }

    private void bindError(String errorMessage) {
        ToastUtil.showMessageInCenter(getContext(), errorMessage);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (null != mCompositeSubscription) {
            // clear unsubscribes any in-flight prize request, so its callbacks do not reach
            // fragments after destroy.
            mCompositeSubscription.clear();
            mCompositeSubscription = null;
        }

        if (adTimer != null) {
            // Cancelling stops future ticks. A block already posted to iconHandler still runs, but
            // it either returns on its checks or finds mIconAdHelper null, so it does not fetch.
            adTimer.cancel();
            adTimer = null;
        }
        if (adTask != null) {
            adTask.cancel();
            adTask = null;
        }
        if (mIconAdHelper != null) {
            // Released last and nulled, which the null checks in onResume and IconAdTask rely on.
            mIconAdHelper.onDestroy();
            mIconAdHelper = null;
        }
    }

    private Context getContext() {
        return this;
    }

    /**
     * Runs on the Timer's own thread, so it only posts to iconHandler. The posted block fetches
     * only when the activity is alive and visible and the helper still exists. Ticks that come
     * while the activity is paused are dropped, not queued, so the first fetch after returning
     * comes from onResume.
     */
    private class IconAdTask extends TimerTask {
        @Override
        public void run() {
            iconHandler.post(() -> {
                if (!ContextUtil.activityIsAlive(outerActivity()) || !outerActivity().isVisible) {
                    return;
                }
                if (outerActivity().mIconAdHelper != null) {
                    outerActivity().mIconAdHelper.fetchAd();
                }
            });
        }

        private BenefitCenterActivity outerActivity() {
            return BenefitCenterActivity.this;
        }
    }

}
