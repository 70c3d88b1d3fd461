/*
 * Runs one jigsaw level for the ImageModel passed in the intent. The image is sliced behind a
 * loading dialog, and PuzzleConfig is filled from the model once the panel's width is measured.
 * Saved pieces are then restored, and a horizontal tray gets every slice index not yet on the
 * board. Pieces move between tray and panel by dragging, and each drag end updates progress, may
 * drop a gift box at half, and on completion records the win before an optional red packet dialog
 * and the finish page. Two stocked props (show the source image, auto-place a piece) are either
 * spent or earned through a rewarded video, while a bottom ad, a play timer and the pause/back
 * saving all share imageModel and PuzzleConfig.
 */
package com.daltedex.module_pixelpaint.puzzle;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.constraint.Group;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.Glide;
import com.daltedex.ads.platform.ADListener;
import com.daltedex.ads.platform.AD;
import com.daltedex.ads.platform.Platform;
import com.daltedex.ads.platform.impl.PlatformHolder;
import com.daltedex.ads.platform.impl.gdt.GdtPlatform;
import com.daltedex.ads.platform.impl.gdt.GdtUnifiedListener;
import com.daltedex.base.tplog.TLog;
import com.daltedex.dialer.base.baseutil.BaseUtil;
import com.daltedex.dialer.base.baseutil.thread.UiThreadExecutor;
import com.daltedex.dialer.base.pref.PrefUtil;
import com.daltedex.smartdialer.usage.StatRecorder;
import com.daltedex.dialer.commercial.AdsUtils;
import com.daltedex.module_pixelpaint.util.DimentionUtil;
import com.daltedex.dialer.commercial.StatConst;
import com.daltedex.dialer.commercial.adbase.net.ControlServerHttpHelper;
import com.daltedex.dialer.commercial.adbase.sspstat.SSPStat;
import com.daltedex.dialer.commercial.model.ControlServerData;
import com.daltedex.dialer.commercial.strategy.interfaces.IAdView;
import com.daltedex.dialer.commercial.strategy.presenters.CommercialAdPresenter;
import com.daltedex.module_pixelpaint.PixelPaintExpEntry;
import com.daltedex.module_pixelpaint.R;
import com.daltedex.module_pixelpaint.activity_assist.GamePropsCountHelper;
import com.daltedex.module_pixelpaint.anim.AnimManager;
import com.daltedex.module_pixelpaint.benefit.BenefitCenterActivity;
import com.daltedex.module_pixelpaint.benefit.model.BenefitLotteryResult;
import com.daltedex.module_pixelpaint.benefit.util.MagicPieceHelper;
import com.daltedex.module_pixelpaint.commercial.CsDataItem;
import com.daltedex.module_pixelpaint.commercial.RewardVideoAdHelper;
import com.daltedex.module_pixelpaint.commercial.listener.IVideoRewardCallback;
import com.daltedex.module_pixelpaint.common.Constants;
import com.daltedex.module_pixelpaint.common.PrefKeys;
import com.daltedex.module_pixelpaint.data.DbImageModel;
import com.daltedex.module_pixelpaint.datacenter.ModelManager;
import com.daltedex.module_pixelpaint.datacenter.model.ImageModel;
import com.daltedex.module_pixelpaint.dialog.LoadingDialog;
import com.daltedex.module_pixelpaint.dialog.LotteryRedPacketPuzzleDialog;
import com.daltedex.module_pixelpaint.dialog.LotteryRedPacketSuccessDialog;
import com.daltedex.module_pixelpaint.dialog.PuzzleGiftDialog;
import com.daltedex.module_pixelpaint.framework.imageloader.ImageLoader;
import com.daltedex.module_pixelpaint.framework.imageloader.Priority;
import com.daltedex.module_pixelpaint.framework.imageloader.SourceWrapper;
import com.daltedex.module_pixelpaint.framework.stat.StatRec;
import com.daltedex.module_pixelpaint.framework.thread.Callback;
import com.daltedex.module_pixelpaint.framework.thread.RxUtils;
import com.daltedex.module_pixelpaint.manager.ResManager;
import com.daltedex.module_pixelpaint.manager.SoundManager;
import com.daltedex.module_pixelpaint.puzzle.bean.AddPropEvent;
import com.daltedex.module_pixelpaint.puzzle.bean.OnIntroEvent;
import com.daltedex.module_pixelpaint.puzzle.bean.PuzzleSlice;
import com.daltedex.module_pixelpaint.puzzle.view.DragViewContainer;
import com.daltedex.module_pixelpaint.puzzle.view.PuzzleBlockRecyclerView;
import com.daltedex.module_pixelpaint.puzzle.view.PuzzleCover;
import com.daltedex.module_pixelpaint.puzzle.view.PuzzlePanel;
import com.daltedex.module_pixelpaint.puzzle.view.PuzzleQuestionView;
import com.daltedex.module_pixelpaint.puzzle.view.PuzzleView;
import com.daltedex.module_pixelpaint.util.ContextUtil;
import com.daltedex.smartdialer.startup.StartupCommercialManager;
import com.daltedex.module_pixelpaint.util.DateUtil;
import com.daltedex.module_pixelpaint.util.LottieAnimUtils;
import com.daltedex.module_pixelpaint.util.RxBus;
import com.daltedex.module_pixelpaint.util.StringUtils;
import com.daltedex.module_pixelpaint.util.Util;
import com.daltedex.module_pixelpaint.util.ValueOf;
import com.daltedex.module_pixelpaint.view.PuzzleProgressView;
import com.daltedex.module_pixelpaint.view.widget.GiftBoxView;
import com.daltedex.module_pixelpaint.view.widget.intro.IntroManager;
import com.jaeger.library.StatusBarUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * 拼图游戏入口
 */
public class PuzzleActivity extends MonitorActionsActivity {
    /**
     * Bundle keys written by startActivity and read back in onCreate; the model travels under the
     * first and the level index under the second.
     */
    private static String INTENT_KEY_IMAGE_MODEL = "INTENT_KEY_IMAGE_MODEL";
    private static String UPGRADE_LEVEL = "UPGRADE_LEVEL";
    FrameLayout flBannerNative;
    FrameLayout mAdView;
    ImageView mIvAd;
    ImageView mIvAdLogo;
    TextView mTvAdTitle;
    TextView mTvAdDes;
    TextView mTVCountDownTimes;
    LottieAnimationView mLottieTips;
    LottieAnimationView mLottieShow;
    private FrameLayout mAdContainer;
    TextView mTvTips;
    CommercialAdPresenter mStreamPresenter;
    private ImageView mIvBack;
    private ImageView ivSourceImage;
    private ImageView ivShowCover;
    private ImageView ivTipCover;
    private ImageView ivTipSource;
    private ImageView ivShowSource;
    private ImageView mIvTipPop;
    private ImageView mIvShowPop;
    private TextView mTvLeftTime;
    private DragViewContainer mRootView;
    private Group gProps;
    PuzzleProgressView puzzleProgressView;
    ImageModel imageModel;
    /**
     * True while the show-source countdown runs; the show-source button ignores taps while it is
     * set, so one prop cannot be spent twice over the same overlay.
     */
    private boolean srcShowing;
    /**
     * Holds the long-lived subscriptions (intro and prop events, banner config, show-source
     * countdown), which are released only in onDestroy.
     */
    private CompositeSubscription mCompositeSubscription = new CompositeSubscription();
    /**
     * Holds only the 30 s native ad refresh, which onPause clears separately from the other
     * subscriptions.
     */
    private CompositeSubscription mBannerSubscription = new CompositeSubscription();
    private PuzzlePanel puzzlePanel;
    private LoadingDialog mLoadingDialog;
    private PuzzleCover mPuzzleCover;
    private PuzzleBlockRecyclerView mRecyclerH;
    private PuzzleBlockAdapter mBlockAdapter;
    /**
     * Slice indices of the pieces still in the tray, in display order; autoAddBlock looks up
     * adapter positions in it with indexOf.
     */
    private ArrayList<Integer> mBlockList;
    private RewardVideoAdHelper mRewardVideoHelper;
    /**
     * Level index taken from the intent (0 when absent) and handed unchanged to the finish page.
     */
    private int levelIndex = 0;
    private RelativeLayout rlBottom;

