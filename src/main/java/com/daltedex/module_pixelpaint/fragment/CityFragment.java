/*
 * Shows one city's image cards in a scrolling container. A tapped card expands into a detail
 * overlay (mBlankView), from which the user can unlock the image or start its puzzle. getExtras
 * reads the city list and index, init loads that city's images off the UI path and binds them, and
 * onCardClick leads to showCardDialog. On Lollipop and above that animates the card into the
 * overlay; otherwise it launches FancyActivity. shrunkCard reverses the expansion using
 * mTransitionView, mTransitionY and the rotation kept in the card's tag, so it must follow an
 * expansion. Video ad helpers built in initAd gate unlocking and puzzle entry and are released in
 * onDestroy.
 */
package com.daltedex.module_pixelpaint.fragment;

import android.animation.Animator;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityOptionsCompat;
import android.view.View;
import android.view.animation.AccelerateInterpolator;

import com.daltedex.dialer.base.baseutil.BaseUtil;
import com.daltedex.dialer.base.baseutil.thread.UiThreadExecutor;
import com.daltedex.dialer.base.pref.PrefUtil;
import com.daltedex.smartdialer.usage.StatRecorder;
import com.daltedex.module_pixelpaint.util.DimentionUtil;
import com.daltedex.module_pixelpaint.PixelPaintExpEntry;
import com.daltedex.module_pixelpaint.R;
import com.daltedex.module_pixelpaint.activity.FancyActivity;
import com.daltedex.module_pixelpaint.base.LazyFragment;
import com.daltedex.module_pixelpaint.commercial.FullScreenVideoAdHelper;
import com.daltedex.module_pixelpaint.commercial.RewardVideoAdHelper;
import com.daltedex.module_pixelpaint.commercial.listener.IVideoRewardCallback;
import com.daltedex.module_pixelpaint.common.Constants;
import com.daltedex.module_pixelpaint.common.MessageEvent;
import com.daltedex.module_pixelpaint.common.PrefKeys;
import com.daltedex.module_pixelpaint.data.DbImageModel;
import com.daltedex.module_pixelpaint.data.LotteryHelper;
import com.daltedex.module_pixelpaint.datacenter.ModelManager;
import com.daltedex.module_pixelpaint.datacenter.model.CityModel;
import com.daltedex.module_pixelpaint.datacenter.model.ImageModel;
import com.daltedex.module_pixelpaint.dialog.GotRewardChanceDialog;
import com.daltedex.module_pixelpaint.framework.thread.RxUtils;
import com.daltedex.module_pixelpaint.manager.CityChangeManager;
import com.daltedex.module_pixelpaint.manager.SoundManager;
import com.daltedex.module_pixelpaint.puzzle.PuzzleActivity;
import com.daltedex.module_pixelpaint.util.FastClickUtils;
import com.daltedex.module_pixelpaint.util.NetworkUtil;
import com.daltedex.module_pixelpaint.util.ScreenSizeUtil;
import com.daltedex.module_pixelpaint.util.Util;
import com.daltedex.module_pixelpaint.view.FancyBlankView;
import com.daltedex.module_pixelpaint.view.FancyCard;
import com.daltedex.module_pixelpaint.view.PlaceLayoutManager;
import com.daltedex.module_pixelpaint.view.widget.FancyCardContainerView;
import com.daltedex.module_pixelpaint.view.widget.StateScrollView;
import com.daltedex.module_pixelpaint.view.widget.intro.IntroManager;

