/*
 * Shows one city's image cards in a scroll view and expands a tapped card into a full-screen
 * overlay, from which the player unlocks the image or opens its puzzle. On Lollipop and later the
 * card animates in place over the blank overlay view, and shrunkCard reverses that animation;
 * older versions start FancyActivity and restore the card in onActivityResult. Card data loads on
 * an IO thread in init, the video ad helpers are built in initAd and released in onDestroy, and
 * city changes are reported to CityChangeManager. The listener classes in this package reach the
 * package-private overlay, focus-image and ad-helper fields.
 */
package com.daltedex.module_pixelpaint.fragment;

import android.animation.Animator;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityOptionsCompat;
import android.util.DisplayMetrics;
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
import com.daltedex.module_pixelpaint.view.FancyBlankView2;
import com.daltedex.module_pixelpaint.view.FancyCard2;
import com.daltedex.module_pixelpaint.view.PlaceLayoutManager;
import com.daltedex.module_pixelpaint.view.widget.FancyCardContainerView2;
import com.daltedex.module_pixelpaint.view.widget.StateScrollView;
import com.daltedex.module_pixelpaint.view.widget.intro.IntroManager;

import java.util.List;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class CityFragment2 extends LazyFragment implements FancyCardContainerView2.OnCardClickListener {
    /**
     * Full length of the collapse and of the expand's scale animation; shrunkCard splits it into
     * two halves for its vertical moves.
     */
    public static final int DEFAULT_ANIMATION_DURATION = 400;

    /**
     * Argument key written by newInstance and read back in getExtras.
     */
    private static final String KEY_CURRENT_POSITION = "CURRENT_POSITION";
    private final static int PADDING = 40;

    /**
     * Index into mCityList of the city this fragment shows.
     */
    private int mPosition;

    private List<CityModel> mCityList;
    private StateScrollView mScrollView;
    private FancyCardContainerView2 mCardContainer;
    /**
     * Full-screen overlay for the expanded card; it is disabled during both animations and enabled
     * only once expansion ends, which the listener classes use to ignore clicks mid-animation.
     */
    FancyBlankView2 mBlankView;

    /**
     * Card being expanded, set by showCardDialog; it is null until the first card click, and
     * shrunkCard and onActivityResult work on it.
     */
    private View mTransitionView;
    private float mTransitionX;
    /**
     * Vertical offset of the first expand step, kept so shrunkCard can move the card back through
     * the same point.
     */
    private float mTransitionY;

    private int mTransitionPosition = -1;

    /**
     * Image shown on the overlay; set when a card expands and replaced by a status button click
     * before unlocking.
     */
    ImageModel mFocusImageModel;
    private RewardVideoAdHelper mSceneAdHelper;

    private FullScreenVideoAdHelper mHomeIntervalScreenVideoAdHelper;
    RewardVideoAdHelper mUnlockLevelAdHelper;
    RewardVideoAdHelper mUnlockImageAdHelper;
    private FullScreenVideoAdHelper m3TimesFullScreenVideoAdHelper;
    /**
     * Last clicked image; a click without an image keeps the previous one.
     */
    private ImageModel mCurrentImage;
    /**
     * Runs scrollToBottom retries; onDestroy removes everything it still holds.
     */
    private Handler mHandler = new Handler();

    /**
     * Stores the city index in the arguments so it survives fragment recreation and reaches
     * getExtras.
     */
    public static CityFragment2 newInstance(int position) {
        CityFragment2 cityFragment = new CityFragment2();
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_CURRENT_POSITION, position);
        cityFragment.setArguments(bundle);
        return cityFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initAd runs here and again at the end of init, so each call replaces all five ad helpers
        // and their callbacks.
        initAd();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_city2;
    }

    @Override
    public void onViewsAdded() {

    }

    @Override
    public void onFragmentVisible() {
        super.onFragmentVisible();
        // Reports View.VISIBLE for the next city each time this page becomes visible.
        CityChangeManager.getInstance().notifyNextCityVisibility(View.VISIBLE);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        init();
    }

    @Override
    protected boolean getExtras(Bundle bundle) {
        // Finishes the host activity when no cities are loaded and returns false in that case; a
        // missing position argument reads as 0.
        mCityList = ModelManager.getInstance().getCurrentAllCities();
        if (mCityList == null || mCityList.size() <= 0) {
            if (getActivity() != null) {
                getActivity().finish();
            }
        }

        mPosition = bundle.getInt(KEY_CURRENT_POSITION);
        return mCityList != null && mCityList.size() > 0;
    }

    @Override
    protected void initWidget() {
        mCardContainer = mRootView.findViewById(R.id.card_container);
        mCardContainer.setOnCardClickListener(this);

        mScrollView = mRootView.findViewById(R.id.scroll_view);
        mScrollView.setOnScrollListener(new StateScrollView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(StateScrollView view, int scrollState, int scrollY) {
                // Only idle shows the tab view again. Every scroll callback hides it, so the
                // tab stays hidden while the list moves.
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
        // Both overlay listeners hold this fragment and call back into shrunkCard, the unlock
        // methods or gotoPuzzle.
        mBlankView.setBlankClickListener(new CityFragment2$2(this));
        mBlankView.setBtnClickListener(new CityFragment2$3(this));
    }

    private void hideShowTabView(int visibility) {
        // Only a HomeFragment2 parent has a tab view; under any other parent this does nothing.
        if(getParentFragment() instanceof HomeFragment2) {
            ((HomeFragment2)getParentFragment()).hideShowTabView(visibility);
        }
    }

    /**
     * Reverses showCardDialogOverLollipop using mTransitionView, so a card must have been expanded
     * first. The card returns to mTransitionY, then to its stored rotation and zero offset, each
     * step taking half the duration. Meanwhile scale and horizontal offset return to normal over
     * the full duration. With 400 ms that is two 200 ms steps beside one 400 ms step, after which
     * the overlay is hidden.
     */
    final void shrunkCard(int duration) {
        hideShowTabView(View.VISIBLE);

        final FancyCard2 fancyView = mTransitionView.findViewById(R.id.fancy_card);
        fancyView.animate()
                .translationZ(0)
                .translationY(mTransitionY)
                .setDuration(duration / 2)
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        // The tag holds the card's resting rotation; an untagged card ends at 0
                        // degrees.
                        Object tag = fancyView.getTag();
                        int rotation = 0;
                        if (tag != null) {
                            rotation = (int) tag;
                        }
                        mTransitionPosition = -1;
                        fancyView.animate().rotation(rotation).translationY(0).setDuration(duration / 2)
                                .withEndAction(new Runnable() {
                                    @Override
                                    public void run() {

                                        // Once the card is back, it resumes shaking, the scene
                                        // view reappears, and the background becomes normal or
                                        // complete, replacing the rich background set on
                                        // expansion.
                                        fancyView.startShakeCard();
                                        mCardContainer.hideShowSceneView(View.VISIBLE);

                                        View view = fancyView.findViewById(R.id.bg);
                                        ImageModel imageModel = fancyView.getmBean();
                                        if (imageModel == null || !imageModel.isAnyComplete()) {
                                            view.setBackgroundResource(R.drawable.bg_fancy_card_normal);
                                        } else {
                                            view.setBackgroundResource(R.drawable.bg_fancy_card_complete);
                                        }
                                    }
                                })
                                .start();
                    }
                })
                .start();

        fancyView.animate().scaleX(1).scaleY(1).setDuration(duration).translationX(0).withEndAction(new Runnable() {
            @Override
            public void run() {
                mBlankView.setVisibility(View.GONE);
            }
        }).start();

        // The card becomes visible again because expansion hid it; the overlay is shown disabled
        // and is hidden when the scale animation ends.
        fancyView.setVisibility(View.VISIBLE);
        mBlankView.setVisibility(View.VISIBLE);
        mBlankView.hideBlank();
        mBlankView.setEnabled(false);

        // Pairs with notifyCityChange(true) in onCardClick.
        CityChangeManager.getInstance().notifyCityChange(false);
    }

    private void init() {
        if (!canNext) {
            return;
        }

        PlaceLayoutManager layoutManager = PlaceLayoutManager.getInstance(getContext());
        layoutManager.setSmoothScrollbarEnabled(true);
        layoutManager.setAutoMeasureEnabled(true);
        layoutManager.setRecycleChildrenOnDetach(true);

        // The city name comes from the argument position and is looked up again in ModelManager to
        // get the model passed to the cards.
        String cityName = mCityList.get(mPosition).cityName;
        CityModel city = ModelManager.getInstance().getCityByName(cityName);

        // Images load from the database on an IO thread; the second lambda binds them to the
        // container and reports the loaded data with this page's position.
        RxUtils.io(param -> DbImageModel.findAllByCityNameSync(cityName),
                dbImageModels -> {
                    mCardContainer.bindCard(dbImageModels, city);
                    CityChangeManager.getInstance().notifyLoadCityDataSuccess(mPosition, dbImageModels);
                });

        initAd();
    }

    /**
     * Lollipop and later expand the card over the overlay in this fragment; older versions animate
     * briefly, then open FancyActivity with a shared-element transition.
     */
    private void showCardDialog(int position, View view, ImageModel image) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            showCardDialogOverLollipop(position, view, image);
        } else {
            showCardDialogBelowLollipop(position, view, image);
        }
    }

    /**
     * Straightens the card and lifts it by its width minus its height minus 10dp. For example, a
     * 300 by 480 px card with 10dp at 30 px moves by -210 px. It then starts FancyActivity with
     * request code 0, which onActivityResult handles.
     */
    private void showCardDialogBelowLollipop(int position, View view, ImageModel image) {
        final View fancyView = view.findViewById(R.id.fancy_card);
        View bgView = fancyView.findViewById(R.id.bg);
        bgView.setBackgroundResource(R.drawable.rich_card_bg);
        int targetCardWidth = fancyView.getWidth();
        int targetCardHeight = fancyView.getHeight();
        // Here mTransitionView is the card itself, not its parent item.
        mTransitionView = fancyView;

        final int animDuration = 200;
        fancyView.animate()
                .rotation(0)
                .translationY(targetCardWidth - targetCardHeight - DimentionUtil.dp2px(10))
                .setDuration(animDuration)
                .setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        Intent intent = new Intent(getActivity(), FancyActivity.class);
                        intent.putExtra("imageBean", image);
                        intent.putExtra("position", position);
                        // The card is the shared element under the name fancy.
                        ActivityOptionsCompat optionsCompat = ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity(), fancyView, "fancy");
                        startActivityForResult(intent, 0, optionsCompat.toBundle());
                    }
                })
                .start();
    }

    /**
     * Expands the tapped card over the overlay view. The card is scaled to the screen width minus
     * 80dp, centered vertically and moved sideways. The overlay is bound to the same image and
     * geometry so it can take over, and then the card is hidden and the overlay enabled.
     */
    private void showCardDialogOverLollipop(int position, View view, ImageModel image) {
        mTransitionView = view;
        mFocusImageModel = image;
        final FancyCard2 fancyView = view.findViewById(R.id.fancy_card);
        View bgView = fancyView.findViewById(R.id.bg);
        bgView.setBackgroundResource(R.drawable.rich_card_bg);
        int[] location = new int[2];
        fancyView.getLocationOnScreen(location);

        int targetCardHeight = fancyView.getHeight();
        int targetCardWidth = fancyView.getWidth();
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Narrow cards are treated as densityDpi pixels wide with a 250:400 ratio, so densityDpi
        // 480 gives 480 by 768 px; this geometry feeds the scale, the centering and the overlay
        // binding.
        if (targetCardWidth < metrics.densityDpi) {
            targetCardWidth = metrics.densityDpi;
            targetCardHeight = targetCardWidth * 400 / 250;
        }

        // For example, a 1080 px wide screen with 80dp at 240 px and a 480 px card gives a scale
        // of 840 / 480 = 1.75.
        float scale = (float) (ScreenSizeUtil.getScreenSize().widthPixels - DimentionUtil.dp2px(80)) / targetCardWidth;

        mTransitionPosition = position;
        float translationY = 0f;
        float centeredTop = 0f;
        float targetTranslatePos = location[1];
        //center
        centeredTop = ((ScreenSizeUtil.getScreenSize().heightPixels - ScreenSizeUtil.getStatusBarHeight() - ScreenSizeUtil.getNavBarHeight() - targetCardHeight - DimentionUtil.dp2px(77)) >> 1) + ScreenSizeUtil.getStatusBarHeight();
        // Offset from the card's current screen top to that centered top; a card at 900 px gets
        // -420.
        translationY = -targetTranslatePos + centeredTop;
        // Cards whose top is under 200dp get a larger first lift; translationY is already fixed,
        // so only mTransitionY changes.
        if (targetTranslatePos < DimentionUtil.dp2px(200)) {
            targetTranslatePos += DimentionUtil.dp2px(200);
            translationY += DimentionUtil.dp2px(0);
        }
        mTransitionX = 0f;
        // Only odd positions move sideways. With a 1080 px screen, a 480 px card and 24dp at 72
        // px, positions 1, 5 and 9 shift by -312 px, because their half-screen terms cancel, and
        // other odd positions shift by 540 - 240 - 72 = 228 px.
        if ((position & 1) != 0) { // 右侧,需要移动
            if (position == 1 || position == 5 || position == 9) {
                mTransitionX = -(ScreenSizeUtil.getScreenSize().widthPixels >> 1) + (ScreenSizeUtil.getScreenSize().widthPixels >> 1) - targetCardWidth / 2 - DimentionUtil.dp2px(24);
            } else {
                mTransitionX = (ScreenSizeUtil.getScreenSize().widthPixels >> 1) - (targetCardWidth >> 1) - DimentionUtil.dp2px(24);
            }
        }
        final float finalTransitionY = translationY;
        // The first step moves the card by minus its (possibly raised) screen top; shrunkCard
        // returns through this offset.
        mTransitionY = -targetTranslatePos;
        final int animDuration = 200;
        fancyView.animate()
                .rotation(0)
                .translationY(mTransitionY)
                .setDuration(animDuration)
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        // The second step raises the card and moves it to the centered top; only
                        // after it ends does the overlay show.
                        fancyView.animate().translationZ(10).translationY(finalTransitionY).setDuration(animDuration).withEndAction(new Runnable() {
                            @Override
                            public void run() {
                                mBlankView.showBlank();
                                // Enabling the overlay and hiding the card go through
                                // UiThreadExecutor after showBlank, so the overlay accepts clicks
                                // only once expansion has finished.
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
                })
                .start();

        // These run at once, while the lift steps are still in progress: shaking stops, and the
        // overlay is bound and shown but left disabled.
        fancyView.stopShakeCard();
        mBlankView.bindImage(mFocusImageModel, centeredTop, targetCardWidth, targetCardHeight, scale);
        mBlankView.setVisibility(View.VISIBLE);
        mBlankView.setEnabled(false);

        // Scale and the sideways move run beside the two vertical steps with an accelerating
        // curve; shrunkCard reverses them in its full-duration animation.
        fancyView.animate().scaleX(scale).scaleY(scale).setDuration(DEFAULT_ANIMATION_DURATION).translationX(mTransitionX).setInterpolator(new AccelerateInterpolator()).start();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Needs mTransitionView from showCardDialogBelowLollipop; the returned image updates its
        // card when a position came back, and type 1 opens the puzzle for that image.
        if (requestCode == 0 && mTransitionView != null) {
            if (data != null) {
                int position = data.getIntExtra("position", -1);
                int state = data.getIntExtra("type", 0);
                ImageModel imageModel = data.getParcelableExtra("imageBean");

                if (position != -1) {
                    mCardContainer.notifyItemChanged(position, imageModel);
                }

                if (state == 1) {
                    if (imageModel != null) {
                        PuzzleActivity.startActivity(getActivity(), imageModel);
                    }
                }
            }

            // Whether or not data came back, the card rotates back to its tagged angle and zero
            // offset; setListener(null) drops the listener that launched FancyActivity, so this
            // animation does not start it again.
            Object tag = mTransitionView.getTag();
            if (tag != null) {
                final int rotation = (int) tag;
                final int animDuration = 200;
                mTransitionView.animate().setDuration(animDuration).rotation(rotation).translationY(0).setListener(null).start();
            }
        }
    }

    /**
     * Every branch opens the puzzle for imageModel; only the ad branch first records it in
     * mCurrentImage, the image that the three-times ad callbacks open.
     */
    final void gotoPuzzle(View view, ImageModel imageModel) {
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
        // Closing or failing the three-times video both open the puzzle for mCurrentImage.
        m3TimesFullScreenVideoAdHelper = new FullScreenVideoAdHelper(getContext(), Constants.TU_FULL_3_TIMES);
        m3TimesFullScreenVideoAdHelper.setCallback(new IVideoRewardCallback() {
            @Override
            public void onVideoClosed(View parentView, List<String> rewards) {
                PuzzleActivity.startActivity(getActivity(), mCurrentImage);
            }

            @Override
            public void onVideoFailed(View parentView, List<String> rewards) {
                PuzzleActivity.startActivity(getActivity(), mCurrentImage);
            }
        });
        // mFocusImageModel must be set before this video starts, since closing it calls
        // unlockAdComplete.
        mUnlockImageAdHelper = new RewardVideoAdHelper(getActivity(), Constants.TU_UNLOCK_IMAGE);
        mUnlockImageAdHelper.setCallback(new IVideoRewardCallback() {
            @Override
            public void onVideoClosed(View parentView, List<String> rewards) {
                unlockAdComplete();
            }

            @Override
            public void onVideoFailed(View parentView, List<String> rewards) {

            }
        });

        mUnlockLevelAdHelper = new RewardVideoAdHelper(getActivity(), Constants.TU_UNLOCK_LEVEL);
        mUnlockLevelAdHelper.setCallback(new IVideoRewardCallback() {
            @Override
            public void onVideoClosed(View parentView, List<String> rewards) {
                unlockAdComplete();
            }

            @Override
            public void onVideoFailed(View parentView, List<String> rewards) {

            }
        });

        // Closing the scene video adds an exchange count; the reward dialog shows only while the
        // activity is alive and the fragment is attached, and commitAllowingStateLoss avoids an
        // exception if state was already saved.
        mSceneAdHelper = new RewardVideoAdHelper(getActivity(), Constants.AD_PUZZLE_HOME_SCENE_REWARD);
        mSceneAdHelper.setCallback(new IVideoRewardCallback() {
            @Override
            public void onVideoClosed(View parentView, List<String> rewards) {
                LotteryHelper.get().addExchangeCount();
                if (getActivity() != null && Util.activityIsAlive(getActivity()) && isAdded()) {
                    if (getFragmentManager() != null) {
                        getFragmentManager().beginTransaction().add(new GotRewardChanceDialog(), "gotRewardChanceDialog").commitAllowingStateLoss();
                    }
                }
            }

            @Override
            public void onVideoFailed(View parentView, List<String> rewards) {
            }
        });

        // Closing or failing the interval video both collapse the card while the fragment is
        // attached, but only a close stores the close time.
        mHomeIntervalScreenVideoAdHelper = new FullScreenVideoAdHelper(getContext(), Constants.AD_PUZZLE_HOME_INTERVAL);
        mHomeIntervalScreenVideoAdHelper.setCallback(new IVideoRewardCallback() {
            @Override
            public void onVideoClosed(View parentView, List<String> rewards) {
                if (getActivity() != null && Util.activityIsAlive(getActivity()) && isAdded()) {
                    shrunkCard(DEFAULT_ANIMATION_DURATION);
                }
                PrefUtil.setKey(PrefKeys.PUZZLE_FANCY_CARD_LAST_CLOSE_TIME, System.currentTimeMillis());
            }

            @Override
            public void onVideoFailed(View parentView, List<String> rewards) {
                if (getActivity() != null && Util.activityIsAlive(getActivity()) && isAdded()) {
                    shrunkCard(DEFAULT_ANIMATION_DURATION);
                }
            }
        });
    }

    /**
     * Unlocks mFocusImageModel, which must already be set, and saves it. After the save,
     * ModelManager is told by realId, the puzzle opens, and the card collapses 2000 ms later.
     */
    final void unlockAdComplete() {
        mFocusImageModel.unlock();
        DbImageModel.updateOrSave(mFocusImageModel, integer -> {
            ModelManager.getInstance().unlockImage(mFocusImageModel.realId);
            PuzzleActivity.startActivity(getActivity(), mFocusImageModel);

            UiThreadExecutor.execute(() -> shrunkCard(DEFAULT_ANIMATION_DURATION), 2000);
        });
    }

    /**
     * True only with a network connection, ads on, and a stored open count one short of a multiple
     * of 3. Counts 2, 5 and 8 give true, since (2 + 1) % 3 == 0, while 3 gives 4 % 3 == 1. The
     * count is read here but not written.
     */
    private boolean shouldShowAdBeforeGo() {
        if (!NetworkUtil.isConnected(getContext())) {
            return false;
        }
        if (!PixelPaintExpEntry.shouldShowAd()) {
            return false;
        }

        long curTimes = PrefUtil.getKeyLong("OPEN_DRAWACTIVITY_COUNT", 0);
        if (((curTimes + 1) % 3) == 0) {
            return true;
        }
        return false;
    }

    @Override
    protected void lazyLoad() {
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Registration lasts from attach to detach, matching the unregister in onDetach.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        org.greenrobot.eventbus.EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
    }

    @Override
    public void onCardClick(int position, View view, ImageModel image) {
        // A fast second click is dropped, so one tap expands only one card.
        if (FastClickUtils.getInstance().isFastDoubleClick()) {
            return;
        }

        // The intro step fires only for the first two cities.
        if (mPosition == 0 || mPosition == 1) {
            IntroManager.getInst().onHomeCityItemClick();
        }
        StatRecorder.record("path_homepage", "home_click_item", position);

        // A null image falls back to the last clicked one.
        if (image != null) {
            mCurrentImage = image;
        }
        boolean isDone = mCurrentImage.isAllComplete();
        showCardDialog(position, view, mCurrentImage);
        if (isDone) {
            StatRecorder.recordEvent("path_homepage", "done_item_click");
        }

        SoundManager.getSoundManager(BaseUtil.getAppContext()).playClickSound();
        // Sends true here; shrunkCard and onContainerClick send false.
        CityChangeManager.getInstance().notifyCityChange(true);
    }

    @Override
    public void onContainerClick() {
        CityChangeManager.getInstance().notifyCityChange(false);
    }

    @Override
    public void onNextCityEntryClick() {
        // Uses the same fast-click guard as card clicks.
        if (FastClickUtils.getInstance().isFastDoubleClick()) {
            return;
        }
        CityChangeManager.getInstance().notifyNextCity(false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Each helper is released only if initAd created it; clearing mHandler also stops pending
        // scrollToBottom retries.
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
        mHandler.removeCallbacksAndMessages(null);
    }

    public void reBindCards(List<ImageModel> dbImageModels, CityModel currentCity) {
        // Needs initWidget to have run, as mCardContainer is used without a null check.
        mCardContainer.reBind(dbImageModels, currentCity);
    }

    public void scrollToTop() {
        if (mScrollView != null) {
            // Posted, so the scroll runs after the work already queued on the view.
            mScrollView.post(() -> {
                mScrollView.fullScroll(View.FOCUS_UP);
            });
        }
    }

    public void scrollToBottom() {
        //布局尚未测量完成时，延迟重试滚动
        mHandler.post(() -> {
            if (mScrollView != null && mCardContainer.getMeasuredHeight() != 0) {
                mScrollView.fullScroll(View.FOCUS_DOWN);
            } else {
                mHandler.post(this::scrollToBottom);
            }
        });
    }
}