    private GiftBoxView mIvGiftBox;
    /**
     * Whether this image level already dropped its gift box; loaded from a preference keyed by
     * realId plus level, so the drop happens once per level across sessions, not once per visit.
     */
    private boolean mHadGifBoxDrop;
    /**
     * Set on the first drag end that reports full progress, so the win path (stats, save, unlock,
     * finish animation) runs only once even if later drag ends also report 1.0.
     */
    private boolean mIsHadWin;

    public PuzzleQuestionView mQuestionView;


    /**
     * Overloads that pass upgrade level 0 and/or no callback to the full version below.
     */
    public static void startActivity(Context context, ImageModel imageModel) {
        startActivity(context, imageModel, 0, null);
    }

    public static void startActivity(Context context, ImageModel imageModel,
                                     @Nullable Callback<Boolean> callback) {
        startActivity(context, imageModel, 0, callback);
    }

    /**
     * A null context falls back to the application context. The callback is told true as soon as
     * startActivity returns, not when the screen has actually opened.
     */
    public static void startActivity(Context context, ImageModel imageModel, int upgradeLevel, @Nullable Callback<Boolean> callback) {
        if (context == null) {
            context = BaseUtil.getAppContext();
        }
        Intent intent = new Intent(context, PuzzleActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable(INTENT_KEY_IMAGE_MODEL, imageModel);
        bundle.putInt(UPGRADE_LEVEL, upgradeLevel);
        intent.putExtras(bundle);
        // Contexts that are neither an Activity nor a Service get FLAG_ACTIVITY_NEW_TASK, since an
        // application context has no task to launch into.
        if (!(context instanceof Activity) && !(context instanceof Service)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        // The callback reports only that the intent was sent; slicing happens later, inside the
        // new activity's onCreate.
        if (callback != null) {
            callback.call(true);
        }
    }

    /**
     * Shows an uncancelable loading dialog, slices the image through PuzzleCutManager via
     * RxUtils.io, then dismisses the dialog, passes the slice result on and destroys the cut
     * manager, in that order whatever the result.
     */
    private void readyData(Context context, ImageModel imageModel,
                           @Nullable Callback<Boolean> callback) {
        showLoading(context);
        RxUtils.io(ignored -> PuzzleCutManager.getInst().slice(context, imageModel), success -> {
            dismissLoading();
            if (callback != null) {
                callback.call(success);
            }
            PuzzleCutManager.getInst().destroy();
        });
    }

    /**
     * Each call builds a fresh LoadingDialog and keeps only the newest in mLoadingDialog, which is
     * the one dismissLoading closes.
     */
    public void showLoading(Context context) {
        mLoadingDialog = new LoadingDialog(context, -1);
        mLoadingDialog.setDialogTouchUnCancelable();
        mLoadingDialog.show();
    }

    public void dismissLoading() {
        if (mLoadingDialog != null) {
            mLoadingDialog.dismiss();
        }
    }

    /**
     * Setup order matters: the model is read first and the screen closes without it; views and
     * listeners come next; the panel is configured on first layout; and the restore runs only
     * after slicing succeeds.
     */
    @Override
    @SuppressLint("DefaultLocale")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setTranslucentForImageView(this, null);
        setContentView(R.layout.activity_puzzle);
        Intent i = getIntent();
        // Both extras come from the same bundle; when the model is missing the activity finishes
        // before any view lookup, so the code below can read imageModel without null checks.
        if (i != null && i.getExtras() != null) {
            imageModel = i.getExtras().getParcelable(INTENT_KEY_IMAGE_MODEL);
            levelIndex = i.getExtras().getInt(UPGRADE_LEVEL);
        }
        if (imageModel == null) {
            finish();
            return;
        }
        // Preference key is the prefix plus realId plus level, e.g. realId "12" and level 3 give
        // "puzzle_complete_half_prefix123"; onItemDragEnd writes the same key when it drops the
        // box.
        mHadGifBoxDrop = PrefUtil.getKeyBoolean("puzzle_complete_half_prefix" + imageModel.realId + imageModel.level, false);
        // StatRec holds the model under "imageModel" alongside the events recorded from this
        // screen.
        StatRec.holdData("imageModel", imageModel);
        // Opening a level unlocks its image and saves the model with unlockType 0 before any view
        // is set up.
        updateUnlockData();
        mRootView = findViewById(R.id.root);
        mIvBack = findViewById(R.id.iv_back);
        ivShowCover = findViewById(R.id.iv_show_cover);
        ivTipCover = findViewById(R.id.iv_tips_cover);
        ivTipSource = findViewById(R.id.ivTipSource);
        ivShowSource = findViewById(R.id.ivShowSource);
        mTVCountDownTimes = findViewById(R.id.tv_count_down);
        mTvLeftTime = findViewById(R.id.tv_show_src_count_down);
        mTvTips = findViewById(R.id.tv_tips);
        mLottieTips = findViewById(R.id.lottie_tips);
        mLottieShow = findViewById(R.id.lottie_show);
        mIvTipPop = findViewById(R.id.iv_tips_pop);
        mIvShowPop = findViewById(R.id.iv_show_pop);
        ivSourceImage = findViewById(R.id.ivSourceImage);
        mIvGiftBox = findViewById(R.id.iv_gift_box);
        mIvBack.setOnClickListener(v -> {
            if (imageModel != null) {
                StatRec.record("path_puzzle", "puzzle_back",
                        new Pair("place_id", imageModel.realId),
                        new Pair("hard_level", imageModel.level));
            }
            onBackPressed();
        });
        //如果在去广告实验中，不显示限时道具
        if (!PixelPaintExpEntry.shouldShowAd()) {
            // A Group built in code makes every prop view listed here invisible at once; it has to
            // be added to the root layout before its referenced ids take effect.
            gProps = new Group(this);
            gProps.setReferencedIds(new int[]{R.id.iv_tips_cover, R.id.ivTipSource, R.id.tv_tips, R.id.iv_show_cover, R.id.ivShowSource, R.id.tv_count_down,R.id.lottie_tips,R.id.lottie_show,R.id.tv_show_src_count_down,R.id.iv_tips_pop,R.id.iv_show_pop});
            gProps.setVisibility(View.INVISIBLE);
            mRootView.addView(gProps);
        }
        puzzleProgressView = findViewById(R.id.puzzleProgressView);
        // Model progress is a fraction and the view takes a whole percent, e.g. 0.37 becomes 37;
        // the cast truncates, so 0.999 shows 99.
        puzzleProgressView.setProgress((int) (imageModel.progress * 100));
        puzzleProgressView.setImageModel(imageModel);
        // User-defined images load their preview from a local file path from ResManager; others
        // use the imageOrigin URL, and an empty origin leaves the source overlay without a
        // picture.
        if (imageModel.userDefined) {
            ImageLoader.get().uri(Uri.parse(SourceWrapper.file(ResManager.getPreview(imageModel.imageId)))).show(ivSourceImage);
        } else if (!StringUtils.isEmptyOrNullStr(imageModel.imageOrigin)) {
            ImageLoader.get().uri(Uri.parse(imageModel.imageOrigin)).show(ivSourceImage);
        }
        // Show-source button: ignored while the overlay countdown runs; with no stock of prop kind
        // 8 it starts a rewarded video for that kind, otherwise it spends one at once.
        ivShowCover.setOnClickListener(v -> {
            if (srcShowing) {
                return;
            }
            if (imageModel != null) {
                StatRec.record("path_puzzle", "puzzle_block_perspective",
                        new Pair("place_id", imageModel.realId),
                        new Pair("hard_level", imageModel.level));
            }
            // The click stat is recorded first and the extra "_ad" stat only when the video path
            // is taken, so the ad share can be read from the two counts.
            if (GamePropsCountHelper.getInstance().getPropStorage(8) < 1) {
                if (imageModel != null) {
                    StatRec.record("path_puzzle", "puzzle_block_perspective_ad",
                            new Pair("place_id", imageModel.realId),
                            new Pair("hard_level", imageModel.level));
                }
                showRewardAd(v, 8);
            } else {
                exeShowSrc();
            }
        });
        ivTipCover.setOnClickListener(v -> {
            // Any shake ObjectAnimator stored under this tag is cancelled and the tag cleared, so
            // the hint icon stops shaking once tapped, whether or not a prop is then spent.
            if (ivTipSource.getTag(R.id.puzzle_anim_shake) != null && ivTipSource.getTag(R.id.puzzle_anim_shake) instanceof ObjectAnimator) {
                ((ObjectAnimator) ivTipSource.getTag(R.id.puzzle_anim_shake)).cancel();
                ivTipSource.setTag(R.id.puzzle_anim_shake,null);
            }
            if (imageModel != null) {
                StatRec.record("path_puzzle", "puzzle_block_hints",
                        new Pair("place_id", imageModel.realId),
                        new Pair("hard_level", imageModel.level));
            }
            // Same stock-or-video choice as the show-source button, for prop kind 9, which places
            // a piece through autoAddBlock.
            if (GamePropsCountHelper.getInstance().getPropStorage(9) < 1) {
                if (imageModel != null) {
                    StatRec.record("path_puzzle", "puzzle_block_hints_ad",
                            new Pair("place_id", imageModel.realId),
                            new Pair("hard_level", imageModel.level));
                }
                showRewardAd(v, 9);
            } else {
                autoAddBlock();
            }
        });
        rlBottom = findViewById(R.id.rl_bottom);
        flBannerNative = findViewById(R.id.fl_banner_native);
        mAdContainer = findViewById(R.id.ad_view_container);
        mIvAd = findViewById(R.id.ad_image);
        mAdView = findViewById(R.id.ad_view);
        mTvAdTitle = findViewById(R.id.tv_ad_title);
        mTvAdDes = findViewById(R.id.tv_ad_des);
        mIvAdLogo = findViewById(R.id.iv_ad_logo);
        mRecyclerH = findViewById(R.id.recycler);
        puzzlePanel = findViewById(R.id.puzzlePanel);
        mPuzzleCover = findViewById(R.id.puzzleCover);
        puzzlePanel.setPuzzleCover(mPuzzleCover);
        // The listener removes itself on its first call, so initPanel runs once, with the panel's
        // first measured width; later layouts do not reconfigure PuzzleConfig.
        puzzlePanel.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                puzzlePanel.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                int panelWidth = puzzlePanel.getMeasuredWidth();
                if (imageModel == null) {
                    return;
                }
                initPanel(imageModel, panelWidth);
            }
        });

        initStreamAd();
        initRewardAd();

        // Each one-shot flag is cleared as it is read, so the counter plays its "added" animation
        // once per grant rather than on every visit.
        updateShowSrcStatus(isPropsAdded(PrefKeys.GAME_PROPS_PERSPECTIVE_GLASS_ADDED));
        updateTipsStatus(isPropsAdded(PrefKeys.GAME_PROPS_HINTS_ADDED));

        // Counts every opening of this screen in a preference; the stored value is incremented
        // before it is written back.
        long openDrawActivityCount = PrefUtil.getKeyLong("OPEN_DRAWACTIVITY_COUNT", 0L);
        PrefUtil.setKey("OPEN_DRAWACTIVITY_COUNT", ++openDrawActivityCount);
        initIntroEvenSubscription();
        mQuestionView = findViewById(R.id.question_view);
        mQuestionView.setData(imageModel);
        if (imageModel.userDefined) {
            StatRecorder.recordEvent("path_upload", "upload_puzzle_play");
        } else {
            if (imageModel != null) {
                StatRec.record("path_puzzle", "puzzle_page_show",
                        new Pair("place_id", imageModel.realId),
                        new Pair("hard_level", imageModel.level));
            }
        }

        mIvGiftBox.setOnClickListener(v -> {
            //保存点开状态
            PrefUtil.setKey("puzzle_gift_box_click_prefix" + imageModel.realId + imageModel.level, true);
            mIvGiftBox.cancelAnim();
            StatRecorder.recordEvent("path_puzzle", "puzzle_gift_box_click");
            PuzzleGiftDialog.newInstance().show(getSupportFragmentManager(), "gift box");
        });
        mIvGiftBox.checkShow(imageModel);
        ((TextView) getView(R.id.tvTime)).setText(DateUtil.formatDate(imageModel.usedTime, "mm:ss"));
        // Hint text shows how many more levels are needed for the next magic piece, e.g. a current
        // count of 23 gives 10 - 3 = 7, and a count of 30 gives 10.
        if (PixelPaintExpEntry.canShowBenefit() && !imageModel.userDefined) {
            getView(R.id.tv_magic_piece_hint).setVisibility(View.VISIBLE);
            ((TextView)getView(R.id.tv_magic_piece_hint)).setText(String.format("再完成%d关必得万能碎片",10-MagicPieceHelper.getInst().getCurrentCount()%10));
        }
        // initRecyclerView, reached through restoreIfNeed, reads the slice count and game id from
        // PuzzleConfig. Those values are set in initPanel on the first layout pass, so the restore
        // is posted on the panel, which runs it only after that pass even when slicing is quicker.
        readyData(this, imageModel, success -> {
            // A failed slice closes the screen; on success the tray is built and, once the tray
            // has laid out, the drag intro is shown if the intro manager still has puzzle steps
            // pending.
            if (ValueOf.toBoolean(success)) {
                puzzlePanel.post(() -> restoreIfNeed(model -> mRecyclerH.post(() -> {
                    if (Util.activityIsAlive(this) && IntroManager.getInst().isPuzzleActivityIntroNotAllWorked()) {
                        IntroManager.getInst().bindActivity(this);
                        IntroManager.getInst().showPuzzleDragIntro();
                    }
                })));
            } else {
                finish();
            }
        });
    }


    /**
     * Read-and-clear: returns true at most once for each time the flag is set elsewhere.
     */
    private boolean isPropsAdded(String pref) {
        boolean add = PrefUtil.getKeyBoolean(pref, false);
        if (add) {
            PrefUtil.setKey(pref, false);
        }
        return add;
    }

    /**
     * Marks the image unlocked in ModelManager and in the database; unlockType 0 is the value
     * unlockNextImageFirstLevel treats as unlocked, since it acts only on 1.
     */
    public void updateUnlockData() {
        if (imageModel == null) {
            return;
        }
        ModelManager.getInstance().unlockImage(imageModel.realId);
        // The in-memory model is changed as well, so later saves of imageModel in this screen keep
        // it unlocked.
        imageModel.unlockType = 0;
        DbImageModel.updateOrSave(imageModel, null);
    }

    /**
     * Listens on RxBus for intro steps and prop grants and applies them on the main thread; errors
     * are swallowed so a failure does not end the subscription with an unhandled error.
     */
    private void initIntroEvenSubscription() {
        Subscription s = RxBus.getIns().toObservable(OnIntroEvent.class).observeOn(AndroidSchedulers.mainThread()).subscribe(event -> {
            // State 1 removes the tray's first block and lets the panel fix the intro piece; state
            // 2 starts a 3 s timer whose timerFinish shows the prop pops or the shake.
            switch (event.getState()) {
                case 1:
                    mBlockAdapter.removed(0);
                    puzzlePanel.introFix();
                    break;
                case 2:
                    timeStart(3000L);//显示道具的引导
                    break;
                default:
            }
        }, t -> {
        });
        mCompositeSubscription.add(s);
        // A prop grant from elsewhere updates the matching counter with the "added" animation:
        // hint grants go to the tip counter, all others to the show-source counter.
        Subscription subProps = RxBus.getIns().toObservable(AddPropEvent.class)
                .observeOn(AndroidSchedulers.mainThread()).subscribe(addPropEvent -> {
                    if (addPropEvent.isAddHintProp()) {
                        updateTipsStatus(true);
                    } else {
                        updateShowSrcStatus(true);
                    }
                }, t -> {
                });
        mCompositeSubscription.add(subProps);
    }

    /**
     * With ads switched off the whole bottom bar is hidden and no banner request is made.
     */
    private void initStreamAd() {
        if (!PixelPaintExpEntry.shouldShowAd()){
            rlBottom.setVisibility(View.GONE);
            return;
        }
        initBannerAD();
    }

    /**
     * One SSP unique id ties together the config request, the fill, the exposure and the click
     * records for this banner slot.
     */
    private void initBannerAD() {
        String uniqueId = SSPStat.getInst().initS(Constants.AD_PUZZLE_BOTTOM_BANNER_TU);
        StatConst.recordQuestCS(Constants.AD_PUZZLE_BOTTOM_BANNER_TU, uniqueId);
        // Fetches the slot's control-server config with a 3 s limit; a non-null reply is mapped to
        // CsDataItem entries that showBanner tries in order, and a null reply shows nothing.
        Subscription subscribe = ControlServerHttpHelper.getControlServerData(Constants.AD_PUZZLE_BOTTOM_BANNER_TU)
                .timeout(3000, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ControlServerData>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // On error or the 3 s timeout the bottom falls back to the native stream
                        // ad, which refetches every 30 s instead of requesting again at once.
                        initBannerNative();
                    }

                    @Override
                    public void onNext(ControlServerData data) {
                        TLog.i(TAG, "Server data = " + (data == null ? "null":data.toString()));
                        if (data != null) {
                            SSPStat.getInst().request(uniqueId, Constants.AD_PUZZLE_BOTTOM_BANNER_TU, 1);
                            List<CsDataItem> itemList = StartupCommercialManager.map(data);
                            showBanner(itemList, uniqueId);
                        }
                    }
                });
        mCompositeSubscription.add(subscribe);
    }

    /**
     * Fallback bottom ad: the presenter renders native ads into a 96x54 dp view, and
     * initStreamAdInterval asks it every 30 s to fetch again if needed.
     */
    private void initBannerNative() {
        mStreamPresenter = new CommercialAdPresenter(this, Constants.AD_PUZZLE_BOTTOM_NATIVE_TU, new IAdView() {
            @Override
            public void renderAd(List<AD> adList) {
                // Only the first ad in the list is shown; an empty or null list hides the native
                // container.
                if (adList != null && adList.size() > 0) {
                    final AD ad = adList.get(0);
                    flBannerNative.setVisibility(View.VISIBLE);
                    // Ads of type 1 have their image cleared; all other types get image, title,
                    // description and, when AdsUtils returns a non-empty icon URL, a logo loaded
                    // with Glide.
                    if (ad.getType() != 1) {
                        UiThreadExecutor.execute(new Runnable() {
                            @Override
                            public void run() {
                                ImageLoader.get().url(ad.getImageUrl()).priority(Priority.HIGH).show(mIvAd);
                                mTvAdTitle.setText(ad.getTitle());
                                mTvAdDes.setText(ad.getDesc());
                                try {
                                    String url = AdsUtils.getAdIcon(mIvAdLogo, ad);
                                    if (!TextUtils.isEmpty(url)) {
                                        Glide.with(PuzzleActivity.this).load(url).into(mIvAdLogo);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }
                        });
                    } else {
                        mIvAd.setImageDrawable(null);
                    }
                    // Clicks reach the presenter both from this view listener and from the SDK's
                    // onAdClicked callback.
                    mAdView.setOnClickListener(view -> {
                        if (mStreamPresenter != null) {
                            mStreamPresenter.onNativeClicked(mAdView, ad);
                        }

                    });

                    // The native view size is fixed at 96x54 dp, matching the 96, 54 passed to
                    // fetchIfNeeded in the refresh loop.
                    int realWidth = DimentionUtil.dp2px(96);
                    int realHeight = DimentionUtil.dp2px(54);

                    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(realWidth, realHeight);
                    mStreamPresenter.showNativeAd(mAdView, layoutParams, ad, new GdtUnifiedListener() {
                        @Override
                        public void onAdClicked() {
                            if (mStreamPresenter != null) {
                                mStreamPresenter.onNativeClicked(mAdView, ad);
                            }
                        }

                        @Override
                        public void onAdExposed() {
                            if (mStreamPresenter != null) {
                                mStreamPresenter.onNativeExposed(mAdView, ad);
                            }

                        }
                    });
                    mStreamPresenter.onNativeExposed(mAdView, ad);
                } else {
                    flBannerNative.setVisibility(View.GONE);
                }
            }
        }, 1);
        initStreamAdInterval();
    }

    /**
     * Emits immediately and then every 30 s; each tick asks the presenter to fetch a new ad when
     * needed, on the main thread.
     */
    private void initStreamAdInterval() {
        Subscription s = Observable.interval(0, 30L, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Long>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onNext(Long aLong) {
                        if (mStreamPresenter != null) {
                            mStreamPresenter.fetchIfNeeded(96, 54);
                        }
                    }
                });
        mBannerSubscription.add(s);
    }

    /**
     * Waterfall over the config entries: the head entry is removed and requested, and onADError
     * calls this again with what is left, e.g. entries A, B, C with A failing lead to B, and an
     * empty list ends the chain.
     */
    private void showBanner(List<CsDataItem> itemList, final String uniqueId) {
        if (itemList == null || itemList.size() == 0) {
            return;
        }
        // The list is changed in place, so each retry sees only the entries not yet tried.
        final CsDataItem currData = itemList.get(0);
        itemList.remove(0);
        final String pidS = SSPStat.getInst().request(currData.platform, Constants.AD_PUZZLE_BOTTOM_BANNER_TU,
                0, currData.placementId);
        StatConst.recordRequestPlacementId(Constants.AD_PUZZLE_BOTTOM_BANNER_TU,
                currData.placementId + "", pidS, uniqueId);
        AdsUtils.showBannerAd(PuzzleActivity.this, mAdContainer, currData.platform, currData.placementId,
                "", 320, 50,
                new ADListener() {
                    @Override
                    public void onADReady() {
                        SSPStat.getInst().filled(currData.placementId, currData.platform,
                                Constants.AD_PUZZLE_BOTTOM_BANNER_TU, 1, uniqueId);
                    }

                    @Override
                    public void onADPresent() {
                        SSPStat.getInst().ed(currData.placementId, null, currData.platform, Constants.AD_PUZZLE_BOTTOM_BANNER_TU,
                                0, 0, "", "", "", "", "", "", pidS);
                    }

                    @Override
                    public void onADClicked() {
                        SSPStat.getInst().click(currData.placementId, currData.platform, Constants.AD_PUZZLE_BOTTOM_BANNER_TU,
                                0, pidS);
                    }

                    @Override
                    public void onADError(String s) {
                        // Recursion here is what moves the waterfall to the next platform; success
                        // stops it because no other callback calls showBanner.
                        showBanner(itemList, uniqueId);
                    }

                    @Override
                    public void onADDismissed() {

                    }

                    @Override
                    public void onADTimeOver() {

                    }
                });
    }

    /**
     * Rewarded video for props: the reward kind requested in showRewardAd comes back in the list
     * handed to onVideoClosed.
     */
    private void initRewardAd() {
        mRewardVideoHelper = new RewardVideoAdHelper(this, Constants.AD_REWARD_PROPERTY_TU);
        mRewardVideoHelper.setCallback(new IVideoRewardCallback() {

            @Override
            public void onVideoClosed(View view, List rewardUnitTypes) {
                // Nothing is granted for an empty list or on onVideoFailed; only the first entry
                // decides the reward.
                if (rewardUnitTypes == null || rewardUnitTypes.size() < 1) {
                    return;
                }
                // Each closed video grants two of the requested kind, 8 for show-source or 9 for
                // hints; the counter refresh is skipped if the screen has gone meanwhile.
                if (rewardUnitTypes.get(0).equals(8)) {
                    GamePropsCountHelper.getInstance().addAwardProp(8, 2); // 关闭时给的道具数量
                    if (ContextUtil.activityIsAlive(PuzzleActivity.this)) {
                        updateShowSrcStatus(true);
                    }
                } else if (rewardUnitTypes.get(0).equals(9)) {
                    GamePropsCountHelper.getInstance().addAwardProp(9, 2);
                    if (ContextUtil.activityIsAlive(PuzzleActivity.this)) {
                        updateTipsStatus(true);
                    }
                }
            }

            @Override
            public void onVideoFailed(View view, List rewardUnitTypes) {
            }


        });
    }

    /**
     * Shows the source image at 40% opacity over the board, spends one prop kind 8 and counts
     * down, hiding the overlay when the countdown completes.
     */
    private void exeShowSrc() {
        ivSourceImage.setVisibility(View.VISIBLE);
        ivSourceImage.setAlpha(0.4f);
        mTvLeftTime.setVisibility(View.VISIBLE);
        srcShowing = true;
        GamePropsCountHelper.getInstance().useOneProp(8);
        updateShowSrcStatus(false);
        // take(6) with 5 - t emits 5, 4, 3, 2, 1, 0, the first at once and then one per second, so
        // the overlay stays about five seconds before onCompleted hides it.
        Subscription subscribe = Observable.interval(0, 1, TimeUnit.SECONDS)
                .take(6)
                .map(t -> (5 - t))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Long>() {
                    @Override
                    public void onCompleted() {
                        // The overlay is hidden by alpha 0, not by visibility, so the view stays
                        // VISIBLE; srcShowing is reset here, re-enabling the button.
                        ivSourceImage.setAlpha(0f);
                        mTvLeftTime.setVisibility(View.INVISIBLE);
                        srcShowing = false;
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(Long aLong) {
                        mTvLeftTime.setText(String.format("%ds", aLong));
                    }
                });
        mCompositeSubscription.add(subscribe);
    }

    /**
     * Refreshes the show-source button from the stored count: with stock it shows the active icon
     * and the count, without stock it shows the locked icon and hides the count.
     */
    private void updateShowSrcStatus(boolean playAnimator) {
        int count = GamePropsCountHelper.getInstance().getPropStorage(8);
        if (count > 0) {
            ivShowCover.setImageResource(R.drawable.ic_show_puzzle_bg);
            // Without animation the count appears at once; with it, a Lottie "add" animation
            // starts after 500 ms and the count, captured before the delay, appears when the
            // animation ends.
            if (!playAnimator) {
                mTVCountDownTimes.setVisibility(View.VISIBLE);
                mTVCountDownTimes.setText(String.format("%d", count));
            }else{
                mLottieShow.postDelayed(() -> LottieAnimUtils.startLottieAnim(mLottieShow, "add_prop_perspective", false
                        , new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        mTVCountDownTimes.setVisibility(View.VISIBLE);
                        mTVCountDownTimes.setText(String.format("%d", count));
                        mLottieShow.cancelAnimation();
                    }
                }), 500);
            }
        } else {
            mTVCountDownTimes.setVisibility(View.GONE);
            ivShowCover.setImageResource(R.drawable.ic_prop_hints_lock);
        }
    }

    /**
     * Wraps the single prop kind in a list because the helper returns that list to onVideoClosed
     * to decide the reward.
     */
    private void showRewardAd(View v, int type) {
        if (mRewardVideoHelper != null) {
            List<Integer> types = new ArrayList<>();
            types.add(type);
            mRewardVideoHelper.startRewardAD(v, types);
        }
    }

    //自动添加拼块
    private void autoAddBlock() {
        // Asks the panel to place one piece. The placed slice leaves the tray, any pieces the
        // panel pushed off go back into it, and one hint prop is spent.
        if (puzzlePanel == null) {
            return;
        }
        // autoFit returns a map with "needFitIndex" (slice placed, negative when none) and
        // "needRemove" (pieces taken off the board); a null map or a negative index ends the call
        // with no prop spent.
        Map<String, Object> result = puzzlePanel.autoFit();
        if (result == null) {
            return;
        }
        int fitIndex = (int) result.get("needFitIndex");
        if (fitIndex < 0) {
            return;
        }
        // The placed slice is removed from the tray only if it is still there, e.g. with a tray of
        // [7, 2, 9] and fitIndex 2, adapter position 1 goes.
        int adapterIndex = -1;
        if (mBlockList != null && mBlockList.contains(fitIndex)) {
            adapterIndex = mBlockList.indexOf(fitIndex);
        }
        if (adapterIndex != -1) {
            mBlockAdapter.removed(adapterIndex);
        }
        // Displaced pieces are inserted at the first visible tray position so they appear in view;
        // each goes to that same position, so the last one in the list ends up leftmost.
        ArrayList<PuzzleView> removed = (ArrayList<PuzzleView>) result.get("needRemove");
        if (removed != null && !removed.isEmpty()) {
            RecyclerView.LayoutManager lm = mRecyclerH.getLayoutManager();
            // findFirstVisibleItemPosition returns -1 when nothing is laid out, which is mapped to
            // 0.
            int startPosition = lm instanceof LinearLayoutManager ? ((LinearLayoutManager) lm).findFirstVisibleItemPosition() : 0;
            if (startPosition == -1) {
                startPosition = 0;
            }
            for (PuzzleView pv : removed) {
                mBlockAdapter.inserted(startPosition, pv.getPuzzleSlice().index);
            }
        }
        // One hint is spent once the placement has gone through, and the counter is refreshed
        // without animation.
        GamePropsCountHelper.getInstance().useOneProp(9);
        updateTipsStatus(false);
    }

    /**
     * Same as updateShowSrcStatus, for the hint prop kind 9 and its Lottie animation.
     */
    private void updateTipsStatus(boolean playAnimator) {
        int count = GamePropsCountHelper.getInstance().getPropStorage(9);
        if (count > 0) {
            ivTipCover.setImageResource(R.drawable.ic_prop_hints);
            if (!playAnimator) {
                mTvTips.setVisibility(View.VISIBLE);
                mTvTips.setText(String.valueOf(count));
            }else{
                mLottieTips.postDelayed(() -> LottieAnimUtils.startLottieAnim(mLottieTips, "add_prop_hints",false,
                        new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        mTvTips.setVisibility(View.VISIBLE);
                        mTvTips.setText(String.valueOf(count));
                        mLottieTips.cancelAnimation();
                    }
                }), 500);
            }
        } else {
            mTvTips.setVisibility(View.GONE);
            ivTipCover.setImageResource(R.drawable.ic_prop_hints_lock);
        }
    }

    final void gotoFinishPage() {
        // The board is cleared first, as doBack clears a finished one, so neither the finish page
        // nor the saved model carries it into the next level.
        imageModel.progress = 0;
        imageModel.puzzleSlicesJson = null;
        imageModel.setPuzzleSlices(null);
        // The finish page is given a clone taken before complete() and the usedTime reset, and
        // finish() comes before the save, which still runs on this instance.
        PuzzleFinishActivity.startActivity(getApplicationContext(), imageModel.clone(), levelIndex);
        finish();
        imageModel.complete();
        imageModel.usedTime = 0;
        DbImageModel.updateOrSave(imageModel, null);
    }


    /**
     * Background music restarts on every resume, and the play timer resumes unless it is already
     * running.
     */
    @Override
    protected void onResume() {
        super.onResume();
        SoundManager.getSoundManager(this).playLongBgm(1);
        // The two branches together post intro state 2 when the finish intro has run or when both
        // prop pops were already shown, e.g. a first-time player with neither gets no prop guide.
        if(IntroManager.getInst().isPuzzleFinishIntroWorked()&&(!PrefUtil.getKeyBoolean("is_show_tip_pop", false) || !PrefUtil.getKeyBoolean("is_show_pre_pop", false))){
            RxBus.getIns().post(new OnIntroEvent(2));
        }else if(PrefUtil.getKeyBoolean("is_show_tip_pop", false) && PrefUtil.getKeyBoolean("is_show_pre_pop", false)){
            RxBus.getIns().post(new OnIntroEvent(2));
        }
        startTime();
    }

    /**
     * Stops the timer first so usedTime includes this session before progress is saved, and stops
     * the ad refresh loop.
     */
    @Override
    protected void onPause() {
        super.onPause();
        stopTime();
        if (mBannerSubscription != null) {
            mBannerSubscription.clear();
        }
        if (imageModel != null) {
            // Records how long the screen was in front, measured from onResumeTime to now.
            StatRec.record("path_puzzle", new Pair("time", (System.currentTimeMillis() - onResumeTime)),
                    new Pair("place_id", imageModel.realId),
                    new Pair("hard_level", imageModel.level));
        }
        if (puzzlePanel == null) {
            return;
        }
        // Progress buckets for stats: below 0.25 records nothing, 0.25 to under 0.5 records 25,
        // 0.5 to under 1 records 50, and 1 or more records 100, e.g. 0.6 records the 50 event.
        float progress = puzzlePanel.getProgress();
        if (progress >= 0.25 && progress < 0.5) {
            if (imageModel != null) {
                StatRec.record("path_puzzle", "puzzle_25_progress_id_" + PuzzleConfig.get().getGameId(),
                        new Pair("place_id", imageModel.realId),
                        new Pair("hard_level", imageModel.level));
            }
        } else if (progress >= 0.5 && progress < 1.0f) {
            if (imageModel != null) {
                StatRec.record("path_puzzle", "puzzle_50_progress_id_" + PuzzleConfig.get().getGameId(),
                        new Pair("place_id", imageModel.realId),
                        new Pair("hard_level", imageModel.level));
            }
        } else if (progress >= 1.0f) {
            if (imageModel != null) {
                StatRec.record("path_puzzle", "puzzle_100_progress_id_" + PuzzleConfig.get().getGameId(),
                        new Pair("place_id", imageModel.realId),
                        new Pair("hard_level", imageModel.level));
            }
        }
        // An unfinished board saves a snapshot of the placed pieces, but only once it has been
        // restored and its tray built: before that the panel is empty and PuzzleConfig may still
        // hold the previous puzzle. A finished one clears the saved progress, and the image
        // progress is updated only when exactly one level is complete.
        if (progress < 1.0f) {
            if (mBlockAdapter != null) {
                DbImageModel.updateOrSave(PuzzleConfig.get().getGameId(), progress, imageModel.usedTime, puzzlePanel.getSnapshot(), null);
            }
        } else {
            DbImageModel.updateOrSave(PuzzleConfig.get().getGameId(), 0.0f, 0L, null, null);
            // completeGameLevels is a comma list; image progress is updated only when it holds
            // exactly one entry, e.g. "2" updates while "1,2" does not.
            if (!StringUtils.isEmptyOrNullStr(imageModel.completeGameLevels) && imageModel.completeGameLevels.split(",").length == 1) {
                ModelManager.getInstance().updateImageProgress(PuzzleConfig.get().getGameId(), progress);
            }
        }
        SoundManager.getSoundManager(this).stopLongBgm(1);
    }

    /**
     * With no panel the default back handling runs. A player who never completed a puzzle sees the
     * guide dialog once; OK keeps them on this screen and close leaves through doBack.
     */
    @Override
    public void onBackPressed() {
        if (puzzlePanel == null) {
            super.onBackPressed();
            return;
        }
        // The guide flag is set from either button, so the dialog appears at most once; finishing
        // any puzzle sets PUZZLE_COMPLETE_ONE and skips it too.
        if (!PrefUtil.getKeyBoolean(PrefKeys.PUZZLE_COMPLETE_ONE, false) && !PrefUtil.getKeyBoolean(PrefKeys.PUZZLE_COMPLETE_GUIDE_DIALOG_SHOW, false)) {
            PuzzleCompleteGuideDialog dlg = PuzzleCompleteGuideDialog.newInstance();
            // The close button checks the activity is still alive before doBack, because the
            // dialog can outlive it.
            dlg.setOnPuzzleCompleteGuideDialogBtnClickListener(new PuzzleCompleteGuideDialog.OnPuzzleCompleteGuideDialogBtnClickListener() {
                @Override
                public void onBtnOkClick(PuzzleCompleteGuideDialog dialog, View v) {
                    PrefUtil.setKey(PrefKeys.PUZZLE_COMPLETE_GUIDE_DIALOG_SHOW, true);
                    dialog.dismissAllowingStateLoss();
                }

                @Override
                public void onBtnCloseClick(PuzzleCompleteGuideDialog dialog, View v) {
                    PrefUtil.setKey(PrefKeys.PUZZLE_COMPLETE_GUIDE_DIALOG_SHOW, true);
                    dialog.dismissAllowingStateLoss();
                    //PuzzleActivity是否还存在，如果不存在，不执行doBack()
                    if (!isFinishing() && !isDestroyed()) {
                        doBack();
                    }
                }
            });
            dlg.show(ContextUtil.getAppCompActivity(PuzzleActivity.this).getSupportFragmentManager(),
                    PuzzleCompleteGuideDialog.class.getSimpleName());
        } else {
            doBack();
        }
    }

    /**
     * Saves the board and leaves only from the save callback, so super.onBackPressed runs after
     * the write finishes.
     */
    private void doBack() {
        // Time saved is the model's accumulated usedTime; elapsed time since startTime is used
        // only when there is no model.
        long used = (imageModel != null) ? imageModel.usedTime : (System.currentTimeMillis() - startTime);
        float progress = puzzlePanel.getProgress();
        // An unfinished board keeps its snapshot and progress; a finished one resets the model,
        // unlocks the next image and saves before leaving.
        if (progress < 1.0f) {
            DbImageModel.updateOrSave(PuzzleConfig.get().getGameId(), progress, used, puzzlePanel.getSnapshot(),
                    aVoid -> PuzzleActivity.super.onBackPressed());
        } else if (imageModel != null) {
            imageModel.complete();
            imageModel.usedTime = 0;
            imageModel.progress = 0;
            imageModel.puzzleSlicesJson = null;
            imageModel.setPuzzleSlices(null);
            unlockNextImageFirstLevel(imageModel);
            DbImageModel.updateOrSave(imageModel, aVoid -> PuzzleActivity.super.onBackPressed());
        } else {
            DbImageModel.updateOrSave(PuzzleConfig.get().getGameId(), 0.0f, 0L, null,
                    aVoid -> PuzzleActivity.super.onBackPressed());
        }
    }

    /**
     * Releases the reward helper, the native presenter, the platform held under id 101, both
     * subscription groups and the gift box animation.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mRewardVideoHelper != null) {
            mRewardVideoHelper.onDestroy();
        }
        if (mStreamPresenter != null) {
            mStreamPresenter.onDestroy();
        }
        // The platform comes from a shared holder and is cast to GdtPlatform before onDestroy is
        // called on it.
        Platform platform = PlatformHolder.getPlatform(101);
        if (platform != null) {
            ((GdtPlatform) platform).onDestroy();
        }
        // After unsubscribe these groups refuse new subscriptions, so they are not reused after
        // this point.
        if (mCompositeSubscription != null) {
            mCompositeSubscription.unsubscribe();
        }
        if (mBannerSubscription != null) {
            mBannerSubscription.unsubscribe();
        }
        if (mIvGiftBox != null) {
            mIvGiftBox.cancelAnim();
        }
    }

    /**
     * Loads the saved model for the current game id via RxUtils.io; saved slices go back onto the
     * panel and are left out of the tray, otherwise the tray gets every slice.
     */
    private void restoreIfNeed(@Nullable Callback<ImageModel> callback) {
        if (puzzlePanel == null) {
            initRecyclerView(null);
            return;
        }
        // The callback receives the loaded model even when it has no saved slices or is null, so
        // callers must not assume a restore took place.
        RxUtils.io(ignored -> DbImageModel.findByIdSync(PuzzleConfig.get().getGameId()), model -> {
            if (puzzlePanel != null && model != null && model.getPuzzleSlices() != null && !model.getPuzzleSlices().isEmpty()) {
                puzzlePanel.restore(model.getPuzzleSlices());
                initRecyclerView(model.getPuzzleSlices());
            } else {
                initRecyclerView(null);
            }
            if (callback != null) {
                callback.call(model);
            }
        });
    }

    /**
     * Fills the shared PuzzleConfig from the model and the measured panel width, then installs the
     * drag listener that tracks progress and handles the win.
     */
    private void initPanel(ImageModel imageModel, int width) {
        if (imageModel == null) {
            return;
        }
        // An empty realId reads slices from the bundled assets folder; otherwise ResManager gives
        // a folder per realId and level.
        String folderPath = StringUtils.isEmptyOrNullStr(imageModel.realId) ?
                "file:///android_asset/slices/" :
                ResManager.getPath(imageModel.realId, imageModel.level);
        // Scale maps model pixels to screen pixels, e.g. a 1080 px panel over an allWidth of 720
        // gives 1.5; slice size and attach offsets are multiplied by it.
        float scale = (float) width / imageModel.allWidth();
        // PuzzleConfig is a shared singleton read later by restoreIfNeed, initRecyclerView, the
        // attach listener and onPause, so these values must be set before any of them runs.
        PuzzleConfig.get()
                .setGameId(imageModel.realId)
                .setAssetsFolderPath(folderPath)
                .setSlice(imageModel.pieces())
                .setSliceSize(imageModel.singleWidth())
                .setPanelSize(imageModel.allWidth())
                .setOverlap(imageModel.overlap())
                .setScale(scale);
        puzzlePanel.setOnItemDragListener(new PuzzlePanel.OnItemDragListener() {
            @Override
            public void onItemDragStart(int index, PuzzleView item) {

            }

            // Runs after every drop on the board: progress is shown first, the gift box is handled
            // next, and the win check comes last.
            @Override
            public void onItemDragEnd(int index, PuzzleView item) {
                float progress = puzzlePanel.getProgress();
                puzzleProgressView.setProgress((int) (progress * 100));
                // Only an exact 1.0 counts as finished, so a panel reporting 0.999 does not
                // trigger the win.
                boolean finished = progress == 1.0f;
                // The gift box drops once per image level at half progress, e.g. 8 of 16 pieces;
                // the flag and preference are written together so a later visit does not drop it
                // again.
                if (progress >= 0.5 && !mHadGifBoxDrop) {
                    mIvGiftBox.showGiftBoxDropAnim();
                    mHadGifBoxDrop = true;
                    PrefUtil.setKey("puzzle_complete_half_prefix" + imageModel.realId + imageModel.level, true);
                }
                // The gift check comes before this guard, so the win path runs once while the gift
                // box can still drop on an already finished board.
                if (mIsHadWin) {
                    return;
                }
                if (finished) {
                    mIsHadWin = true;
                    if (imageModel != null && !imageModel.userDefined) {
                        // Magic piece counting applies only to built-in images, matching the hint
                        // text shown in onCreate.
                        MagicPieceHelper.getInst().produceCount(imageModel);
                    }
                    // This flag stops the first-completion guide dialog from appearing on back.
                    PrefUtil.setKey(PrefKeys.PUZZLE_COMPLETE_ONE, true);
                    stopTime();
                    imageModel.complete();
                    DbImageModel.updateOrSave(imageModel, null);
                    StatRec.record("path_puzzle", "puzzle_finish_id_" + PuzzleConfig.get().getGameId(),
                            new Pair("place_id", imageModel.realId),
                            new Pair("hard_level", imageModel.level));
                    // The next image is unlocked right away, not when the player leaves the finish
                    // page.
                    unlockNextImageFirstLevel(imageModel);
                    //显示全部图片，带入动画
                    ivSourceImage.setAlpha(1f);
                    // The full image is brought in front at full opacity and scaled in; the
                    // animation's end decides between the red packet and the finish page.
                    ivSourceImage.bringToFront();
                    ScaleAnimation anim = (ScaleAnimation) AnimationUtils.loadAnimation(PuzzleActivity.this, R.anim.puzzle_finish_scale);
                    anim.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        // The red packet is offered only when benefits are enabled, the level has
                        // a benefit piece and its benefit state is none; otherwise the finish page
                        // opens.
                        @Override
                        public void onAnimationEnd(Animation animation) {
                            if (PixelPaintExpEntry.canShowBenefit() && imageModel.existBenefitPiece() && imageModel.isBenefitNone()) {
                                StatRec.record("path_benefit", "level_redpacket_dialog_show",
                                        new Pair("place_id", imageModel.realId));
                                showRedPacket();
                            } else {
                                gotoFinishPage();
                            }
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }

                    });
                    ivSourceImage.startAnimation(anim);
                }
            }

            @Override
            public void onItemDragging(int index, PuzzleView item, float puzzleX, float puzzleY) {

            }

            // Returning true tells the panel that the tray took the piece back, so it is not left
            // on the board.
            @Override
            public boolean onItemDragConsume(int index, PuzzleView item, float rawX, float rawY) {
                return tryConsumeDragView(index, item, rawX, rawY);
            }
        });
    }

    //取消关卡锁定状态
    private void unlockNextImageFirstLevel(ImageModel imageModel) {
        // Looked up synchronously by afterImageId; the next image is unlocked only when it is
        // still locked (unlockType 1) and the current image has at least one completed level.
        ImageModel model = DbImageModel.findByIdSync(imageModel.afterImageId);
        //原来是锁定状态才能改变，否则已经完成的图但是被锁定了，不能改解锁状态
        if (model != null && model.unlockType == 1 &&
                !TextUtils.isEmpty(imageModel.completeGameLevels)) {
            //设置显示解锁动画标志
            PrefUtil.setKey(PrefKeys.IMAGE_SHOULD_SHOW_UNLOCK_ANIM_PRIFIX + model.realId, true);
            ModelManager.getInstance().unlockImage(model.realId);
            model.unlockType = 0;
            DbImageModel.updateOrSave(model, null);
        }
    }

    /**
     * With ads off the finish page opens at once. Otherwise the red packet dialog decides whether
     * the player goes to the finish page or to the benefit center.
     */
    private void showRedPacket() {
        if (PixelPaintExpEntry.shouldShowAd()){
            LotteryRedPacketPuzzleDialog dialog = LotteryRedPacketPuzzleDialog.newInstance(imageModel);
            dialog.show(getSupportFragmentManager(), "");
            if (imageModel != null) {
                StatRec.record("path_puzzle", "puzzle_red_packet_show",
                        new Pair("place_id", imageModel.realId),
                        new Pair("hard_level", imageModel.level));
            }
            dialog.setRedPacketAdClose(new LotteryRedPacketPuzzleDialog.RedPacketAdClose() {
                @Override
                public void redPacketAdCloseListener() {
                    if (imageModel != null) {
                        StatRec.record("path_puzzle", "puzzle_red_packet_close",
                                new Pair("place_id", imageModel.realId),
                                new Pair("hard_level", imageModel.level));
                    }
                    // With a benefit piece, the benefit is marked available via RxUtils.io and the
                    // finish page opens only after that call returns.
                    if (PixelPaintExpEntry.canShowBenefit() && imageModel.existBenefitPiece()) { // 存在福利碎片
                        RxUtils.io(args -> DbImageModel.benefitAvailable(imageModel), ignored -> gotoFinishPage());
                    } else {
                        gotoFinishPage();
                    }
                }

                @Override
                public void showSuccessDialog(BenefitLotteryResult result) {
                    LotteryRedPacketSuccessDialog successDialog = LotteryRedPacketSuccessDialog.newInstance(imageModel, result);
                    successDialog.setOnDismissListener(i -> {
                        if (imageModel != null) {
                            StatRec.record("path_puzzle", "puzzle_red_packet_success_receive",
                                    new Pair("place_id", imageModel.realId),
                                    new Pair("hard_level", imageModel.level));
                        }
                        // Dismiss code 0 opens the finish page and 1 opens the benefit center and
                        // closes this screen without gotoFinishPage; any other code does nothing.
                        if (i == 0) {
                            gotoFinishPage();

                        } else if (i == 1){
                            BenefitCenterActivity.start(PuzzleActivity.this);
                            finish();
                        }
                    });
                    if (imageModel != null) {
                        StatRec.record("path_puzzle", "puzzle_red_packet_success_show",
                                new Pair("place_id", imageModel.realId),
                                new Pair("hard_level", imageModel.level));
                    }
                    successDialog.show(getSupportFragmentManager(), "success");
                }
            });
        }else{
            gotoFinishPage();
        }
    }

    /**
     * observableTime is the running one-second tick, startTime the wall-clock start of the current
     * run, and displayTime the milliseconds shown on the clock.
     */
    Subscription observableTime;
    long startTime, displayTime;

    /**
     * Synchronized and a no-op while a tick is running, so repeated resumes do not stack timers; a
     * missing model also makes it a no-op.
     */
    private synchronized void startTime() {
        if (imageModel == null) {
            return;
        }
        if (observableTime != null && !observableTime.isUnsubscribed()) {
            return;
        }
        // displayTime starts from the saved usedTime and gains 1000 per tick, the first after one
        // second, e.g. 65000 ms saved shows 01:08 after three ticks.
        startTime = System.currentTimeMillis();
        displayTime = imageModel.usedTime;
        observableTime = Observable.interval(1, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Long>() {

                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onNext(Long aLong) {
                        displayTime += 1000;
                        ((TextView) getView(R.id.tvTime)).setText(DateUtil.formatDate(displayTime, "mm:ss"));
                    }
                });
    }

    /**
     * Adds the real elapsed wall-clock time to usedTime only while a tick is running, so a second
     * call cannot count the same span twice, e.g. 42.3 s of play adds 42300.
     */
    public void stopTime() {
        if (observableTime != null && !observableTime.isUnsubscribed()) {
            observableTime.unsubscribe();
            // usedTime is built from wall-clock differences, not from the tick count, so a late or
            // skipped tick does not change the saved time.
            imageModel.usedTime += (System.currentTimeMillis() - startTime);
        }
    }

    /**
     * Builds the tray from every slice index not on the board and connects it to the drag
     * container, which asks the panel to attach a piece where it is dropped.
     */
    private void initRecyclerView(List<PuzzleSlice> slices) {
        // slicesNum is pieces per side, so the board holds its square, e.g. 4 gives indices 0 to
        // 15.
        int slicesNum = PuzzleConfig.get().getSlice(); // 拼图块切片数量
        LinearLayoutManager layoutManagerH = new LinearLayoutManager(this);
        layoutManagerH.setOrientation(LinearLayoutManager.HORIZONTAL);
        mRecyclerH.setLayoutManager(layoutManagerH);
        mRecyclerH.setHasFixedSize(true);
        mRecyclerH.setNestedScrollingEnabled(false);
        mBlockList = new ArrayList<>();
        // 只把还没放到拼图面板上的块放进列表
        for (int i = 0; i < Math.pow(slicesNum, 2); i++) {
            // Each index is checked against the saved slices; with 16 indices and saved slices 0,
            // 5 and 9, the tray gets the other 13.
            boolean existInPuzzleView = false;
            if (slices != null && slices.size() > 0) {
                for (PuzzleSlice slice : slices) {
                    if (slice.index == i) {
                        existInPuzzleView = true;
                        break;
                    }
                }
            }
            if (!existInPuzzleView) {
                mBlockList.add(i);
            }
        }
        // The tray is shuffled only once the intro has run, so during the intro index 0 is first,
        // which intro state 1 removes.
        if (IntroManager.getInst().isPuzzleIntroWorked()) {
            Collections.shuffle(mBlockList);
        }
        mBlockAdapter = new PuzzleBlockAdapter(this, mBlockList);
        mRecyclerH.setAdapter(mBlockAdapter);
        mRootView.setBlockAdapter(mBlockAdapter);
        // Converts a drop point to a panel position so the piece is centred under the finger.
        mRootView.setOnAttachItemListener((index, rawX, rawY) -> {
            // Piece size on screen is sliceSize times scale, e.g. 200 by 1.5 is 300 with a half of
            // 150, so a drop at rawX 500 over a panel at x 40 attaches at 310.
            int size = (int) (PuzzleConfig.get().getSliceSize() * PuzzleConfig.get().getScale());
            float parentOffsetX = rawX - puzzlePanel.getX();
            float parentOffsetY = rawY - puzzlePanel.getY();
            float attachX = parentOffsetX - (size >> 1);
            float attachY = parentOffsetY - (size >> 1);
            puzzlePanel.attachItem(index, attachX, attachY);
        });
    }

    /**
     * A piece dropped inside the tray's visible screen area goes back to the tray at the position
     * under the finger.
     */
    private boolean tryConsumeDragView(int index, PuzzleView item, float rawX, float rawY) {
        Rect globalRect = new Rect();
        mRecyclerH.getGlobalVisibleRect(globalRect);
        // The check uses the tray's global visible rectangle because the drop coordinates are raw
        // screen coordinates.
        boolean needConsumeDragView = globalRect.contains((int) rawX, (int) rawY);
        if (needConsumeDragView) {
            // Screen coordinates are shifted to tray coordinates before looking up the child under
            // the finger.
            View childView = mRecyclerH.findChildViewUnder(rawX - globalRect.left, rawY - globalRect.top);
            int consumePosition = childView != null ? mRecyclerH.getChildAdapterPosition(childView) : -1;
            int count = mBlockAdapter.getItemCount();
            // No child under the finger or a position past the end means append, e.g. 5 items give
            // position 5.
            if (consumePosition > count - 1 || consumePosition == -1) {
                consumePosition = count;
            }
            final int finalConsumePosition = consumePosition;
            // Posted so the view is removed from the panel after the current drag event has been
            // handled; a null pointer during removal is only printed.
            puzzlePanel.post(() -> {
                try {
                    puzzlePanel.removeView(item);
                    mBlockAdapter.inserted(finalConsumePosition, index);
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            });
        }
        return needConsumeDragView;
    }

    /**
     * Called when the intro state 2 timer runs out. The first time it shows the hint pop, the
     * second time the show-source pop, and each pop posts state 2 again to continue the chain.
     */
    @Override
    public void timerFinish() {
        super.timerFinish();
        // The hint pop shows for 3 s, then its flag is set and state 2 is posted; the return skips
        // the shake, so the next timer reaches the show-source pop.
        if (!PrefUtil.getKeyBoolean("is_show_tip_pop", false)&&PixelPaintExpEntry.shouldShowAd()) {
            runOnUiThread(() -> {
                mIvTipPop.setVisibility(View.VISIBLE);
                mIvTipPop.postDelayed(() -> {
                    PrefUtil.setKey("is_show_tip_pop", true);
                    mIvTipPop.setVisibility(View.GONE);
                    RxBus.getIns().post(new OnIntroEvent(2));
                }, 3000);
            });
            return;
        } else if (!PrefUtil.getKeyBoolean("is_show_pre_pop", false)&&PixelPaintExpEntry.shouldShowAd()) {
            runOnUiThread(() -> {
                mIvShowPop.setVisibility(View.VISIBLE);
                mIvShowPop.postDelayed(() -> {
                    PrefUtil.setKey("is_show_pre_pop", true);
                    mIvShowPop.setVisibility(View.GONE);
                    RxBus.getIns().post(new OnIntroEvent(2));
                }, 3000);
            });

        }
        // Reached after the show-source pop has been started, once both pops have been shown, or
        // whenever ads are off, so in those cases the hint icon shakes straight away.
        AnimManager.getInstance().startShakeAnimator(ivTipSource);
    }

}
