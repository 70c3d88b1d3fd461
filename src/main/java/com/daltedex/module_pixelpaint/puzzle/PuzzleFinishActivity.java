/*
 * Shows the result screen after a puzzle is finished: the finished picture, the time used, a
 * "beat" percentage, buttons to go on, replay at a harder level or go back, and a native ad.
 * onCreate reads the ImageModel and upgrade index from the intent. init then lays out the views
 * and works out the next image by walking each image's afterImageId chain and each city's
 * afterCityName chain, setting isLastImage along the way. Clicks go through gotoPuzzle and
 * startPuzzle, which open PuzzleActivity for the next image and finish this screen. Other clicks
 * unlock the next city through ModelManager and announce it with an EventBus "home_update_city"
 * event. Three video ad helpers and a CommercialAdPresenter are built after init, because they
 * depend on mContext and on the ad views it assigns, and all are released in onDestroy.
 */
package com.daltedex.module_pixelpaint.puzzle;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.daltedex.ads.platform.AD;
import com.daltedex.ads.platform.impl.gdt.GdtUnifiedListener;
import com.daltedex.base.tplog.TLog;
import com.daltedex.dialer.base.baseutil.BaseUtil;
import com.daltedex.dialer.base.baseutil.thread.UiThreadExecutor;
import com.daltedex.dialer.base.pref.PrefUtil;
import com.daltedex.smartdialer.usage.StatRecorder;
import com.daltedex.dialer.commercial.adbase.util.GlideRoundTransform;
import com.daltedex.dialer.commercial.strategy.interfaces.IAdView;
import com.daltedex.dialer.commercial.strategy.presenters.CommercialAdPresenter;
import com.daltedex.module_pixelpaint.PixelPaintExpEntry;
import com.daltedex.module_pixelpaint.R;
import com.daltedex.module_pixelpaint.commercial.FullScreenVideoAdHelper;
import com.daltedex.module_pixelpaint.commercial.RewardVideoAdHelper;
import com.daltedex.module_pixelpaint.commercial.listener.IVideoRewardCallback;
import com.daltedex.module_pixelpaint.common.Constants;
import com.daltedex.module_pixelpaint.common.MessageEvent;
import com.daltedex.module_pixelpaint.data.DbImageModel;
import com.daltedex.module_pixelpaint.datacenter.ModelManager;
import com.daltedex.module_pixelpaint.datacenter.model.CityModel;
import com.daltedex.module_pixelpaint.datacenter.model.ImageModel;
import com.daltedex.module_pixelpaint.fragment.TicketFragment;
import com.daltedex.module_pixelpaint.framework.activity.BasicActivity;
import com.daltedex.module_pixelpaint.framework.imageloader.ImageLoader;
import com.daltedex.module_pixelpaint.framework.imageloader.Priority;
import com.daltedex.module_pixelpaint.framework.imageloader.SourceWrapper;
import com.daltedex.module_pixelpaint.framework.stat.StatRec;
import com.daltedex.module_pixelpaint.framework.thread.RxUtils;
import com.daltedex.module_pixelpaint.gamecenter.GameLogic;
import com.daltedex.module_pixelpaint.manager.ResManager;
import com.daltedex.module_pixelpaint.puzzle.bean.GameLevel;
import com.daltedex.module_pixelpaint.util.DateUtil;
import com.daltedex.module_pixelpaint.util.DensityUtil;
import com.daltedex.module_pixelpaint.util.DimentionUtil;
import com.daltedex.module_pixelpaint.util.LottieAnimUtils;
import com.daltedex.module_pixelpaint.util.MathExtend;
import com.daltedex.module_pixelpaint.util.NetworkUtil;
import com.daltedex.module_pixelpaint.util.NotchUtils;
import com.daltedex.module_pixelpaint.util.ResUtils;
import com.daltedex.module_pixelpaint.util.StringUtils;
import com.daltedex.module_pixelpaint.util.Util;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Handles its own clicks for the next, upgrade and back views, which init registers.
 */
public class PuzzleFinishActivity extends BasicActivity implements View.OnClickListener {

