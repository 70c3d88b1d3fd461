/*
 * Hosts the phone-lottery screen: a spinning prize panel, a fragment progress bar toward a phone
 * exchange, video and mission rows that grant draws, a notice bar, a check-in block and a
 * periodically refreshed icon ad. onCreate wires the views, ad helpers and server requests.
 * onResume reloads the image state and rebuilds the mission rows through setupData and
 * initPlayLevelTask. A draw calls getLotteryProbability, which stores the server's PrizeInfo in
 * currentPrizeResult, spins the panel and stops it at the position given by prizePositionMap. The
 * panel's stop callback then credits the prize and opens a dialog. Draw counts and task progress
 * live in the LotteryHelper singleton, and one-off flags persist through PrefUtil.
 */
package com.daltedex.module_pixelpaint.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.daltedex.android.http.DaltedexHttp;
import com.daltedex.android.http.callback.SimpleCallBack;
import com.daltedex.android.http.exception.CooHttpException;
import com.daltedex.base.tplog.TLog;
import com.daltedex.dialer.base.baseutil.BaseUtil;
import com.daltedex.dialer.base.pref.PrefUtil;
import com.daltedex.smartdialer.usage.StatRecorder;
import com.daltedex.module_pixelpaint.PixelPaintExpEntry;
import com.daltedex.module_pixelpaint.R;
import com.daltedex.module_pixelpaint.activity_assist.GamePropsCountHelper;
import com.daltedex.module_pixelpaint.bean.LotteryPrizeDialogInfo;
import com.daltedex.module_pixelpaint.bean.PrizeInfo;
import com.daltedex.module_pixelpaint.util.CheckInUtil;
import com.daltedex.module_pixelpaint.commercial.InfoFlowAdHelper;
import com.daltedex.module_pixelpaint.commercial.RewardVideoAdHelper;
import com.daltedex.module_pixelpaint.commercial.listener.IVideoRewardCallback;
import com.daltedex.module_pixelpaint.common.Constants;
import com.daltedex.module_pixelpaint.common.MessageEvent;
import com.daltedex.module_pixelpaint.common.PrefKeys;
import com.daltedex.module_pixelpaint.common.StatConst;
import com.daltedex.module_pixelpaint.data.DbImageModel;
import com.daltedex.module_pixelpaint.data.LotteryHelper;
import com.daltedex.module_pixelpaint.data.LotteryTask;
import com.daltedex.module_pixelpaint.datacenter.ModelManager;
import com.daltedex.module_pixelpaint.datacenter.model.CityModel;
import com.daltedex.module_pixelpaint.datacenter.model.ImageModel;
import com.daltedex.module_pixelpaint.dialog.CalendarReminderDialog;
import com.daltedex.module_pixelpaint.dialog.LotteryPrizeDialog;
import com.daltedex.module_pixelpaint.dialog.LotteryTipDialog;
import com.daltedex.module_pixelpaint.dialog.LotteryVipDialog;
import com.daltedex.module_pixelpaint.dialog.SignDialog;
import com.daltedex.module_pixelpaint.fragment.TicketFragment;
import com.daltedex.module_pixelpaint.framework.activity.BasicActivity;
import com.daltedex.module_pixelpaint.framework.stat.StatRec;
import com.daltedex.module_pixelpaint.framework.thread.RxUtils;
import com.daltedex.module_pixelpaint.gamecenter.GameHolder;
import com.daltedex.module_pixelpaint.gamecenter.GameLogic;
import com.daltedex.module_pixelpaint.manager.WatchvideoCountDownManager;
import com.daltedex.module_pixelpaint.net.ApiSevice;
import com.daltedex.module_pixelpaint.puzzle.PuzzleActivity;
import com.daltedex.module_pixelpaint.puzzle.userdefined.UserDefinedActivity;
import com.daltedex.module_pixelpaint.util.ContextUtil;
import com.daltedex.module_pixelpaint.util.DateUtil;
import com.daltedex.module_pixelpaint.util.DensityUtil;
import com.daltedex.module_pixelpaint.util.DimentionUtil;
import com.daltedex.module_pixelpaint.util.LotteryCheckInUtil;
import com.daltedex.module_pixelpaint.util.LotteryNotifyUtil;
import com.daltedex.module_pixelpaint.util.NetworkUtil;
import com.daltedex.module_pixelpaint.util.NotchUtils;
import com.daltedex.module_pixelpaint.util.StringUtils;
import com.daltedex.module_pixelpaint.view.LotteryScrollView;
import com.daltedex.module_pixelpaint.view.lottery.CheckinView;
import com.daltedex.module_pixelpaint.view.lottery.LotteryPanelStateListener;
import com.daltedex.module_pixelpaint.view.lottery.LuckyMonkeyPanelView;
import com.jaeger.library.StatusBarUtil;