import java.util.List;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class CityFragment extends LazyFragment implements FancyCardContainerView.OnCardClickListener {
    /**
     * Argument key written by newInstance and read back in getExtras.
     */
    private static final String KEY_CURRENT_POSITION = "CURRENT_POSITION";
    /**
     * Expand scale and whole shrink length in ms; shrunkCard splits it into two 200 ms Y phases
     * while scale and X use all 400 ms.
     */
    public static final int DEFAULT_ANIMATION_DURATION = 400;
    /**
     * In dp. The expanded card fills the screen width minus 2 * PADDING dp, and 5 * PADDING (200
     * dp) is the near-top threshold in showCardDialogOverLollipop.
     */
    private static final int PADDING = 40;

    private View mTransitionView;
    /**
     * Image shown in the overlay; set when a card expands and replaced by the status button, and
     * read by unlockAdComplete.
     */
    ImageModel mFocusImageModel;
    /**
     * Its enabled flag marks a fully expanded overlay; both overlay listeners check it before
     * acting.
     */
    FancyBlankView mBlankView;
    private List<CityModel> mCityList;
    private FancyCardContainerView mCardContainer;
    /**
     * Index into mCityList taken from the arguments; init indexes the list with it unchecked, so
     * it must be below the list size.
     */
    private int mPosition;
    /**
     * X offset that the expanded card travels to; shrunkCard animates X back to 0.
     */
    private float mTransitionX;
    private float mTransitionY;
    /**
     * Index of the expanded card, -1 when none; its parity picks the horizontal offset.
     */
    private int mTransitionPosition = -1;
    private StateScrollView mScrollView;
    RewardVideoAdHelper mUnlockImageAdHelper;
    RewardVideoAdHelper mUnlockLevelAdHelper;
    private RewardVideoAdHelper mSceneAdHelper;
    private FullScreenVideoAdHelper mHomeIntervalScreenVideoAdHelper;
    private FullScreenVideoAdHelper m3TimesFullScreenVideoAdHelper;
    /**
     * Model of the last clicked card; the 3-times ad callbacks open the puzzle with it.
     */
    private ImageModel mCurrentImage;
    /**
     * Bound to the looper of the thread that constructs the fragment; used for the scrollToBottom
     * retries that onDestroy clears.
     */
    private Handler mHandler = new Handler();


    /**
     * The index is stored in the arguments so it survives fragment recreation and reaches
     * getExtras.
     */
    public static CityFragment newInstance(int position) {
        CityFragment fragment = new CityFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_CURRENT_POSITION, position);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Builds the ad helpers early; init calls initAd again once the view exists, replacing
        // these instances.
        initAd();

    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_city;
    }

    @Override
    public void onFragmentVisible() {
        super.onFragmentVisible();
        // Tells CityChangeManager to show the next-city entry each time this page becomes visible.
        CityChangeManager.getInstance().notifyNextCityVisibility(View.VISIBLE);
    }

    @Override
    public void onViewsAdded() {

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        init();
    }

    @Override
    protected boolean getExtras(Bundle extras) {
        // Returns false and finishes the host activity when no cities are loaded; mPosition is
        // read either way.
        mCityList = ModelManager.getInstance().getCurrentAllCities();
        if (mCityList == null || mCityList.size() <= 0) {
            if (getActivity() != null) {
                getActivity().finish();
            }
        }
        mPosition = extras.getInt(KEY_CURRENT_POSITION);
        return mCityList != null && mCityList.size() > 0;
    }

    @Override
    protected void initWidget() {
        mCardContainer = mRootView.findViewById(R.id.card_container);
        // The container reports card, ad, next-city and empty-area taps back to the
        // OnCardClickListener methods below.
        mCardContainer.setOnCardClickListener(this);
        mScrollView = mRootView.findViewById(R.id.scroll_view);
        mScrollView.setOnScrollListener(new StateScrollView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(StateScrollView view, int scrollState, int scrollY) {
                // The tab view is hidden on every scroll callback
                // and comes back only once scrolling stops.
                if (scrollState == StateScrollView.SCROLL_STATE_IDLE) {
                    hideShowTabView(View.VISIBLE);
                }
            }

            @Override
            public void onScroll(int scrollY) {
                hideShowTabView(View.INVISIBLE);
            }
        });
        mBlankView = mRootView.findViewById(R.id.blank);

        // Both overlay listeners keep this fragment to read mBlankView and call shrunkCard.
        mBlankView.setBlankClickListener(new BlankClickListener(this));
        mBlankView.setBtnClickListener(new StatusBtnClickListener(this));
    }

    /**
     * Does nothing unless this fragment is nested inside a HomeFragment.
     */
    private void hideShowTabView(int type) {
        if (getParentFragment() instanceof HomeFragment) {
            ((HomeFragment) getParentFragment()).hideShowTabView(type);
        }
    }

    /**
     * 拼图之后退出动画
     */
    final void shrunkCard(int duration) {
        hideShowTabView(View.VISIBLE);

        // Reverses showCardDialogOverLollipop. The card first returns to mTransitionY while
        // dropping elevation, then rotates back to its tilt and settles at Y 0. With 400 ms each
        // phase takes 200 ms.
        final FancyCard fancyView = mTransitionView.findViewById(R.id.fancy_card);

        fancyView.animate().translationZ(0f).translationY(mTransitionY).setDuration(duration / 2).withEndAction(new Runnable() {
            @Override
            public void run() {
                Object object = fancyView.getTag();
                // The tag holds the card's resting tilt in degrees; with no tag the card ends
                // upright at 0.
                int rotation = object != null ? (int) object : 0;
                // Cleared to -1 so no card counts as expanded.
                mTransitionPosition = -1;
                fancyView.animate().rotation(rotation).translationY(0f).setDuration(duration / 2).withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        fancyView.startShakeCard();
                        mCardContainer.hideShowSceneView(View.VISIBLE);
                        // Restores the list background; the expand paths switch it to
                        // rich_card_bg.
                        fancyView.findViewById(R.id.bg).setBackgroundResource(R.drawable.rich_card_bg_new);
                    }
                }).start();
            }
        }).start();

        fancyView.animate().scaleX(1f).scaleY(1f).setDuration(duration).translationX(0f).withEndAction(new Runnable() {
            @Override
            public void run() {
                // The overlay stays visible until the scale and X animation ends, 400 ms by
                // default.
                mBlankView.setVisibility(View.GONE);
            }
        }).start();

        // The expand path hid the card with GONE once it was fully open; it must be visible for
        // the shrink to be seen.
        fancyView.setVisibility(View.VISIBLE);

        mBlankView.setVisibility(View.VISIBLE);
        // Disabling the overlay straight away makes BlankClickListener and onClosebtn ignore taps
        // until the next expansion enables it again.
        mBlankView.hideBlank();
        mBlankView.setEnabled(false);
        // Pairs with notifyCityChange(true) in onCardClick.
        CityChangeManager.getInstance().notifyCityChange(false);
    }

    private void init() {
        // canNext is not set in this class; when it is false nothing is bound or loaded.
        if (!canNext) {
            return;
        }
        PlaceLayoutManager layoutManager = PlaceLayoutManager.getInstance(getContext());
        layoutManager.setSmoothScrollbarEnabled(true);
        layoutManager.setAutoMeasureEnabled(true);
        layoutManager.setRecycleChildrenOnDetach(true);

        final String cityName = mCityList.get(mPosition).cityName;
        // The model is looked up again by name from ModelManager rather than taken from mCityList.
        final CityModel cityModel = ModelManager.getInstance().getCityByName(cityName);

        // The database query runs in the first lambda; the second binds the returned images and
        // reports them with mPosition to CityChangeManager.
        RxUtils.io(v -> DbImageModel.findAllByCityNameSync(cityName), images -> {
            mCardContainer.bindCard(images, cityModel);
            CityChangeManager.getInstance().notifyLoadCityDataSuccess(mPosition, images);
        });

        initAd();
    }


    /**
     * 显示card详情
     */
    private void showCardDialog(int position, View view, ImageModel imageModel) {
        // API 21 and above expands the card in place over the list; older versions open
        // FancyActivity instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            showCardDialogOverLollipop(position, view, imageModel);
        } else {
            showCardDialogBelowLollipop(position, view, imageModel);
        }
    }


    /**
     * 低于5.0
     */
    private void showCardDialogBelowLollipop(int position, View view, final ImageModel image) {
        final View fancyView = view.findViewById(R.id.fancy_card);
        fancyView.findViewById(R.id.bg).setBackgroundResource(R.drawable.rich_card_bg);

        // The card rises by the gap between its height and width plus 10 dp. Example: a 300x400 px
        // card at density 3 gives 300 - 400 - 30 = -130, so it moves up 130 px.
        final int liftY = fancyView.getWidth() - fancyView.getHeight() - DimentionUtil.dp2px(10);
        // Here mTransitionView is the inner card, while the Lollipop path stores the outer item
        // view.
        mTransitionView = fancyView;
        fancyView.animate().rotation(0f).translationY(liftY).setDuration(200).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // FancyActivity returns its result to onActivityResult with request code 0.
                Intent intent = new Intent(getActivity(), FancyActivity.class);
                intent.putExtra("imageBean", image);
                intent.putExtra("position", position);
                ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity(), fancyView, "fancy");
                startActivityForResult(intent, 0, options.toBundle());
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        }).start();

    }

    private void showCardDialogOverLollipop(int position, View view, ImageModel imageModel) {
        // shrunkCard and unlockAdComplete read these two fields later.
        mTransitionView = view;
        mFocusImageModel = imageModel;
        final FancyCard fancyView = mTransitionView.findViewById(R.id.fancy_card);
        fancyView.findViewById(R.id.bg).setBackgroundResource(R.drawable.rich_card_bg);

        int[] location = new int[2];
        fancyView.getLocationOnScreen(location);

        int height = fancyView.getHeight();
        int width = fancyView.getWidth();

        // Scale that makes the card span the screen minus 40 dp per side. Example: screen 1080 px,
        // density 3, card 280 px gives (1080 - 240) / 280 = 3.0.
        final float scaleX = (float) (ScreenSizeUtil.getScreenSize().widthPixels - DimentionUtil.dp2px(PADDING * 2)) / width;

        mTransitionPosition = position;
        // Centres the card vertically within the screen minus status bar, nav bar and a further 77
        // dp, then shifts it below the status bar. Example: 1920 high, bars 72 and 144, card 400,
        // 77 dp = 231 gives about 608.
        float targetTop = (ScreenSizeUtil.getScreenSize().heightPixels - ScreenSizeUtil.getStatusBarHeight() - ScreenSizeUtil.getNavBarHeight() - height - DimentionUtil.dp2px(77)) / 2 + ScreenSizeUtil.getStatusBarHeight();
        // Vertical distance from the card's current screen top to targetTop; the second expand
        // phase lands here.
        float y = targetTop - location[1];
        // A card within 200 dp of the top has its recorded top pushed down by 200 dp, which
        // deepens the rise in mTransitionY below.
        if (location[1] < DimentionUtil.dp2px(PADDING * 5)) {
            location[1] += DimentionUtil.dp2px(PADDING * 5);
            y += DimentionUtil.dp2px(0);
        }


        int centeredLeft = ScreenSizeUtil.getScreenSize().widthPixels / 2 - width / 2;
        // Example: screen 1080, card 280, 11 dp = 33 gives 540 - 140 - 33 = 367.
        mTransitionX = centeredLeft - DimentionUtil.dp2px(11);

        // For odd positions the two half-screen terms cancel, leaving -width / 2 - 11 dp. With the
        // numbers above that is -173.
        if (mTransitionPosition % 2 != 0) {
            mTransitionX = -(ScreenSizeUtil.getScreenSize().widthPixels / 2) + ScreenSizeUtil.getScreenSize().widthPixels / 2 - width / 2 - DimentionUtil.dp2px(11);
        }

        // The first phase raises the card by its own screen top, for example to -900 for a card
        // whose top is at 900 px.
        mTransitionY = -location[1];

        final float finalY = y;
        // Rotates to 0 and rises (200 ms), then lifts elevation and drops to finalY (200 ms). The
        // overlay is enabled and the card hidden only after that, via the UI queue.
        fancyView.animate().rotation(0f).translationY(mTransitionY).setDuration(200).withEndAction(new Runnable() {
            @Override
            public void run() {
                fancyView.animate().translationZ(10f).translationY(finalY).setDuration(200).withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        mBlankView.showBlank();
                        UiThreadExecutor.execute(new Runnable() {
                            @Override
                            public void run() {
                                mBlankView.setEnabled(true);
                                fancyView.setVisibility(View.GONE);
                            }
                        });
                    }
                }).start();
            }
        }).start();

        // shrunkCard restarts the shake once the card is back in place.
        fancyView.stopShakeCard();
        mBlankView.bindImage(mFocusImageModel, targetTop, width, height, scaleX);
        mBlankView.setVisibility(View.VISIBLE);
        // Kept disabled until the second phase ends and the UI queue runs, so overlay taps during
        // expansion are ignored.
        mBlankView.setEnabled(false);
        // Scale and X run 400 ms with acceleration, in parallel with the two 200 ms Y phases.
        fancyView.animate().scaleX(scaleX).scaleY(scaleX).setDuration(DEFAULT_ANIMATION_DURATION).translationX(mTransitionX).setInterpolator(new AccelerateInterpolator()).start();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Acts only on FancyActivity's request code, and only after a card has been lifted.
        if (requestCode == 0 && mTransitionView != null) {
            if (data != null) {
                int position = data.getIntExtra("position", -1);
                int type = data.getIntExtra("type", 0);
                ImageModel imageModel = data.getParcelableExtra("imageBean");
                // -1 is the default when FancyActivity sent no position, so no card is refreshed.
                if (position != -1) {
                    mCardContainer.notifyItemChanged(position, imageModel);
                }

                if (type == 1 && imageModel != null) {//直接打开拼图
                    PuzzleActivity.startActivity(getActivity(), imageModel);
                }

            }
            // Restores the card's stored tilt. setListener(null) clears the listener left on this
            // animator by showCardDialogBelowLollipop, so FancyActivity is not launched again when
            // this animation ends.
            Object object = mTransitionView.getTag();

            if (object != null) {
                int rotation = (int) object;
                mTransitionView.animate().setDuration(200).rotation(rotation).translationY(0f).setListener(null).start();
            }
        }
    }

    /**
     * Called when a fragment is first attached to its context.
     * {@link #onCreate(Bundle)} will be called after this.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Paired with the unregister in onDetach; onMessageEvent is the subscriber method this
        // registration needs.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        EventBus.getDefault().unregister(this);

    }

    final void gotoPuzzle(View view, ImageModel imageModel) {
        // Every branch starts the puzzle with imageModel; only the ad branch also stores it in
        // mCurrentImage for the 3-times ad callbacks.
        if (shouldShowAdBeforeGo()) {
            if (PixelPaintExpEntry.shouldShowAd()) {
                mCurrentImage = imageModel;
                PuzzleActivity.startActivity(getActivity(), mCurrentImage);
            } else {
                PuzzleActivity.startActivity(getActivity(), imageModel);
            }
        } else {
            PuzzleActivity.startActivity(getActivity(), imageModel);
        }
    }


    private void initAd() {
        // Whether this ad closes or fails, it opens the puzzle with mCurrentImage, so that field
        // must be set before the ad starts.
        m3TimesFullScreenVideoAdHelper = new FullScreenVideoAdHelper(getContext(), Constants.TU_FULL_3_TIMES);
        m3TimesFullScreenVideoAdHelper.setCallback(new IVideoRewardCallback() {
            @Override
            public void onVideoClosed(View view, List rewardAmount) {
                PuzzleActivity.startActivity(getActivity(), mCurrentImage);

            }

            @Override
            public void onVideoFailed(View view, List rewardAmount) {
                PuzzleActivity.startActivity(getActivity(), mCurrentImage);

            }
        });
        // Only closing the video unlocks; a failure leaves the overlay open and the image locked.
        mUnlockImageAdHelper = new RewardVideoAdHelper(getActivity(), Constants.TU_UNLOCK_IMAGE);
        mUnlockImageAdHelper.setCallback(new IVideoRewardCallback() {
            @Override
            public void onVideoClosed(View view, List rewardAmount) {
                unlockAdComplete();
            }

            @Override
            public void onVideoFailed(View view, List rewardAmount) {

            }
        });

        mUnlockLevelAdHelper = new RewardVideoAdHelper(getActivity(), Constants.TU_UNLOCK_LEVEL);
        mUnlockLevelAdHelper.setCallback(new IVideoRewardCallback() {
            @Override
            public void onVideoClosed(View view, List rewardAmount) {
                unlockAdComplete();
            }

            @Override
            public void onVideoFailed(View view, List rewardAmount) {

            }
        });

        // Closing adds one exchange chance and shows a dialog only while the activity is alive and
        // the fragment is added. commitAllowingStateLoss lets the commit go through even after
        // state is saved.
        mSceneAdHelper = new RewardVideoAdHelper(getActivity(), Constants.AD_PUZZLE_HOME_SCENE_REWARD);
        mSceneAdHelper.setCallback(new IVideoRewardCallback() {
            @Override
            public void onVideoClosed(View view, List rewardAmount) {
                LotteryHelper.get().addExchangeCount();
                if (getActivity() != null && Util.activityIsAlive(getActivity())) {
                    if (isAdded() && getFragmentManager() != null) {
                        getFragmentManager().beginTransaction().add(new GotRewardChanceDialog(), "gotRewardChanceDialog").commitAllowingStateLoss();
                    }
                }
            }

            @Override
            public void onVideoFailed(View view, List rewardAmount) {

            }
        });
        // Both outcomes shrink the open card, but only a closed video stores the close time under
        // PUZZLE_FANCY_CARD_LAST_CLOSE_TIME.
        mHomeIntervalScreenVideoAdHelper = new FullScreenVideoAdHelper(getContext(), Constants.AD_PUZZLE_HOME_INTERVAL);
        mHomeIntervalScreenVideoAdHelper.setCallback(new IVideoRewardCallback() {
            @Override
            public void onVideoClosed(View view, List rewardAmount) {
                if (getActivity() != null && Util.activityIsAlive(getActivity())) {
                    if (isAdded()) {
                        shrunkCard(DEFAULT_ANIMATION_DURATION);
                    }
                }
                PrefUtil.setKey(PrefKeys.PUZZLE_FANCY_CARD_LAST_CLOSE_TIME, System.currentTimeMillis());
            }

            @Override
            public void onVideoFailed(View view, List rewardAmount) {
                if (getActivity() != null && Util.activityIsAlive(getActivity())) {
                    if (isAdded()) {
                        shrunkCard(DEFAULT_ANIMATION_DURATION);
                    }
                }
            }
        });
    }





    /**
     * Requires mFocusImageModel to be set. It unlocks the model in memory and saves it; after the
     * save it updates ModelManager and opens the puzzle. The overlay shrinks 2000 ms later through
     * the UI queue.
     */
    final void unlockAdComplete() {
        mFocusImageModel.unlock();
        DbImageModel.updateOrSave(mFocusImageModel, v -> {
            ModelManager.getInstance().unlockImage(mFocusImageModel.realId);
            PuzzleActivity.startActivity(getActivity(), mFocusImageModel);
            UiThreadExecutor.execute(() -> shrunkCard(DEFAULT_ANIMATION_DURATION), 2000);
        });
    }

    /**
     * True only when online, ads are enabled, and the stored open count plus one is a multiple of
     * 3. Example: count 2 gives 3 % 3 = 0, true; count 3 gives 1, false. The count is only read
     * here.
     */
    private boolean shouldShowAdBeforeGo() {
        if (!NetworkUtil.isConnected(getContext())) {
            return false;
        }
        if (!PixelPaintExpEntry.shouldShowAd()) {
            return false;
        }
        long count = (PrefUtil.getKeyLong("OPEN_DRAWACTIVITY_COUNT", 0) + 1) % 3;
        return count == 0;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void lazyLoad() {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {

    }

    @Override
    public void onCardClick(int index, View view, ImageModel model) {
        // Drops a click that follows the previous one too closely.
        if (FastClickUtils.getInstance().isFastDoubleClick()) {
            return;
        }
        // Intro steps are tied to the first two cities only.
        if (mPosition == 0 || mPosition == 1) {//引导策略，首页卡牌点击
            IntroManager.getInst().onHomeCityItemClick();
        }
        StatRecorder.record("path_homepage", "home_click_item", index);

        // A null model keeps the previous mCurrentImage, so the first click must carry a model.
        if (model != null) {
            mCurrentImage = model;
        }
        boolean isAllComplete = mCurrentImage.isAllComplete();
        showCardDialog(index, view, mCurrentImage);
        if (isAllComplete) {
            StatRecorder.recordEvent("path_homepage", "done_item_click");
        }
        SoundManager.getSoundManager(BaseUtil.getAppContext()).playClickSound();
        // Paired with notifyCityChange(false) in shrunkCard and onContainerClick.
        CityChangeManager.getInstance().notifyCityChange(true);
    }


    @Override
    public void onContainerClick() {
        CityChangeManager.getInstance().notifyCityChange(false);
    }

    @Override
    public void onAdViewClick(View view) {
        // The scene reward ad is anchored at the tapped view; closing it grants an exchange
        // chance.
        if (mSceneAdHelper != null)
            mSceneAdHelper.startRewardAD(view, null);
    }

    @Override
    public void onNextCityEntryClick() {
        // The same fast-click guard as onCardClick keeps one tap from moving more than one city.
        if (FastClickUtils.getInstance().isFastDoubleClick()) {
            return;
        }
        CityChangeManager.getInstance().notifyNextCity(false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mSceneAdHelper != null) {
            mSceneAdHelper.onDestroy();
        }
        if (mHomeIntervalScreenVideoAdHelper != null) {
            mHomeIntervalScreenVideoAdHelper.onDestroy();
        }
        if (m3TimesFullScreenVideoAdHelper != null) {
            m3TimesFullScreenVideoAdHelper.onDestroy();
        }
        if (mUnlockImageAdHelper != null) {
            mUnlockImageAdHelper.onDestroy();
        }
        if (mUnlockLevelAdHelper != null) {
            mUnlockLevelAdHelper.onDestroy();
        }
        // Drops pending scrollToBottom retries so none run after destruction.
        mHandler.removeCallbacksAndMessages(null);
    }

    public void reBindCards(List<ImageModel> images, CityModel cityModel) {
        mCardContainer.reBind(images, cityModel);
    }

    public void scrollToTop() {
        if (mScrollView != null) {
            // Posted so the scroll runs after layout work already queued on the view.
            mScrollView.post(() -> mScrollView.fullScroll(View.FOCUS_UP));
        }
    }

    /**
     * Re-posts itself on each loop pass until mScrollView exists and the card container has a
     * measured height, then scrolls to the bottom.
     */
    public void scrollToBottom() {
        mHandler.post(() -> {
            if (mScrollView != null && mCardContainer.getMeasuredHeight() != 0) {
                mScrollView.fullScroll(View.FOCUS_DOWN);
            } else {
                mHandler.post(() -> scrollToBottom());
            }
        });
    }
}