    /**
     * Outer slot for the stream ad; it is hidden when ads are off or a fetch returns nothing.
     */
    FrameLayout mAdContainer;
    ImageView mIvAd;
    FrameLayout mAdView;
    CommercialAdPresenter mStreamPresenter;
    Context mContext;

    /**
     * The image the next button leads to, computed once in init by nextImageModel(); it is null
     * when no following image was found.
     */
    private ImageModel nextImageModel;
    private LottieAnimationView mLavTitle;
    ImageModel imageModel;
    /**
     * Set as a side effect of nextImageModel() when the route through images and cities runs out,
     * or when the found image has no next level; init reads it only after that call.
     */
    private boolean isLastImage = false;
    private ImageView ivPhoto, ivNext, ivUpgrade, ivFlag;
    private View mBack;
    /**
     * The city the player is trying to unlock; onClick stores it just before the ticket reward
     * video starts, so the video's close callback knows which city to pass to unlockNextCity.
     */
    private String mNextCityName;
    /**
     * True only after the background query in init finds every image of the current city complete;
     * onClick then unlocks the next city directly, and onBackPressed unlocks it on exit. It stays
     * false while the query is pending.
     */
    private boolean mIsAllImageComplete = false;
    private RewardVideoAdHelper mAdHelper;
    private RewardVideoAdHelper mBuyTicketAdHelper;
    private FullScreenVideoAdHelper m3TimesFullScreenVideoAdHelper;
    /**
     * Counts refetches after an empty ad response; renderAd retries while it is below 3.
     */
    int mAdFetchTimes;


    /**
     * Bundle keys shared by startActivity and onCreate; both must use the same key for the extras
     * to be found.
     */
    private static String FINISH_INTENT_KEY = "finish_intent_key";
    private static String UPGRADE_LEVEL = "UPGRADE_LEVEL";

    /**
     * Packs the finished image and upgrade level into the intent. FLAG_ACTIVITY_NEW_TASK is added
     * only when the context is neither an Activity nor a Service, as Android requires that flag
     * when starting an activity from a context such as the application context.
     */
    public static void startActivity(Context context, ImageModel imageModel, int upgradeLevel) {
        Intent intent = new Intent(context, PuzzleFinishActivity.class);

        if (!(context instanceof Activity) && !(context instanceof Service)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        Bundle bundle = new Bundle();
        bundle.putParcelable(FINISH_INTENT_KEY, imageModel);
        bundle.putInt(UPGRADE_LEVEL, upgradeLevel);
        intent.putExtras(bundle);

        context.startActivity(intent);
    }

    /**
     * levelIndex>0 表示升级关卡
     */
    int levelIndex = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        NotchUtils.fitsNotchScreen(this);
        com.jaeger.library.StatusBarUtil.setTransparent(this);
        setContentView(R.layout.dialog_layout_puzzle_finish);
		
        Intent intent = getIntent();
        if (intent != null && intent.getExtras() != null) {
            Bundle bundle = intent.getExtras();
            imageModel = bundle.getParcelable(FINISH_INTENT_KEY);
            // getInt returns 0 when the key is absent, so a plain launch counts as a normal,
            // non-upgrade finish.
            levelIndex = intent.getExtras().getInt(UPGRADE_LEVEL);
        }

        // Without a model nothing can be shown, and init dereferences it unchecked in several
        // places, so the screen closes before any setup.
        if (imageModel == null) {
            finish();
            return;
        }

        // Only built-in puzzles report their level to GameLogic; user-uploaded images are skipped.
        if (!imageModel.userDefined) {
            GameLogic.playedWithLevel(imageModel.level);
        }

        // Order matters: init assigns mContext, which initAd uses to build two of its helpers, and
        // mAdContainer, which initSteamAd may hide.
        init();
        initAd();
        initSteamAd();

        // 统计
        if (imageModel.userDefined) {
            StatRecorder.recordEvent("path_upload", "upload_puzzle_finish_show");
        } else {
            StatRec.record("path_puzzle", "puzzle_finish_show", new Pair("place_id", imageModel.realId),
                    new Pair("hard_level", imageModel.level));
        }
    }