import io.reactivex.disposables.Disposable;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class LotteryActivity extends BasicActivity implements CalendarReminderDialog.OnAddReminder {
    /**
     * When the launching intent sets this to true, onCreate opens the VIP draw dialog right away
     * instead of the sign-in dialog.
     */
    public static final String EXTRAS_KEY_AUTO_LOTTERY = "extras_key_auto_lottery";
    private LuckyMonkeyPanelView luckPan;
    private Button btnExchangePhone;
    private TextView txtSuiPian;
    private TextView txtExchanged;
    private ProgressBar mPrizeBar;
    /**
     * Package-visible so the numbered listener classes can read it for their scroll target.
     */
    LinearLayout mMoreLinearLayout;
    LotteryScrollView mScrollView;
    private ImageView mScrollGuide;
    /**
     * Package-visible so LotteryActivity$10 can hide it when the close icon is tapped.
     */
    ConstraintLayout mNotifyLayout;
    FrameLayout mIconAdContainer;

    /**
     * Maps a server prize code to a panel slot. It is rebuilt on every setupData and read three
     * seconds after a draw starts.
     */
    private HashMap<Integer, Integer> prizePositionMap;
    /**
     * Fragments needed before the phone exchange; getLotteryPrize enables the exchange button at
     * this count.
     */
    private final int EXCHANGE_PRIZE_SUIPIAN_COUNT = 10;
    /**
     * Fragments collected toward the exchange, as a float because some prizes add fractions such
     * as 0.5 or 0.1. It is reset from the server in getLotteryPrize and increased locally after
     * each prize.
     */
    private float currentPrizeCount = 0;
    /**
     * The last draw's result. getLotteryProbability stores it before spinning, and
     * onPanelStateStop reads it when the panel stops.
     */
    private PrizeInfo currentPrizeResult;

    /**
     * One decimal place: a count of 3.5 shows as "(3.5/10)", and a whole count of 4 shows as
     * "(4.0/10)".
     */
    DecimalFormat df = new DecimalFormat("0.0");

    /**
     * Held so each new prize or probability request can cancel the previous one, and onDestroy can
     * cancel both.
     */
    private Disposable mPrizeDisposable;
    private Disposable mProbabilityDisposable;
    /**
     * True from the end of onResume's data reload until onPause. The icon-ad timer skips fetching
     * while it is false.
     */
    private boolean isVisible;
    /**
     * Plays the reward video that grants one draw. Its close callback calls updateAfterVideo.
     */
    private RewardVideoAdHelper exchangeAdHelper;

    private ImageView mNotifyCloseIv;
    private TextView mNotifyTv;
    /**
     * Plays the video for the VIP draw. When it closes, a draw is requested with way 1 instead of
     * 0.
     */
    private RewardVideoAdHelper mVipAdHelper;
    private TextView watchVideoSubtitle;
    Button btnWatchVideoExTicket;
    InfoFlowAdHelper mIconAdHelper;
    ImageView mIconAdImage;
    private ImageView mLotteryMoreIv;
    private LinearLayout mNewTaskContainer;

    private Button btnMission1;
    private Button btnMission2;
    private Button btnMission3;
    private Button btnMission4;
    private Button btnMission5;
    private TextView tvMission1;
    private TextView tvMission2;
    private TextView tvMission3;
    private TextView tvMission4;
    private TextView tvMission5;

    /**
     * Button labels shared by the mission, video and level task rows.
     */
    private final String TITLE_LINGQU = "领取";
    private final String TITLE_HAS_LINGQU = "已领取";
    private final String TITLE_GOTO_COMPLETE = "去完成";

    private boolean readyToFetchIconAd = false;
    /**
     * Non-user-defined images keyed by realId. The image missions look their progress up in this
     * map.
     */
    private HashMap<String, ImageModel> stateImageModelMap;
    private boolean isAutoLottery;
    /**
     * Set from the last draw's is_sup flag; decides whether the fragment dialog offers doubling.
     */
    private boolean isDoublePatch = false;
    /**
     * Created with the activity, so the scheduler's background ticks are posted back to the main
     * thread through it.
     */
    private Handler iconHandler = new Handler();
    /**
     * Runs the icon-ad ticks; shut down in onDestroy.
     */
    private ScheduledExecutorService mIconAdScheduler;

    /**
     * FLAG_ACTIVITY_NEW_TASK lets callers start this screen from a non-activity context.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, LotteryActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected boolean getExtras(Intent intent) {
        // With no intent, the method returns true without reading extras or calling the base
        // class.
        if (intent == null) {
            return true;
        }

        isAutoLottery = intent.getBooleanExtra(EXTRAS_KEY_AUTO_LOTTERY, false);
        return super.getExtras(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NotchUtils.fitsNotchScreen(this);
        StatusBarUtil.setColor(this, Color.parseColor("#ffffff"));
        // Dark status-bar icons on the white bar are only available from API 23.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        setContentView(R.layout.activity_lottery);
        StatRecorder.recordEvent("path_lottery", "lottery_activity_show");
        // Both trigger_from checks in onCreate only record stats, but with different default
        // values (-1 and 0).
        if(getIntent().getIntExtra("trigger_from",-1) == 1001){
            StatRecorder.recordEvent("path_lottery", "key_notification_click");
        }
        // Register only when EventBus.getDefault().isRegistered(this) is false. onDestroy undoes this under the same check,
        // so neither call is repeated.
        if (!EventBus.getDefault().isRegistered(this)) {
            // Registration must come before any event can arrive. onMessageEvent relies on views
            // that setupViews assigns on the next line, before events are delivered on the main
            // thread.
            EventBus.getDefault().register(this);
        }
        // Must run before anything that touches the fields it assigns, such as updateNotice,
        // setupData and the listeners below.
        setupViews();
        // setupData runs only after initImageModelState has filled stateImageModelMap, because the
        // mission rows read from that map.
        RxUtils.io(n -> {
            initImageModelState();
            return true;
        }, aBoolean -> {
            setupData();
        });
        // Builds exchangeAdHelper before any button can call showVideoAd.
        exchangeLotteryCountAd();
        mVipAdHelper = new RewardVideoAdHelper(this,Constants.AD_LOTTERY_VIP_TU);
        mVipAdHelper.setCallback(new IVideoRewardCallback() {
            @Override
            public void onVideoClosed(View view, List mCachedAds) {
                // Way 1 marks a draw earned through the VIP video. The normal draw in
                // showLotteryVipDialog uses way 0.
                getLotteryProbability(1);
            }

            @Override
            public void onVideoFailed(View view, List mCachedAds) {

            }
        });

        mIconAdHelper = new InfoFlowAdHelper(this,Constants.AD_LOTTERY_NAGA_ICON_TU);
        // Installs the icon-ad callback and starts the repeating fetch timer, so mIconAdHelper has
        // to exist first.
        showNagaIconAd();

        PrefUtil.setKey("FOREGROUND_ACTIVE", CheckInUtil.getTodayDateLocal());
        // Marks today's date as an opened day. The key is built from DateUtil.today().
        PrefUtil.setKey(String.format("%s_OPEN_APP", DateUtil.today()), true);
        // Clears any task type left from an earlier visit. onNewIntent clears it the same way.
        LotteryHelper.get().mCurrentTaskType = LotteryHelper.LotteryTaskType.TaskTypeNone;
        if (getIntent().getIntExtra("trigger_from", 0) == 1100) {
            StatRecorder.recordEvent("path_lottery", "key_task_notification_click");
        }
        // Loads the fragment count and exchange state from the server. The result also controls
        // whether the exchange button is enabled.
        getLotteryPrize();
        // The notice bar's text, asked with the same flags as the wake-up notification's request;
        // today's opening was counted above.
        ApiSevice.getInstance().getNotice(1, PrefUtil.getKeyBoolean(String.format("%s_LOTTERY", DateUtil.today()), false) ? 1 : 0, "not_show", new SimpleCallBack<String>() {
            @Override
            public void onError(CooHttpException e) {
                TLog.printStackTrace(e);
            }

            @Override
            public void onSuccess(String notice) {
                // The notice is saved before the alive check, so even if the screen has closed,
                // the next visit shows it through updateNotice.
                PrefUtil.setKey(Constants.KEY_NOTICE, notice);
                if (ContextUtil.activityIsAlive(LotteryActivity.this)) {
                    updateNotice();
                }
            }
        });

        final CheckinView checkinView = findViewById(R.id.checkin_view);
        if (getIntent() != null && "FROM_NOTIFICATION".equals(getIntent().getStringExtra("type_from"))) {
            StatRecorder.recordEvent("path_lottery", StatConst.CHECKIN_KEYS.KEY_NOTIFICATION_CLK);
        }
        checkinView.setIOnCheckInSuccess(new LotteryCheckInUtil.IOnCheckInSuccess() {
            @Override
            public void onSuccess() {
                // Counts successful sign-ins across launches. The stat records the new total, for
                // example a third sign-in records day 3.
                int signNum = PrefUtil.getKeyInt(SignDialog.SIGN_NUM, 0) + 1;
                PrefUtil.setKey(SignDialog.SIGN_NUM, signNum);
                StatRec.record("path_lottery", "key_sign_success", new Pair<>("day", signNum));
                PrefUtil.setKey("lottery_signed_in_lottery_activity", true);
                // This branch calls applyPermissionForCalendar directly. Otherwise the user first
                // sees CalendarReminderDialog, whose OnAddReminder is this activity and also ends
                // in applyPermissionForCalendar.
                if (LotteryNotifyUtil.checkCalendarPermission(LotteryActivity.this)) {
                    applyPermissionForCalendar();
                } else {
                    CalendarReminderDialog reminderDialog = new CalendarReminderDialog(LotteryActivity.this);
                    reminderDialog.setOnAddReminder(LotteryActivity.this);
                    reminderDialog.show();
                }

            }

            @Override
            public void addReward(int signNumMax) {
                // Adds signNumMax draws as the check-in reward and refreshes the panel button with
                // the new total.
                LotteryHelper.get().addExchangeCount(signNumMax);
                int exchangeCount = LotteryHelper.get().getExchangeCount();
                luckPan.updateActionButton(exchangeCount);
            }
        });

        // Once a sign-in has happened on this page, later visits may still show the calendar
        // reminder, which is limited to once per day.
        if (PrefUtil.getKeyBoolean("lottery_signed_in_lottery_activity", false)) {
            checkShowCalendarReminderDialog();
        }
        PrefUtil.setKey("has_enter_lottery_page", true);
        // An auto-lottery launch goes straight to the draw dialog and skips the sign-in prompt.
        if (isAutoLottery) {
            showLotteryVipDialog(luckPan);
        } else {
            checkShowSignDialog();
        }
    }

    /**
     * Opens the next puzzle at game_level. A null image does nothing, and a locked parent city
     * opens the ticket dialog instead of the game.
     */
    private void playFirstLevel(int game_level){
        GameLogic.findPlay(game_level, image -> {
            if (image == null){
                return;
            }
            CityModel cityModel = ModelManager.getInstance().getCityByName(image.parentCityName);
            if (!cityModel.isCityUnlock()) {
                showTicketDialog(image.parentCityName);
                return;
            }
            Intent intent = new Intent(this, FancyActivity.class);
            // The level is written onto the image so FancyActivity receives it together with the
            // "direct_level" flag.
            image.level = game_level;
            intent.putExtra("imageBean", image);
            intent.putExtra("mission", true);
            intent.putExtra("direct_level", true);
            startActivity(intent);
        });
    }

    /**
     * Shows the calendar reminder at most once per local day, and only when the lottery is enabled
     * and calendar permission is not yet granted.
     */
    private void checkShowCalendarReminderDialog() {
        if (!PixelPaintExpEntry.canShowLottery()) {
            return;
        }
        if (LotteryNotifyUtil.checkCalendarPermission(this)) {
            Log.d(TAG, "checkShowCalendarReminderDialog() called, had CalendarPermission,return");
            return;
        }
        boolean calendarReminderShow = PrefUtil
                .getKeyBoolean("lottery_sign_day_frefix" + CheckInUtil.getTodayDateLocal(), false);
        if (!calendarReminderShow) {
            CalendarReminderDialog reminderDialog = new CalendarReminderDialog(LotteryActivity.this);
            reminderDialog.setOnAddReminder(new CalendarReminderDialog.OnAddReminder() {
                @Override
                public void onAddReminder() {
                    applyPermissionForCalendar();
                }
            });
            reminderDialog.show();
            // The flag is set when the dialog is shown, not when the user acts on it, so closing
            // it also uses up the day's single showing.
            PrefUtil.setKey("lottery_sign_day_frefix" + CheckInUtil.getTodayDateLocal(), true);
        }
    }

    /**
     * Offers the sign-in dialog until a sign-in on this page has been recorded. It needs a network
     * connection and the lottery enabled.
     */
    private void checkShowSignDialog() {
        if (!NetworkUtil.isConnected(BaseUtil.getAppContext())){
            return;
        }
        if (!PixelPaintExpEntry.canShowLottery()) {
            return;
        }
        boolean signedInLotteryActivity = PrefUtil
                .getKeyBoolean("lottery_signed_in_lottery_activity", false);
        if (!signedInLotteryActivity) {
            SignDialog signDialog = new SignDialog(LotteryActivity.this);
            signDialog.setmOnActionListner(new SignDialog.OnActionListener() {
                @Override
                public void onCloseClick() {
                    // Both closing and acting on the sign-in dialog continue to the calendar
                    // reminder check.
                    checkShowCalendarReminderDialog();
                }

                @Override
                public void onActionClick() {
                    checkShowCalendarReminderDialog();
                }

                @Override
                public void onCheckInResult(boolean success) {
                    Log.d(TAG, "onCheckInResult() called with: result = [" + success + "]");
                    // On success the page's check-in view is refreshed too, so it matches the
                    // dialog without a reload.
                    if (success) {
                        PrefUtil.setKey("lottery_signed_in_lottery_activity", true);
                        CheckinView checkinView = findViewById(R.id.checkin_view);
                        if (null != checkinView) {
                            checkinView.onCheckInResponse();
                        }
                    }
                }
            });
            signDialog.show();
        }
    }

    /**
     * Creates the helper for the video that grants one draw.
     */
    private void exchangeLotteryCountAd() {
        exchangeAdHelper = new RewardVideoAdHelper(this, Constants.AD_LOTTERY_EXCHANGE_TU);
        exchangeAdHelper.setCallback(new IVideoRewardCallback() {
            @Override
            public void onVideoClosed(View view, List mCachedAds) {
                if(mScrollView!=null){
                    // Scrolls back to the top so the panel is in view when the VIP draw dialog
                    // opens from updateAfterVideo.
                    mScrollView.scrollTo(0,0);
                }
                updateAfterVideo(view);
            }

            @Override
            public void onVideoFailed(View view, List mCachedAds) {

            }
        });
    }


    /**
     * Rebuilds the map from scratch each time. Entries with a null model or an empty realId are
     * skipped, and when two rows share a realId the later one wins.
     */
    private void initImageModelState() {
        stateImageModelMap = new HashMap<>();
        List<ImageModel> dbImages = DbImageModel.findAllNotUserDefinedSync();
        for (ImageModel m : dbImages) {
            if (m != null && !StringUtils.isEmptyOrNullStr(m.realId)) {
                stateImageModelMap.put(m.realId, m);
            }
        }
    }

    /**
     * Delivered on the main thread, so the view changes below are made there.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        if ("show_notify_close".equals(event.event)){
            if (null != mNotifyCloseIv) {
                mNotifyCloseIv.setVisibility(View.VISIBLE);
            }
        }
        if ("auto_close_notify".equals(event.event)) {
            if (null != mNotifyLayout) {
                mNotifyLayout.setVisibility(View.GONE);
            }
        }
        // Another screen can post this event to reload the fragment count from the server.
        if ("refresh_lotterypage".equals(event.event)){
            getLotteryPrize();
        }
    }

    private void showNagaIconAd() {

        mIconAdHelper.setCallback(new LotteryActivity$6(this));
        // The first fetch starts immediately, then repeats every 300000 ms, which is five minutes.
        int timeStart = 0;
        int timeInter = 300000;
        // A single-thread scheduler. onDestroy shuts it down with shutdownNow so no more ticks are
        // posted.
        mIconAdScheduler = Executors.newSingleThreadScheduledExecutor();
        mIconAdScheduler.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                iconHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        TLog.i("joewu", "IconAdTask lottery run!!!");
                        // Each tick fetches only while the activity is alive and visible, so
                        // paused screens do not load ads.
                        if (ContextUtil.activityIsAlive(LotteryActivity.this)) {
                            if(isVisible){
                                mIconAdHelper.fetchAd();
                            }
                        }
                    }
                });
            }
        }, timeStart, timeInter, TimeUnit.MILLISECONDS);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilds the level and upload task rows on each resume, so progress made in other
        // screens shows up here.
        initPlayLevelTask();
        RxUtils.io(n -> {
            initImageModelState();
            return Boolean.TRUE;
        }, aBoolean -> {
            setupData();
            // The screen is marked visible only after the data reload finishes, so a timer tick
            // during the reload skips its fetch.
            isVisible = true;
            if (readyToFetchIconAd && mIconAdHelper != null) {
                mIconAdHelper.fetchAd();
            }
        });

    }

    @Override
    protected void onPause() {
        super.onPause();
        isVisible = false;
        // onResumeTime comes from BasicActivity. The stat records how many milliseconds have
        // passed since the last resume.
        StatRec.record("path_lottery", new Pair("time", System.currentTimeMillis() - onResumeTime));
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Reuses the existing stateImageModelMap without reloading it from the database, unlike
        // onResume.
        setupData();
        LotteryHelper.get().mCurrentTaskType = LotteryHelper.LotteryTaskType.TaskTypeNone;

        if (mScrollView != null) {
            mScrollView.scrollTo(0, 0);
        }

        if (intent.getIntExtra("trigger_from", 0) > 0) {
            StatRecorder.recordEvent("path_lottery", "key_task_notification_show");
        }
    }

    /**
     * Refreshes the panel button, the prize-position map and every mission row from LotteryHelper
     * and stateImageModelMap. It must run after setupViews, and after initImageModelState when the
     * image missions should be current.
     */
    private void setupData() {
        // 获取今日看视频剩余次数
        int[] progress = LotteryHelper.get().getTaskProgress(LotteryHelper.LotteryTaskType.TaskTypeWatchVideo);
        // Shows the draw count once video progress has reached its cap or any draws remain. For
        // example, progress {2, 5} with 0 draws uses the -1 form, progress {5, 5} with 0 draws
        // shows 0, and 3 draws show 3 at any progress.
        if (progress[0] >= progress[1] || LotteryHelper.get().getExchangeCount() != 0) {
            luckPan.updateActionButton(LotteryHelper.get().getExchangeCount());
        } else {
            luckPan.updateActionButton(-1, false);
        }
        // 奖品点数和指定位置对应
        prizePositionMap = new HashMap<>();
        prizePositionMap.put(10, 0);
        prizePositionMap.put(20, 1);
        prizePositionMap.put(30, 2);
        prizePositionMap.put(40, 7);
        prizePositionMap.put(50, 3);
        prizePositionMap.put(60, 6);
        prizePositionMap.put(70, 5);
        // Code 8 is the no-prize case in onPanelStateStop. A code missing from this map never
        // stops the panel.
        prizePositionMap.put(8, 4);

        // The video button is reset last, so a later updateUIAfterConResponse can still disable it
        // after this reset.
        resetMissionBtnStatus();
        resetWatchVideoButtonStatus();
    }

    private void resetMissionBtnStatus() {

        // LotteryHelper returns the city mission as a city plus a state: 0 means go complete it, 1
        // means ready to claim, anything else means done.
        android.support.v4.util.Pair<CityModel, Integer> cityPair = LotteryHelper.get().getCityMissionByPosition();
        // With no city mission, row 5 keeps whatever it showed before.
        if (cityPair.first != null) {
            final int pos = cityPair.second;
            final CityModel cityModel = cityPair.first;
            tvMission5.setText("买票抵达" + cityModel.cityName);
            if (pos == 0) {
                btnMission5.setText(TITLE_GOTO_COMPLETE);
            } else if (pos == 1) {
                btnMission5.setText(TITLE_LINGQU);
            } else {
                btnMission5.setText("已完成");
                btnMission5.setEnabled(false);
                StatRecorder.record("path_lottery", StatConst.createEventMap("lottery_mission_finish", cityModel.cityName));
            }
            // The click handler captures the state it was built with. Claiming calls setupData,
            // which rebuilds this row and installs a fresh handler.
            btnMission5.setOnClickListener(view -> {
                if (pos == 0) {
                    showTicketDialog(cityModel.cityName);
                    StatRecorder.record("path_lottery", StatConst.createEventMap("lottery_mission_go", cityModel.cityName));
                } else if (pos == 1) {
                    LotteryHelper.get().completeCityMission();
                    setupData();
                    Toast.makeText(LotteryActivity.this, "收获1次抽手机机会", Toast.LENGTH_SHORT).show();
                    StatRecorder.record("path_lottery", StatConst.createEventMap("lottery_mission_done", cityModel.cityName));
                }
            });
        }

        // Rows 1 to 4 are image missions. Each iteration picks that row's button and title and
        // asks LotteryHelper for position i.
        for (int i = 1; i < 5; i++) {
            Button btn = null;
            TextView title = null;
            ImageModel image = null;
            int state = 0;
            switch (i) {
                case 1:
                    btn = btnMission1;
                    title = tvMission1;
                    android.support.v4.util.Pair<ImageModel, Integer> imagePair_1 = LotteryHelper.get().getImageMissionByPosition(stateImageModelMap, i);
                    image = imagePair_1.first;
                    state = imagePair_1.second;
                    break;
                case 2:
                    btn = btnMission2;
                    title = tvMission2;
                    android.support.v4.util.Pair<ImageModel, Integer> imagePair_2 = LotteryHelper.get().getImageMissionByPosition(stateImageModelMap, i);
                    image = imagePair_2.first;
                    state = imagePair_2.second;
                    break;
                case 3:
                    btn = btnMission3;
                    title = tvMission3;
                    android.support.v4.util.Pair<ImageModel, Integer> imagePair_3 = LotteryHelper.get().getImageMissionByPosition(stateImageModelMap, i);
                    image = imagePair_3.first;
                    state = imagePair_3.second;
                    break;
                case 4:
                    btn = btnMission4;
                    title = tvMission4;
                    android.support.v4.util.Pair<ImageModel, Integer> imagePair_4 = LotteryHelper.get().getImageMissionByPosition(stateImageModelMap, i);
                    image = imagePair_4.first;
                    state = imagePair_4.second;
                    break;
                default:
                    break;
            }
            // A null image leaves the row untouched, so it keeps earlier text and handlers.
            setupImageMission(btn, title, image, state, i);
        }
    }

    /**
     * Fills one image mission row. The state follows the same scheme as the city mission: 0 go, 1
     * claim, anything else completed and disabled.
     */
    private void setupImageMission(final Button btn, final TextView title, final ImageModel image, final int state, final int pos) {
        if (image == null) {
            return;
        }
        title.setText("成功打卡" + image.imageId);
        if (state == 0) {
            btn.setText(TITLE_GOTO_COMPLETE);
        } else if (state == 1) {
            btn.setText(TITLE_LINGQU);
        } else {
            btn.setText("已完成");
            btn.setEnabled(false);
            StatRecorder.record("path_lottery", StatConst.createEventMap("lottery_mission_finish", image.imageId));
        }
        btn.setOnClickListener(view -> {
            if (state == 0) {
                // With unlockType 0 the puzzle opens directly. Otherwise the parent city decides:
                // an unlocked city (cityLockType 0) opens FancyActivity in mission mode, a locked
                // one opens the ticket dialog, and an unknown city does nothing.
                if (image.unlockType == 0) {
                    PuzzleActivity.startActivity(LotteryActivity.this, image);
                } else {
                    CityModel cityModel = ModelManager.getInstance().getCityByName(image.parentCityName);
                    if (cityModel != null && cityModel.cityLockType == 0) {
                        Intent intent = new Intent(LotteryActivity.this, FancyActivity.class);
                        intent.putExtra("imageBean", image);
                        intent.putExtra("mission", true);
                        startActivity(intent);
                    } else if (cityModel != null) {
                        showTicketDialog(cityModel.cityName);
                    }
                }
                StatRecorder.record("path_lottery", StatConst.createEventMap("lottery_mission_go", image.imageId));
            } else if (state == 1) {
                // Claiming then calls setupData, so this row redraws as completed and the panel
                // button shows the extra draw.
                LotteryHelper.get().completeImageMission(pos);
                setupData();
                Toast.makeText(LotteryActivity.this, "收获1次抽手机机会", Toast.LENGTH_SHORT).show();
                StatRecorder.record("path_lottery", StatConst.createEventMap("lottery_mission_done", image.imageId));
            }
        });
    }

    /**
     * Uses the same progress pair as setupData. The button stays active until progress reaches the
     * cap: {0, 5} and {3, 5} show TITLE_GOTO_COMPLETE enabled, and {5, 5} shows TITLE_HAS_LINGQU
     * disabled.
     */
    private void resetWatchVideoButtonStatus() {
        int[] progress = LotteryHelper.get().getTaskProgress(LotteryHelper.LotteryTaskType.TaskTypeWatchVideo);
        if (progress[0] <= 0) {
            btnWatchVideoExTicket.setText(TITLE_GOTO_COMPLETE);
            btnWatchVideoExTicket.setEnabled(true);
        } else if (progress[0] > 0 && progress[0] < progress[1]) {
            btnWatchVideoExTicket.setText(TITLE_GOTO_COMPLETE);
            btnWatchVideoExTicket.setEnabled(true);
        } else {
            btnWatchVideoExTicket.setText(TITLE_HAS_LINGQU);
            btnWatchVideoExTicket.setEnabled(false);
        }

    }

    /**
     * Looks up every view and attaches its listener. The other setup steps read the fields
     * assigned here, so onCreate calls it first.
     */
    private void setupViews() {
        mLotteryMoreIv = findViewById(R.id.lottery_more);
        mLotteryMoreIv.setOnClickListener(new LotteryActivity$8(this));

        mScrollGuide = findViewById(R.id.scroll_guide);
        mScrollGuide.setOnClickListener(new LotteryActivity$9(this));

        mNotifyLayout = findViewById(R.id.notify_layout);
        mNotifyCloseIv = mNotifyLayout.findViewById(R.id.notify_close);
        mNotifyTv = mNotifyLayout.findViewById(R.id.notify_tv);
        // Called after mNotifyLayout, mNotifyCloseIv and mNotifyTv are assigned, because it writes
        // to all three.
        updateNotice();
        mNotifyCloseIv.setOnClickListener(new LotteryActivity$10(this));
        luckPan = findViewById(R.id.luckpan);
        luckPan.setPanelStateListener(new LotteryPanelStateListener() {
            @Override
            public void onPanelStateStart(View view) {
                // Marks today as a day with a draw attempt. The notice request in onCreate reads
                // this flag.
                PrefUtil.setKey(String.format("%s_LOTTERY", DateUtil.today()), true);
                int[] progress = LotteryHelper.get().getTaskProgress(LotteryHelper.LotteryTaskType.TaskTypeWatchVideo);
                StatRecorder.recordEvent("path_lottery", "lottery_activity_draw");
                // Priority order: use a remaining draw through the VIP dialog; otherwise, while
                // videos remain, scroll to the tasks if the countdown is running or play a video;
                // otherwise scroll to unfinished tasks, or with every task done show the
                // out-of-chances tip.
                if (LotteryHelper.get().getExchangeCount() > 0) {
                    if (ContextUtil.activityIsAlive(LotteryActivity.this)) {
                        showLotteryVipDialog(view);
                    }
                } else if (progress[0] < progress[1]) {
                    if (WatchvideoCountDownManager.getInstance().isRunning()) {
                        mScrollView.scrollTo(0, mMoreLinearLayout.getTop() - DensityUtil.dp2px(30));
                    } else {
                        showVideoAd(view);
                        StatRecorder.recordEvent("path_lottery", "lottery_luckpan_show_video");
                    }
                } else {
                    if (!LotteryHelper.get().isCompleteAllTask()){
                        // Posted so the scroll happens after any pending layout, when
                        // mMoreLinearLayout's top is known.
                        mScrollView.post(new Runnable() {
                            @Override
                            public void run() {
                                mScrollView.scrollTo(0, mMoreLinearLayout.getTop() - DensityUtil.dp2px(30));
                            }
                        });
                        return;
                    }
                    LotteryTipDialog lotteryTipDialog = new LotteryTipDialog(LotteryActivity.this, "今日机会已用完\n明天再来哦～", "我知道了", -2);
                    lotteryTipDialog.setCallBack(new LotteryTipDialog.callback() {
                        @Override
                        public void onAction() {
                            StatRecorder.recordEvent("path_lottery", "key_click_tomorrow_know");
                        }

                        @Override
                        public void onClose() {

                        }
                    });
                    lotteryTipDialog.show();
                    StatRecorder.recordEvent("path_lottery", "key_show_tomorrow_dialog");
                }
            }

            @Override
            public void onPanelStateStop() {
                if (!ContextUtil.activityIsAlive(LotteryActivity.this)) {
                    return;
                }
                // The start button is enabled again before the result check, so a missing result
                // cannot leave it disabled.
                luckPan.changeStartBtnStatus(true);
                if (currentPrizeResult == null) {
                    return;
                }
                int prize = currentPrizeResult.prize;
                // Read as the panel stops, after getLotteryProbability has already used one draw.
                final int count = getLotteryCount();
                switch (prize) {
                    case 8:
                        LotteryTipDialog lotteryTipDialog = new LotteryTipDialog(LotteryActivity.this, "没有抽到奖品,\n下次中奖概率更高哦~", "我知道了", count);
                        lotteryTipDialog.setCallBack(new LotteryTipDialog.callback() {
                            @Override
                            public void onAction() {
                                updateClickPrizeDialog(luckPan, count);
                            }

                            @Override
                            public void onClose() {

                            }
                        });
                        lotteryTipDialog.show();
                        break;
                    case 10:
                        // Fragment prizes add 1, 2, 0.5, 0.2 or 0.1 for codes 10, 20, 30, 40 and
                        // 50. For example, 3.5 plus code 30 gives 4.0, shown as "(4.0/10)" with
                        // the bar at 4.
                        currentPrizeCount += 1;
                        String patch10 = df.format(currentPrizeCount);
                        txtSuiPian.setText("(" + patch10 + "/" + EXCHANGE_PRIZE_SUIPIAN_COUNT + ")");
                        // The progress bar takes an int, so fractional counts are truncated; for
                        // example 9.7 shows as 9.
                        mPrizeBar.setProgress((int) currentPrizeCount);
                        doublePatch(1, "10", currentPrizeResult.con);
                        break;
                    case 20:
                        currentPrizeCount = currentPrizeCount + 2f;
                        String patch20 = df.format(currentPrizeCount);
                        txtSuiPian.setText("(" + patch20 + "/" + EXCHANGE_PRIZE_SUIPIAN_COUNT + ")");
                        mPrizeBar.setProgress((int) currentPrizeCount);
                        doublePatch(2f, "20", currentPrizeResult.con);
                        break;
                    case 30:
                        currentPrizeCount = (float) (currentPrizeCount + 0.5);
                        String patch30 = df.format(currentPrizeCount);
                        txtSuiPian.setText("(" + patch30 + "/" + EXCHANGE_PRIZE_SUIPIAN_COUNT + ")");
                        mPrizeBar.setProgress((int) currentPrizeCount);
                        doublePatch(0.5f, "30", currentPrizeResult.con);
                        break;
                    case 40:
                        currentPrizeCount = (float) (currentPrizeCount + 0.2);
                        String patch40 = df.format(currentPrizeCount);
                        txtSuiPian.setText("(" + patch40 + "/" + EXCHANGE_PRIZE_SUIPIAN_COUNT + ")");
                        mPrizeBar.setProgress((int) currentPrizeCount);
                        doublePatch(0.2f, "40", currentPrizeResult.con);
                        break;
                    case 50:
                        currentPrizeCount = (float) (currentPrizeCount + 0.1);
                        String patch50 = df.format(currentPrizeCount);
                        txtSuiPian.setText("(" + patch50 + "/" + EXCHANGE_PRIZE_SUIPIAN_COUNT + ")");
                        mPrizeBar.setProgress((int) currentPrizeCount);
                        doublePatch(0.1f, "50", currentPrizeResult.con);
                        break;
                    case 60:
                        GamePropsCountHelper.getInstance().addAwardProp(9, 1);
                        PrefUtil.setKey(PrefKeys.GAME_PROPS_HINTS_ADDED, true);
                        propsDialog("提示", currentPrizeResult.con, count, R.drawable.lottery_puzzle_tishi);
                        break;
                    case 70:
                        GamePropsCountHelper.getInstance().addAwardProp(8, 1);
                        PrefUtil.setKey(PrefKeys.GAME_PROPS_PERSPECTIVE_GLASS_ADDED, true);
                        propsDialog("透视", currentPrizeResult.con, count, R.drawable.lottery_puzzle_toushi);
                        break;
                    default:
                        break;
                }
                // The stat name appends the prize code, for example "lottery_get_prize_success30".
                // It is recorded even for codes the switch does not handle.
                StatRecorder.recordEvent("path_lottery", "lottery_get_prize_success" + prize);
            }
        });

        txtExchanged = findViewById(R.id.btnexchanged);
        txtExchanged.getPaint().setFlags(android.graphics.Paint.UNDERLINE_TEXT_FLAG);
        txtExchanged.getPaint().setAntiAlias(true);
        txtExchanged.setOnClickListener(new LotteryActivity$12(this));
        watchVideoSubtitle = findViewById(R.id.hd_renwu_watchvideo_subtitle);
        String watchvideoSubstr = "每看一次抽奖机会+1\n(每天全网随机限量发放，机\n会有限，先到先得)";
        SpannableString subStr = new SpannableString(watchvideoSubstr);
        // Bolds characters 18 to 19 and 29 to 32 of the subtitle text. Editing the text above
        // means moving these indices too.
        subStr.setSpan(new StyleSpan(Typeface.BOLD), 18, 20, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        subStr.setSpan(new StyleSpan(Typeface.BOLD), 29, 33, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        // Starts in the normal style. updateUIAfterConResponse later switches it to bold with
        // different text.
        watchVideoSubtitle.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        watchVideoSubtitle.setText(subStr);
        btnWatchVideoExTicket = findViewById(R.id.btn_watchvideo_exchange);
        btnExchangePhone = findViewById(R.id.btnexchange);
        txtSuiPian = findViewById(R.id.cj_suipian);
        mPrizeBar = findViewById(R.id.prize_progress_bar);
        mScrollView = findViewById(R.id.scroll);
        mScrollView.setOnScrollListener(new LotteryScrollView.OnScrollListener() {
            @Override
            public void onScroll(int scrollY) {
                if (null != mScrollGuide) {
                    // The guide shows only at the very top and hides once the page scrolls down at
                    // all.
                    if (scrollY <= 0) {
                        mScrollGuide.setVisibility(View.VISIBLE);
                        StatRecorder.recordEvent("path_lottery", "key_show_scroll_guide");
                    } else {
                        mScrollGuide.setVisibility(View.GONE);
                    }
                }
            }
        });

        mMoreLinearLayout = findViewById(R.id.moreexchange);
        mNewTaskContainer = findViewById(R.id.fl_new_task_container);
        findViewById(R.id.btn_back).setOnClickListener(new LotteryActivity$14(this));
        findViewById(R.id.lottery_guize).setOnClickListener(new LotteryActivity$15(this));
        btnExchangePhone.setOnClickListener(new LotteryActivity$16(this));
        btnWatchVideoExTicket.setOnClickListener(new LotteryActivity$17(this));
        mIconAdContainer = findViewById(R.id.icon_ad_container);
        mIconAdImage = findViewById(R.id.icon_image);

        btnMission1 = findViewById(R.id.lottery_renwu_1_action);
        tvMission1 = findViewById(R.id.lottery_renwu_1_title);
        btnMission2 = findViewById(R.id.lottery_renwu_2_action);
        tvMission2 = findViewById(R.id.lottery_renwu_2_title);
        btnMission3 = findViewById(R.id.lottery_renwu_3_action);
        tvMission3 = findViewById(R.id.lottery_renwu_3_title);
        btnMission4 = findViewById(R.id.lottery_renwu_4_action);
        tvMission4 = findViewById(R.id.lottery_renwu_4_title);
        btnMission5 = findViewById(R.id.lottery_renwu_5_action);
        tvMission5 = findViewById(R.id.lottery_renwu_5_title);
        // One bold typeface is loaded from assets and shared by all the action buttons.
        Typeface typeface = Typeface.createFromAsset(getAssets(), "font/ResourceHanRoundedCN-Bold.ttf");
        btnExchangePhone.setTypeface(typeface);
        btnWatchVideoExTicket.setTypeface(typeface);
        btnMission1.setTypeface(typeface);
        btnMission2.setTypeface(typeface);
        btnMission3.setTypeface(typeface);
        btnMission4.setTypeface(typeface);
        btnMission5.setTypeface(typeface);
    }

    /**
     * Shows the dialog for a prop prize. Doubling is always off here, and the dialog's draw-count
     * action leads to updateClickPrizeDialog with the count taken when the panel stopped.
     */
    private void propsDialog(String propsName, boolean con, int count, int drawable) {
        LotteryPrizeDialogInfo info = new LotteryPrizeDialogInfo();
        info.setPropsName(propsName);
        info.setDrawable(drawable);
        info.setDouble(false);
        info.setPrizeCon(con);
        LotteryPrizeDialog dialog = new LotteryPrizeDialog(this, info);
        dialog.show();
        // The callback is attached after show(), so the dialog must not fire it while it is being
        // shown.
        dialog.setmDoublePatchCallback(new LotteryPrizeDialog.DoublePatchCallback() {
            @Override
            public void getDoublePatchCallback() {
            }

            @Override
            public void normalCallback() {

            }

            @Override
            public void getLotteryCount(View view) {
                updateClickPrizeDialog(luckPan, count);
            }
        });
    }

    /**
     * Shows the fragment prize dialog, which offers doubling when isDoublePatch is set. Choosing
     * double adds patchNum again and shows the doubled amount; choosing normal reshows the same
     * info without doubling. Every later draw action plays the reward video.
     */
    private void doublePatch(final float patchNum, final String patchNumCode, final boolean con) {
        LotteryPrizeDialogInfo info = new LotteryPrizeDialogInfo();
        info.setPatchNum(patchNum);
        info.setPatchNumCode(patchNumCode);
        info.setTotalPatchNum(currentPrizeCount);
        info.setDrawable(R.drawable.ic_p40_prize);
        info.setDouble(isDoublePatch);
        info.setPrizeCon(con);
        final LotteryPrizeDialog dialog = new LotteryPrizeDialog(this, info);
        dialog.show();
        StatRecorder.recordEvent("path_piantlottery", "lottery_double_patch_dialog_show");
        dialog.setmDoublePatchCallback(new LotteryPrizeDialog.DoublePatchCallback() {
            @Override
            public void getDoublePatchCallback() {
                // onPanelStateStop has already credited patchNum once, so this second credit
                // doubles it. For code 30 the total rises 0.5 and then another 0.5, and the second
                // dialog shows 1.0.
                currentPrizeCount = currentPrizeCount + patchNum;
                txtSuiPian.setText("(" + df.format(currentPrizeCount) + "/" + EXCHANGE_PRIZE_SUIPIAN_COUNT + ")");
                mPrizeBar.setProgress((int) currentPrizeCount);
                LotteryPrizeDialogInfo info = new LotteryPrizeDialogInfo();
                info.setPatchNum(patchNum * 2);
                info.setPatchNumCode(patchNumCode);
                info.setTotalPatchNum(currentPrizeCount);
                info.setDrawable(R.drawable.ic_p40_prize);
                info.setDouble(false);
                info.setPrizeCon(con);
                LotteryPrizeDialog dialog = new LotteryPrizeDialog(LotteryActivity.this, info);
                dialog.show();
                StatRecorder.recordEvent("path_piantlottery", "lottery_double_patch_dialog_get_show");
                dialog.setmDoublePatchCallback(new LotteryPrizeDialog.DoublePatchCallback() {
                    @Override
                    public void getDoublePatchCallback() {

                    }

                    @Override
                    public void normalCallback() {

                    }

                    @Override
                    public void getLotteryCount(View view) {
                        showVideoAd(view);
                    }
                });
            }

            @Override
            public void normalCallback() {
                // Changes the captured info in place and reuses it, so the repeat dialog shows the
                // same numbers without the double option.
                info.setDouble(false);
                LotteryPrizeDialog dialog = new LotteryPrizeDialog(LotteryActivity.this, info);
                dialog.show();
                dialog.setmDoublePatchCallback(new LotteryPrizeDialog.DoublePatchCallback() {
                    @Override
                    public void getDoublePatchCallback() {

                    }

                    @Override
                    public void normalCallback() {

                    }

                    @Override
                    public void getLotteryCount(View view) {
                        showVideoAd(view);
                    }
                });
            }

            @Override
            public void getLotteryCount(View view) {
                showVideoAd(view);
            }
        });
    }

    /**
     * Shows the ticket purchase fragment for cityName. Closing it finishes this activity as well.
     */
    private void showTicketDialog(String cityName) {
        TicketFragment fragment = TicketFragment.newInstance(cityName);
        fragment.show(getSupportFragmentManager(), "ticket");
        fragment.setTicketClose(new TicketFragment.TicketClose() {
            @Override
            public void ticketClose() {
                finish();
            }
        });
    }

    /**
     * Requests one draw. lotteryTicketGetWay is 0 for a normal draw and 1 after the VIP video.
     * Only the latest request stays live, because the previous subscription is cancelled first.
     */
    private void getLotteryProbability(int lotteryTicketGetWay) {
        DaltedexHttp.cancelSubscription(mProbabilityDisposable);
        mProbabilityDisposable = ApiSevice.getInstance().getLotteryProbability(lotteryTicketGetWay, new SimpleCallBack<PrizeInfo>() {
            @Override
            public void onError(CooHttpException e) {
                Toast.makeText(LotteryActivity.this, "网络异常，请稍候重试~", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(PrizeInfo prizeInfo) {
                TLog.i(LotteryActivity.class, "getLotteryProbability prizeInfo = [%s]", prizeInfo);
                // One draw is used only after the server replies. Failed requests leave the count
                // unchanged and only show a toast.
                LotteryHelper.get().useExchangeCount();
                int[] progress = LotteryHelper.get().getTaskProgress(LotteryHelper.LotteryTaskType.TaskTypeWatchVideo);
                if (progress[0] >= progress[1] || LotteryHelper.get().getExchangeCount() != 0) {
                    luckPan.updateActionButton(LotteryHelper.get().getExchangeCount());
                } else {
                    luckPan.updateActionButton(-1);
                }

                // Stored before the panel starts, so onPanelStateStop and the delayed stop below
                // both see this draw's result.
                currentPrizeResult = prizeInfo;

                int isSup = prizeInfo.is_sup;
                //0为不可双倍，1为可以双倍
                if (isSup == 0) {
                    // Any is_sup value other than 0 or 1 leaves the previous draw's setting in
                    // place.
                    isDoublePatch = false;
                } else if (isSup == 1) {
                    isDoublePatch = true;
                }
                luckPan.startGame();

                // The panel spins for three seconds and then stops on the slot for this prize
                // code. A code missing from prizePositionMap never calls tryToStop.
                new Handler().postDelayed(() -> {
                    if (prizePositionMap.containsKey(currentPrizeResult.prize)) {
                        int position = prizePositionMap.get(currentPrizeResult.prize);
                        luckPan.tryToStop(position);
                    }
                }, 1000 * 3);
                // When the server marks the day's limit as reached, this disables the video task
                // right after the draw.
                updateUIAfterConResponse(prizeInfo);
            }
        });
    }

    private void getLotteryPrize() {
        TLog.i(LotteryActivity.class, "getLotteryPrize");
        DaltedexHttp.cancelSubscription(mPrizeDisposable);
        mPrizeDisposable = ApiSevice.getInstance().getLotteryPrize(new SimpleCallBack<PrizeInfo>() {

            @Override
            public void onError(CooHttpException e) {
                // On failure the exchange stays disabled. The displayed count keeps its earlier
                // value.
                btnExchangePhone.setEnabled(false);
            }

            @Override
            public void onSuccess(PrizeInfo prizeInfo) {
                if (!ContextUtil.activityIsAlive(LotteryActivity.this)) {
                    return;
                }
                if (prizeInfo != null) {
                    currentPrizeCount = prizeInfo.prize_count;
                    String patch = df.format(prizeInfo.prize_count);
                    txtSuiPian.setText("(" + patch + "/" + EXCHANGE_PRIZE_SUIPIAN_COUNT + ")");
                    mPrizeBar.setProgress((int) currentPrizeCount);
                    // The exchange opens at EXCHANGE_PRIZE_SUIPIAN_COUNT fragments: 10.0 enables
                    // the button, 9.9 keeps it disabled.
                    if (currentPrizeCount >= EXCHANGE_PRIZE_SUIPIAN_COUNT) {
                        btnExchangePhone.setEnabled(true);
                    } else {
                        btnExchangePhone.setEnabled(false);
                    }

                    // The exchanged link appears only after at least one exchange, with the count
                    // in its text.
                    if (prizeInfo.win_count > 0) {
                        txtExchanged.setVisibility(View.VISIBLE);
                        txtExchanged.setText("已兑换" + prizeInfo.win_count + "次");
                    } else {
                        txtExchanged.setVisibility(View.GONE);
                    }
                    TLog.i("LotteryActivity", "prizeInfo.con = " + prizeInfo.con);
                    updateUIAfterConResponse(prizeInfo);
                }
            }
        });
    }

    /**
     * When prizeInfo.con is true, the day's video chances are used up. setupData runs first,
     * because its resetWatchVideoButtonStatus could otherwise re-enable the button disabled here.
     */
    private void updateUIAfterConResponse(PrizeInfo prizeInfo) {
        TLog.i(LotteryActivity.class, "updateUIAfterConResponse prizeInfo = [%s]", prizeInfo);
        if (prizeInfo == null) {
            return;
        }
        if (prizeInfo.con) {
            setupData();
            watchVideoSubtitle.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            watchVideoSubtitle.setText("今日机会已用完");
            btnWatchVideoExTicket.setEnabled(false);
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Each helper is checked for null, since onDestroy can run before onCreate has built them
        // all.
        if (exchangeAdHelper != null) {
            exchangeAdHelper.onDestroy();
        }
        DaltedexHttp.cancelSubscription(mPrizeDisposable);
        DaltedexHttp.cancelSubscription(mProbabilityDisposable);
        if (mVipAdHelper != null) {
            mVipAdHelper.onDestroy();
        }
        if (null != mIconAdHelper) {
            mIconAdHelper.onDestroy();
        }
        if (mIconAdScheduler != null) {
            mIconAdScheduler.shutdownNow();
        }
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void finish() {
        super.finish();
    }

    /**
     * Package-visible so LotteryActivity$17 can call it. It does nothing if the exchange ad helper
     * has not been created.
     */
    final void showVideoAd(View view) {
        if (exchangeAdHelper != null) {
            exchangeAdHelper.startRewardAD(view, null);
        }
    }

    /**
     * Runs after the exchange video closes. It counts one video task toward the daily cap,
     * refreshes the draw count, and opens the draw dialog so the new draw can be used right away.
     */
    private void updateAfterVideo(View view) {
        LotteryHelper.get().addTaskCount(LotteryHelper.LotteryTaskType.TaskTypeWatchVideo);
        StatRecorder.recordEvent("path_lottery", "lottery_activity_video_acquire");
        luckPan.updateActionButton(LotteryHelper.get().getExchangeCount());
        Toast.makeText(LotteryActivity.this, "收获1次抽手机机会", Toast.LENGTH_SHORT).show();
        // The button is reset 100 ms later instead of immediately.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                resetWatchVideoButtonStatus();
            }
        }, 100);
        showLotteryVipDialog(view);
    }

    /**
     * Offers a normal draw (way 0) or a VIP draw that first plays mVipAdHelper's video, whose
     * close callback requests way 1. The dialog is skipped once the activity is no longer alive.
     */
    private void showLotteryVipDialog(View view){
        if (ContextUtil.activityIsAlive(LotteryActivity.this)) {
            LotteryVipDialog vipDialog = new LotteryVipDialog(LotteryActivity.this);
            vipDialog.show();
            StatRecorder.recordEvent("path_lottery", "lottery_dialog_show");
            vipDialog.setOnLotteryClickListener(new LotteryVipDialog.OnLotteryClickListener() {
                @Override
                public void onLotteryNormal() {
                    getLotteryProbability(0);
                }

                @Override
                public void onLotteryVip() {
                    mVipAdHelper.startRewardAD(view, null);
                }
            });
        }
    }

    /**
     * Decides the notice bar from preferences. The close icon shows only once
     * KEY_SHOW_NOTIFY_CLOSE is set, and the bar shows unless KEY_SHOW_NOTIFY has been set to
     * false.
     */
    private void updateNotice() {
        String notice = PrefUtil.getKeyString("KEY_NOTICE", "");
        mNotifyTv.setText(notice);

        boolean hasShowClose = PrefUtil.getKeyBoolean("KEY_SHOW_NOTIFY_CLOSE", false);
        if (hasShowClose) {
            mNotifyCloseIv.setVisibility(View.VISIBLE);
        } else {
            mNotifyCloseIv.setVisibility(View.INVISIBLE);
        }

        boolean hasShowNotify = PrefUtil.getKeyBoolean("KEY_SHOW_NOTIFY", true);
        if (hasShowNotify) {
            // The show stat is recorded before the empty-text check below, so it is counted even
            // when that check hides the bar.
            StatRecorder.recordEvent("path_lottery", "key_show_notice");
            mNotifyLayout.setVisibility(View.VISIBLE);
        } else {
            mNotifyLayout.setVisibility(View.GONE);
        }
        // This check comes last, so an empty notice hides the bar whatever the flags say.
        if (notice.equals("")) {
            mNotifyLayout.setVisibility(View.GONE);
        }
    }

    private void autoLottery() {
        int count = getLotteryCount();
        updateClickPrizeDialog(luckPan, count);
    }

    /**
     * Returns the number of draws left, or -1 when none are left but more videos can still be
     * watched. For example, progress {2, 5} with 0 draws gives -1, progress {5, 5} with 0 draws
     * gives 0, and 2 draws give 2.
     */
    private int getLotteryCount() {
        int[] progress = LotteryHelper.get().getTaskProgress(LotteryHelper.LotteryTaskType.TaskTypeWatchVideo);

        int count;
        if (progress[0] >= progress[1] || LotteryHelper.get().getExchangeCount() != 0) {
            count = LotteryHelper.get().getExchangeCount();
        } else {
            count = -1;
        }
        return count;
    }

    /**
     * Acts on a value from getLotteryCount: -1 plays the reward video, 0 scrolls to unfinished
     * tasks or, with every task done, shows the out-of-chances tip, and any other count requests a
     * normal draw.
     */
    private void updateClickPrizeDialog(final View view, int count) {
        if (count == -1) {
            showVideoAd(view);
        } else if (count == 0) {
            if (!LotteryHelper.get().isCompleteAllTask()){
                mScrollView.post(new Runnable() {
                    @Override
                    public void run() {
                        mScrollView.scrollTo(0, mMoreLinearLayout.getTop() - DensityUtil.dp2px(30));
                    }
                });
                return;
            }
            LotteryTipDialog lotteryTipDialog = new LotteryTipDialog(this, "今日机会已用完\n明天再来哦～", "我知道了", -2);
            lotteryTipDialog.setCallBack(new LotteryTipDialog.callback() {
                @Override
                public void onAction() {
                    StatRecorder.recordEvent("path_lottery", "key_click_tomorrow_know");
                }

                @Override
                public void onClose() {

                }
            });
            lotteryTipDialog.show();
            StatRecorder.recordEvent("path_lottery", "key_show_tomorrow_dialog");
        } else {
            getLotteryProbability(0);
        }
    }

    /**
     * CalendarReminderDialog calls this when the user agrees to add the reminder.
     */
    @Override
    public void onAddReminder() {
        applyPermissionForCalendar();
    }

    /**
     * Both calendar permissions are requested together. addCalendarEventOrNotify runs only once
     * every requested permission is granted.
     */
    private String[] mPermissions = {
            Manifest.permission.WRITE_CALENDAR,
            Manifest.permission.READ_CALENDAR
    };

    /**
     * 申请日历需要的权限
     */
    private void applyPermissionForCalendar() {
        // Before API 23 permissions are granted at install time, so the event is added directly.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            LotteryNotifyUtil.addCalendarEventOrNotify(LotteryActivity.this);
            return;
        }

        List<String> mPermissionList = new ArrayList<>();
        for (int i = 0; i < mPermissions.length; i++) {
            if (ContextCompat.checkSelfPermission(this, mPermissions[i])
                    != PackageManager.PERMISSION_GRANTED) {
                mPermissionList.add(mPermissions[i]);
            }
        }
        if (mPermissionList.size() > 0) {
            // Requests the whole mPermissions array, not just the missing entries. The result
            // arrives in onRequestPermissionsResult.
            ActivityCompat.requestPermissions(this, mPermissions, 100);
        } else {
            LotteryNotifyUtil.addCalendarEventOrNotify(LotteryActivity.this);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // An empty result, for example when the request is interrupted, adds nothing. Any
            // single denial also returns without adding.
            if (grantResults.length > 0) {
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        return;
                    }
                }
                StatRecorder.recordEvent("path_lottery", StatConst.CHECKIN_KEYS.KEY_OPEN_NOTIFICATION_DIALOG_CLOSE_CLK);
                LotteryNotifyUtil.addCalendarEventOrNotify(LotteryActivity.this);
            }
        }
    }

    /**
     * Rebuilds the four task rows (three puzzle levels and one picture upload). The container is
     * cleared first so repeated resumes do not stack duplicate rows.
     */
    private void initPlayLevelTask() {
        mNewTaskContainer.removeAllViews();
        List<LotteryTask> mTaskList = new ArrayList<>();
        mTaskList.add(LotteryTask.SIXTEEN_PIECE);
        mTaskList.add(LotteryTask.TWENTY_FIVE_PIECE);
        mTaskList.add(LotteryTask.THIRTY_SIX_PIECE);
        mTaskList.add(LotteryTask.UPLOAD_PIC);
        // One LayoutParams object, 55 dp tall with a 6 dp top margin, is shared by every row.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DimentionUtil.dp2px(55));
        params.topMargin = DimentionUtil.dp2px(6);
        for (int i = 0; i < mTaskList.size(); i++) {
            LotteryTask task = mTaskList.get(i);
            RelativeLayout itemView = (RelativeLayout) View.inflate(this, R.layout.view_lottery_task, null);
            TextView tvTitle = itemView.findViewById(R.id.tv_task_title);
            TextView tvSub = itemView.findViewById(R.id.tv_task_subtitle);
            Button btnAction = itemView.findViewById(R.id.btn_task_action);
            tvTitle.setText(task.title);
            tvSub.setText(task.subTitle);
            btnAction.setText(task.action);
            Typeface typeface = Typeface.createFromAsset(getAssets(), "font/ResourceHanRoundedCN-Bold.ttf");
            btnAction.setTypeface(typeface);
            mNewTaskContainer.addView(itemView, params);
            // Tasks with a positive level become level rows. The others are treated as the upload
            // task.
            if (task.level > 0) {
                updateLevelTask(btnAction, task.level);
            } else {
                uploadTask(btnAction);
            }
        }
    }

    private void updateLevelTask(final Button btnAction, int game_level) {
        // The state is 2 once the reward has been collected, 1 once the level has been played but
        // not collected, and 0 otherwise.
        final int state = updateTaskState(GameLogic.isPlayedWithLevel(game_level), LotteryHelper.get().isAwardLevel(game_level));
        // The piece count only labels the stat events.
        int pieces = GameHolder.getInstance().getGameLevel(game_level).pieces;
        if (state == 0) {
            btnAction.setText(TITLE_GOTO_COMPLETE);
        } else if (state == 1) {
            btnAction.setText(TITLE_LINGQU);
        } else {
            btnAction.setText(TITLE_HAS_LINGQU);
            btnAction.setEnabled(false);
            StatRecorder.record("path_lottery", StatConst.createEventMap("lottery_mission_finish", pieces));
        }
        btnAction.setOnClickListener(view -> {
            if (state == 0) {
                playFirstLevel(game_level);
                StatRecorder.record("path_lottery", StatConst.createEventMap("lottery_mission_go", pieces));
            } else if (state == 1) {
                StatRecorder.record("path_lottery", StatConst.createEventMap("lottery_mission_done", pieces));
                LotteryHelper.get().awardLevel(game_level);
                // Calling itself again redraws this same button with the new collected state,
                // which disables it.
                updateLevelTask(btnAction, game_level);
                luckPan.updateActionButton(LotteryHelper.get().getExchangeCount());
                Toast.makeText(LotteryActivity.this, "收获1次抽手机机会", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(LotteryActivity.this, "奖励已领取~", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void uploadTask(final Button btnAction) {
        // Follows the same state rules as the level rows, with uploading a picture as the step to
        // reach.
        int state = updateTaskState(GameLogic.isUploadPic(), LotteryHelper.get().isAwardUpload());
        if (state == 0) {
            btnAction.setText("去上传");
        } else if (state == 1) {
            btnAction.setText(TITLE_LINGQU);
        } else {
            StatRecorder.record("path_lottery", StatConst.createEventMap("lottery_mission_finish", "upload"));
            btnAction.setText(TITLE_HAS_LINGQU);
            btnAction.setEnabled(false);
        }
        btnAction.setOnClickListener(view -> {
            if (state == 0) {
                StatRecorder.recordEvent("path_lottery", "to_upload_pic_click");
                UserDefinedActivity.startActivity(LotteryActivity.this);
            } else if (state == 1) {
                StatRecorder.record("path_lottery", StatConst.createEventMap("lottery_mission_done", "upload"));
                LotteryHelper.get().awardUpload();
                // Rebinding with the new state turns the button into the disabled claimed label.
                uploadTask(btnAction);
                luckPan.updateActionButton(LotteryHelper.get().getExchangeCount());
                Toast.makeText(LotteryActivity.this, "收获1次抽手机机会", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(LotteryActivity.this, "奖励已领取~", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private int updateTaskState(boolean arrived, boolean collected) {
        // Collected beats arrived: (true, true) gives 2, (true, false) gives 1, and (false, false)
        // gives 0.
        return collected ? 2 : arrived ? 1 : 0;
    }
}