    private void init() {

        mContext= this;
        ivPhoto = findViewById(R.id.iv_photo);
        ivNext = findViewById(R.id.iv_next);
        ivUpgrade = findViewById(R.id.iv_upgrade);
        ivFlag = findViewById(R.id.iv_flag);
        mBack = findViewById(R.id.back);

        ivNext.setOnClickListener(this);
        ivUpgrade.setOnClickListener(this);
        mBack.setOnClickListener(this);

        // On screens taller than 640dp, part of the extra height becomes top margin. For a 2000px
        // screen where 640dp is 1920px, top1 gets (2000-1920)/3 = 26px by integer division, plus
        // the notch height.
        int height = DimentionUtil.getScreenHeight(this);
        if (height > DensityUtil.dp2px(640f)) {
            ((ConstraintLayout.LayoutParams) getView(R.id.top).getLayoutParams()).topMargin = NotchUtils.getNotchHeight(this);
            ((ConstraintLayout.LayoutParams) getView(R.id.top1).getLayoutParams()).topMargin = (height - DensityUtil.dp2px(640f))/3 + NotchUtils.getNotchHeight(this);
        }

        // A levelIndex of 1 picks the first finish badge; any larger value picks the second.
        if (levelIndex > 0) {
            ivFlag.setVisibility(View.VISIBLE);

            ivFlag.setImageResource(levelIndex == 1
                    ? R.drawable.ic_puzzle_game_finish_1
                    : R.drawable.ic_puzzle_game_finish_2);
            if (levelIndex ==1) {
                if (imageModel != null) {
                    StatRec.record("path_puzzle", "puzzle_finish_show_upgrade_1", new Pair("place_id", imageModel.realId)
                            , new Pair("hard_level", imageModel.level)
                    );
                }
            } else {
                if (imageModel != null) {
                    StatRec.record("path_puzzle", "puzzle_finish_show_upgrade_2", new Pair("place_id", imageModel.realId)
                            , new Pair("hard_level", imageModel.level)
                    );
                }
            }
        }
        // User uploads load from the local preview file for imageId; built-in images load from
        // imageOrigin, with a null origin replaced by an empty string before Uri.parse.
        if (imageModel != null && Util.activityIsAlive(this)) {
            if (imageModel.userDefined) {
                ImageLoader.get()
                        .uri(Uri.parse(SourceWrapper.file(ResManager.getPreview(imageModel.imageId))))
                        .transform(new GlideRoundTransform(this, 8))
                        .show(ivPhoto);
            } else {
                ImageLoader.get()
                        .uri(Uri.parse(imageModel.imageOrigin == null ? "" : imageModel.imageOrigin))
                        .transform(new GlideRoundTransform(this, 8))
                        .show(ivPhoto);
            }
        }

        // When ads are switched off, the model is treated as already at its top level, which hides
        // the upgrade button in every branch below.
        boolean isMaxLevel = !PixelPaintExpEntry.shouldShowAd() ? true : imageModel.isUnlockMaxLevel();
        // Must run before isLastImage is read, because this call sets that flag while searching.
        nextImageModel = nextImageModel(imageModel);

        // Three layouts. On the last image, the next button becomes a home icon and upgrade shows
        // unless at the top level. At the top level otherwise, only a plain next icon shows. In
        // all other cases, upgrade appears next to a next icon that may change to a city icon when
        // the next image lies in another city.
        if (isLastImage) {
            ivNext.setImageResource(R.drawable.ic_puzzle_back_home);
            if (isMaxLevel) {
                ivUpgrade.setVisibility(View.GONE);
            } else {
                if (imageModel != null) {
                    StatRec.record("path_puzzle", "puzzle_finish_show_upgrade", new Pair("place_id", imageModel.realId)
                            , new Pair("hard_level", imageModel.level)
                    );
                }
                ivUpgrade.setVisibility(View.VISIBLE);
            }
        } else if (isMaxLevel) {
            ivUpgrade.setVisibility(View.GONE);
            ivNext.setImageResource(R.drawable.ic_puzzle_next);
        } else {
            if (imageModel != null) {
                StatRec.record("path_puzzle", "puzzle_finish_show_upgrade", new Pair("place_id", imageModel.realId)
                        , new Pair("hard_level", imageModel.level)
                );
            }
            ivUpgrade.setVisibility(View.VISIBLE);
            ivNext.setImageResource(R.drawable.ic_puzzle_game_next);

            if (nextImageModel != null) {
                String nextImageCityName = nextImageModel.parentCityName;
                String currentImageCityName = imageModel.parentCityName;
                if (!TextUtils.equals(nextImageCityName, currentImageCityName)) {
                    CityModel cityModel = ModelManager.getInstance().getCityByName(nextImageCityName);
                    // A non-zero cityLockType means the next city is locked. The ad icon is set
                    // first, and the query result below swaps it for the plain city icon only when
                    // every image of the current city is complete.
                    if (cityModel != null && cityModel.cityLockType != 0) {
                        ivNext.setImageResource(R.drawable.ic_next_city_ad);
                        // RxUtils.io gets a loader and a result handler. The handler returns early
                        // if the activity is no longer alive or the list is empty, leaving the ad
                        // icon in place and mIsAllImageComplete false.
                        RxUtils.io(ignored -> {
                            return DbImageModel.findAllByCityNameSync(currentImageCityName);
                        }, list -> {
                            if (!Util.activityIsAlive(PuzzleFinishActivity.this) || list == null || list.size() <= 0) {
                                return;
                            }
                            // Starts as true and is cleared by the first image whose
                            // isAnyComplete() is false; a null entry is skipped rather than
                            // counted as incomplete.
                            mIsAllImageComplete = true;
                            for (int i = 0; i < list.size(); i++) {
                                ImageModel imageModel = list.get(i);
                                if (imageModel != null && !imageModel.isAnyComplete()) {
                                    mIsAllImageComplete = false;
                                    break;
                                }
                            }
                            if (mIsAllImageComplete) {
                                ivNext.setImageResource(R.drawable.ic_next_city);
                            }
                        });
                    } else {
                        ivNext.setImageResource(R.drawable.ic_next_city);
                    }
                }
            }
        }

        // For user uploads the next button is hidden, whatever icon was chosen above.
        if (imageModel.userDefined) {
            ivNext.setVisibility(View.GONE);
        }

        //ad
        mAdContainer = findViewById(R.id.ad_view_container);
        mIvAd = findViewById(R.id.ad_image);
        mAdView = findViewById(R.id.ad_view);

        //title
        mLavTitle = findViewById(R.id.lav_title);
        LottieAnimUtils.startLottieAnim(mLavTitle, "puzzle_finish_title", false);

        StatRecorder.recordEvent("path_homepage", "puzzle_finish_dialog_show");

        //元素内容
        ((TextView)getView(R.id.tvTime)).setText(ResUtils.getString("%ss", DateUtil.formatDate(imageModel.usedTime, "mm:ss")));

        ((TextView)getView(R.id.tvTime2)).setText(ResUtils.getString("%sms", DateUtil.formatDate(imageModel.usedTime, "SSS")));

        // usedTime is shown twice: as minutes and seconds through the mm:ss pattern, and as its
        // millisecond part through SSS. The beat percentage divides the GameLogic.getRandomPercent
        // result by 10, so a returned 875 reads as 87.5%.
        double percent = MathExtend.divide(GameLogic.getRandomPercent(imageModel.usedTime, imageModel.level), 10f, 1);
        ((TextView)getView(R.id.tvLine1)).setText(ResUtils.getString(R.string.puzzle_used_time_beat, percent + "%"));

        if (imageModel != null) {
            StatRec.record("path_puzzle","puzzle_complete_percent", new Pair("percent",percent), new Pair("place_id", imageModel.realId)
                    , new Pair("hard_level", imageModel.level));
        }
    }

    /**
     * Builds the three video ad helpers; their callbacks decide what happens after each video
     * closes or fails.
     */
    private void initAd() {
        mAdHelper = new RewardVideoAdHelper(this, Constants.TU_UNLOCK_LEVEL);
        mAdHelper.setCallback(new IVideoRewardCallback() {
            @Override
            public void onVideoClosed(View view, List selectLevels) {
                // No selected level means there is no reward to apply, so nothing happens.
                if(selectLevels == null || selectLevels.size() <= 0) {
                    return;
                }

                // The first selected level becomes the model's level. The unlock in ModelManager,
                // the reset of usedTime and the new PuzzleActivity all wait for the database save
                // callback, so the replay starts from the saved state. This screen finishes from
                // PuzzleActivity's callback.
                imageModel.level = (Integer) selectLevels.get(0);
                imageModel.unlock();
                DbImageModel.updateOrSave(imageModel, result -> {
                    ModelManager.getInstance().unlockImage(imageModel.realId);
                    imageModel.usedTime = 0;
                    PuzzleActivity.startActivity(mContext, imageModel, levelIndex+1, finished -> finish());
                });
            }

            @Override
            public void onVideoFailed(View view, List selectLevels) {
            }
        });

        m3TimesFullScreenVideoAdHelper = new FullScreenVideoAdHelper(mContext, Constants.TU_FULL_3_TIMES);
        m3TimesFullScreenVideoAdHelper.setCallback(new IVideoRewardCallback() {
            // Closing and failing both start the next puzzle, so a video that cannot play never
            // blocks the player.
            @Override
            public void onVideoClosed(View view, List selectLevels) {
                startPuzzle(nextImageModel);
            }

            @Override
            public void onVideoFailed(View view, List selectLevels) {
                startPuzzle(nextImageModel);
            }
        });

        mBuyTicketAdHelper = new RewardVideoAdHelper(mContext, Constants.TU_BUY_TICKET);
        mBuyTicketAdHelper.setCallback(new IVideoRewardCallback() {
            @Override
            public void onVideoClosed(View view, List selectLevels) {
                // mNextCityName was stored in onClick before the video started; an empty name
                // makes unlockNextCity do nothing.
                unlockNextCity(mNextCityName);
            }

            @Override
            public void onVideoFailed(View view, List selectLevels) {
            }
        });
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed closes the screen first; the city unlock below still runs
        // afterwards.
        super.onBackPressed();
        if (nextImageModel == null) {
            return;
        }
        String nextImageCityName = nextImageModel.parentCityName;

        // When the check in init found the current city fully complete, leaving by back still
        // unlocks the next city and tells the home screen to refresh it.
        if (mIsAllImageComplete && !TextUtils.isEmpty(nextImageCityName)) {
            ModelManager.getInstance().unlockCity(nextImageCityName);
            EventBus.getDefault().post(new MessageEvent("home_update_city", nextImageCityName));
        }
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_next) {
            if (imageModel != null) {
                StatRec.record("path_puzzle", "puzzle_finish_next", new Pair("place_id", imageModel.realId)
                        , new Pair("hard_level", imageModel.level)
                );
            }

            // On the last image, or with no next image, the button only closes the screen.
            if (isLastImage) {
                finish();
                return;
            }

            if (nextImageModel == null) {
                finish();
                return;
            }
            String nextImageCityName = nextImageModel.parentCityName;
            String currentImageCityName = imageModel.parentCityName;

            // Staying in the same city needs no unlock check.
            if (TextUtils.equals(nextImageCityName, currentImageCityName)) {
                gotoPuzzle(v, nextImageModel);
                return;
            }
            //在处理城市

            if (imageModel != null) {
                StatRec.record("path_puzzle", "puzzle_next_city_click", new Pair("place_id", imageModel.realId)
                        , new Pair("hard_level", imageModel.level)
                );
            }

            CityModel nextCityModel = ModelManager.getInstance().getCityByName(nextImageCityName);

            // For a locked next city with ads on, a fully completed current city unlocks it at
            // once and opens its first unfinished image; otherwise a reward video must be watched
            // first. With ads off, the city is unlocked and this screen closes without opening a
            // puzzle.
            if (nextCityModel != null && nextCityModel.cityLockType != 0) { //未解锁
                mNextCityName = nextImageCityName;
                if(PixelPaintExpEntry.shouldShowAd()){
                    if (mIsAllImageComplete) { //直接解锁
                        ModelManager.getInstance().unlockCity(mNextCityName);
                        EventBus.getDefault().post(new MessageEvent("home_update_city", mNextCityName));
                        startPuzzle(nextImageModel);
                    } else {  //观看广告
                        mBuyTicketAdHelper.startRewardAD(ivNext, null);
                    }
                } else {
                    unlockNextCity(mNextCityName);
                }
            } else {
                gotoPuzzle(v, nextImageModel);
            }
        } else if (v.getId() == R.id.back) {
            if (imageModel != null) {
                StatRec.record("path_puzzle", "puzzle_finish_back", new Pair("place_id", imageModel.realId)
                        , new Pair("hard_level", imageModel.level)
                );
            }
            // The back view reuses onBackPressed, so the city unlock rule there applies to both
            // the view and the system back key.
            onBackPressed();
        } else if (v.getId() == R.id.iv_upgrade) {
            if (imageModel != null) {
                StatRec.record("path_puzzle", "puzzle_finish_click_upgrade", new Pair("place_id", imageModel.realId)
                        , new Pair("hard_level", imageModel.level)
                );
            }


            // getLevelForLockStatus picks the level to replay at. The remaining steps match the
            // reward-video path in initAd: save first, then start PuzzleActivity with levelIndex
            // raised by one.
            imageModel.level = imageModel.getLevelForLockStatus();
            imageModel.unlock();
            DbImageModel.updateOrSave(imageModel, result -> {
                ModelManager.getInstance().unlockImage(imageModel.realId);
                imageModel.usedTime = 0;
                PuzzleActivity.startActivity(mContext, imageModel, levelIndex+1, finished -> finish());
            });
        }
    }

    /**
     * Unlocks the city, broadcasts the update and closes this screen; it does not open a puzzle.
     * An empty name is ignored.
     */
    private void unlockNextCity(String nextImageCityName) {
        if (StringUtils.isEmpty(nextImageCityName)) {
            return;
        }
        ModelManager.getInstance().unlockCity(nextImageCityName);
        EventBus.getDefault().post(new MessageEvent("home_update_city", nextImageCityName));
        this.finish();
    }

    /**
     * Shows the ticket dialog for a city and closes this screen when the dialog reports that it
     * closed.
     */
    private void showTicketDialog(String nextImageCityName) {

        TicketFragment ticketFragment = TicketFragment.newInstance(nextImageCityName);
        ticketFragment.show(getSupportFragmentManager(), "ticket");
        ticketFragment.setTicketClose(new TicketFragment.TicketClose() {
            @Override
            public void ticketClose() {
                PuzzleFinishActivity.this.finish();
            }
        });
    }

    /**
     * Returns true only when online and the stored open count plus one is a multiple of 3. A
     * stored 2 gives 3 and true; a stored 3 gives 4 and false. The incremented value is local and
     * is not written back to PrefUtil.
     */
    private boolean shouldShowAdBeforeGo() {
        if (!NetworkUtil.isConnected(mContext)) {
            return false;
        }
        long openCount = PrefUtil.getKeyLong("OPEN_DRAWACTIVITY_COUNT", 0);
        openCount++;
        if (openCount % 3 != 0) {
            return false;
        }
        return true;
    }

    /**
     * Every branch calls startPuzzle. The onClick callers pass the nextImageModel field itself, so
     * each branch opens the same image.
     */
    private void gotoPuzzle(View v, ImageModel nextImageModel) {
        if (shouldShowAdBeforeGo()) {
            if(PixelPaintExpEntry.shouldShowAd()){
                startPuzzle(this.nextImageModel);
            } else {
                startPuzzle(nextImageModel);
            }
        } else {
            startPuzzle(nextImageModel);
        }
    }

    /**
     * Posts a city change when needed, then opens PuzzleActivity; this screen finishes from
     * PuzzleActivity's callback rather than at once.
     */
    private void startPuzzle(ImageModel nextImageModel) {
        TLog.i("next_image", "startPuzzle");
        notifyChangeCity(nextImageModel);
        PuzzleActivity.startActivity(mContext, nextImageModel, finished -> finish());
    }

    /**
     * Posts home_update_city only when the next image is in a different city and that city is
     * found with cityLockType 0, meaning unlocked. The same city, an unknown city or a locked city
     * posts nothing.
     */
    private void notifyChangeCity(ImageModel nextImageModel) {
        String nextImageCityName = nextImageModel.parentCityName;
        String currentImageCityName = imageModel.parentCityName;
        CityModel cityModel = null;
        if (!TextUtils.equals(nextImageCityName, currentImageCityName)) {
            cityModel = ModelManager.getInstance().getCityByName(nextImageCityName);
        }

        // 切换到新城市 并且该城市已解锁
        if (cityModel == null) return;

        if (cityModel.cityLockType == 0) {
            EventBus.getDefault().post(new MessageEvent("home_update_city", nextImageCityName));
        }
    }

    /**
     * Finds the image the next button leads to. The parameter shadows the imageModel field, so
     * reassigning it during the walk leaves the field unchanged. A current image with no city
     * name, or whose city is unknown, returns null without setting isLastImage. Example: if image
     * A's afterImageId is B, B is all complete with no afterImageId, and A's city names Y as
     * afterCityName, the result is Y's first unfinished image, with its level set from
     * nextLevel().
     */
    private ImageModel nextImageModel(ImageModel imageModel) {
        String cityName = imageModel.parentCityName;
        if (TextUtils.isEmpty(cityName)) {
            return null;
        }
        //找到当前城市
        CityModel cityModel = ModelManager.getInstance().getCityByName(cityName);
        if (cityModel == null) {
            return null;
        }
        String nextImageId = imageModel.afterImageId;

        // End of this city's image chain: the loop below tries each following city in
        // afterCityName order until one has an unfinished image. An unknown city ends the search
        // with isLastImage set.
        if (TextUtils.isEmpty(nextImageId)) { //路由走完了 切换城市
            cityName = cityModel.afterCityName;
            if (TextUtils.isEmpty(cityName)) {
                isLastImage = true;
                return null;
            }
            imageModel = null;
            while (imageModel == null) {
                cityModel = ModelManager.getInstance().getCityByName(cityName);
                if (cityModel == null) {
                    isLastImage = true;
                    return null;
                }
                imageModel = getCityNoFinishImage(cityModel);
                cityName = cityModel.afterCityName;
            }

            if (imageModel == null) {
                isLastImage = true;
            }

            // When the found image has no further level, isLastImage is set but the image is still
            // returned; otherwise its level moves to that next level.
            GameLevel level = imageModel.nextLevel();
            if (level == null) {
                isLastImage = true;
            } else {
                imageModel.level = level.level;
            }
            return imageModel;
        } else {
            // Follows afterImageId from image to image, skipping those whose isAllComplete() is
            // true, and falls back to the city walk when the chain ends. A database lookup that
            // finds nothing ends the loop with null, leaving isLastImage false.
            imageModel = DbImageModel.findByIdSync(nextImageId);

            if (imageModel != null) {
                while (imageModel != null && imageModel.isAllComplete()) {
                    String afterImageId = imageModel.afterImageId;
                    if (TextUtils.isEmpty(afterImageId)) { //路由走完了 切换城市
                        cityName = cityModel.afterCityName;
                        imageModel = null;
                        while (imageModel == null) {
                            cityModel = ModelManager.getInstance().getCityByName(cityName);
                            if (cityModel == null) {
                                isLastImage = true;
                                return null;
                            }
                            imageModel = getCityNoFinishImage(cityModel);
                            cityName = cityModel.afterCityName;
                        }
                        if (imageModel == null) {
                            isLastImage = true;
                        }
                        if (imageModel != null) {
                            GameLevel level = imageModel.nextLevel();
                            if (level == null) {
                                isLastImage = true;
                            } else {
                                imageModel.level = level.level;
                            }
                        }
                        return imageModel;
                    }
                    imageModel = DbImageModel.findByIdSync(afterImageId);
                }
                if (imageModel != null) {
                    GameLevel level = imageModel.nextLevel();
                    if (level == null) {
                        isLastImage = true;
                    } else {
                        imageModel.level = level.level;
                    }
                }
                return imageModel;
            }
        }
        return null;
    }

    /**
     * Returns the first image, in the city's list order, whose database copy is not all complete.
     * The list entry supplies only its realId, so progress is read from the database. Returns null
     * for a null city, a null or empty list, or when every image is complete or missing from the
     * database.
     */
    private ImageModel getCityNoFinishImage(CityModel cityModel) {
        if (cityModel == null) {
            return null;
        }

        List<ImageModel> imageModelList = cityModel.imageModelList;
        if (imageModelList != null && imageModelList.size() > 0) {
            for (int i = 0; i < imageModelList.size(); i++) {
                String realId = imageModelList.get(i).realId;
                ImageModel imageModel = DbImageModel.findByIdSync(realId);
                if (imageModel != null && !imageModel.isAllComplete()) {
                    return imageModel;
                }
            }
        }
        return null;
    }

    /**
     * Releases each ad helper and the presenter and stops the title animation. Each field is
     * null-checked because onCreate can finish before init and the ad setup run.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (m3TimesFullScreenVideoAdHelper != null) {
            m3TimesFullScreenVideoAdHelper.onDestroy();
        }

        if (mLavTitle != null) {
            mLavTitle.cancelAnimation();
        }

        if (mAdHelper != null) {
            mAdHelper.onDestroy();
        }

        if (mStreamPresenter != null) {
            mStreamPresenter.onDestroy();
        }

        if (mBuyTicketAdHelper != null) {
            mBuyTicketAdHelper.onDestroy();
        }
    }


    /**
     * With ads off the container is hidden and no presenter is made, so mStreamPresenter stays
     * null and refreshStreamAd and onDestroy skip it.
     */
    private void initSteamAd() {
        if (!PixelPaintExpEntry.shouldShowAd()) {
            mAdContainer.setVisibility(View.GONE);
            return;
        }
        mStreamPresenter = new CommercialAdPresenter(this, Constants.AD_SHARE_DRAW_TU, new IAdView() {
            @Override
            public void renderAd(List<AD> ads) {
                if (ads != null && ads.size() > 0) {
                    final AD ad = ads.get(0);

                    mAdContainer.setVisibility(View.VISIBLE);

                    // Ads of any type other than 1 have their image loaded into mIvAd on the UI
                    // thread with a GlideRoundTransform of 4; type 1 clears the image instead.
                    if (ad.getType() != 1) {
                        UiThreadExecutor.execute(() ->
                                ImageLoader.get()
                                        .url(ad.getImageUrl())
                                        .transform(new GlideRoundTransform(BaseUtil.getAppContext(), 4))
                                        .priority(Priority.HIGH)
                                        .show(mIvAd));
                    } else {
                        mIvAd.setImageDrawable(null);
                    }
                    mAdView.setOnClickListener(view -> {
                        if (mStreamPresenter != null) {
                            mStreamPresenter.onNativeClicked(mAdView, ad);
                        }
                    });

                    //渲染原生广告
                    FrameLayout.LayoutParams layoutparams;
                    // The native ad is laid out at 266 by 151 dp converted to pixels, while
                    // fetches request 266 by 150.
                    int width = DimentionUtil.dp2px(266);
                    int height = DimentionUtil.dp2px(151);

                    layoutparams = new FrameLayout.LayoutParams(width, height);
                    mStreamPresenter.showNativeAd(mAdView, layoutparams, ad, new GdtUnifiedListener() {
                        @Override
                        public void onAdExposed() {

                            if (mStreamPresenter != null) {
                                mStreamPresenter.onNativeExposed(mAdView, ad);
                            }
                        }

                        @Override
                        public void onAdClicked() {

                            if (mStreamPresenter != null) {
                                mStreamPresenter.onNativeClicked(mAdView, ad);
                            }
                        }
                    });

                    // Exposure is reported here right after showing, and again from onAdExposed
                    // when the listener fires.
                    mStreamPresenter.onNativeExposed(mAdView, ad);
                } else {
                    // On an empty or null response the slot is hidden and a refetch starts. The
                    // counter is checked before it is raised, so the values 0, 1 and 2 allow a
                    // retry, giving at most three refetches after the first request.
                    mAdContainer.setVisibility(View.GONE);
                    if (mAdFetchTimes < 3) {
                        refreshStreamAd();
                        mAdFetchTimes++;
                    }
                }
            }
        }, 1);
        mStreamPresenter.fetchIfNeeded(266, 150);
    }

    /**
     * Refetches only while the presenter exists and the activity is alive, so a late empty
     * response after closing starts no request.
     */
    final void refreshStreamAd() {
        if (mStreamPresenter != null && Util.activityIsAlive(this)) {
            mStreamPresenter.fetchIfNeeded(266, 150);
        }
    }
}
