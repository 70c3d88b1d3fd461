/*
 * Vertical panel that slides between a collapsed and an expanded position by animating its own
 * translationY, holding a horizontal city gallery, a row of dots and a toolbar. Vertical drags,
 * toolbar taps (through call) and a tap on the selected gallery item all set mState first and then
 * call controlPanelWithAnimation. That method runs a 400 ms slide and drops requests while one is
 * running, and its end listener updates the toolbar arrow and, on expansion, the dots. Gallery
 * selections keep the dots, adapter and outer listener in step through mLastPosition.
 */
package com.daltedex.module_pixelpaint.track.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.daltedex.smartdialer.usage.StatRecorder;
import com.daltedex.module_pixelpaint.R;
import com.daltedex.module_pixelpaint.datacenter.model.CityModel;
import com.daltedex.module_pixelpaint.datacenter.model.ImageModel;
import com.daltedex.module_pixelpaint.framework.imageloader.ImageLoader;
import com.daltedex.module_pixelpaint.framework.stat.StatRec;
import com.daltedex.module_pixelpaint.framework.thread.Callback;
import com.daltedex.module_pixelpaint.track.CityAdapter;
import com.daltedex.module_pixelpaint.track.gallery.FlingRecycleView;
import com.daltedex.module_pixelpaint.track.gallery.GalleryLayoutManager;
import com.daltedex.module_pixelpaint.track.gallery.ScaleTransformer;
import com.daltedex.module_pixelpaint.track.listener.OnCityClickListener;
import com.daltedex.module_pixelpaint.track.listener.OnItemClickListener;
import com.daltedex.module_pixelpaint.util.DimentionUtil;
import com.daltedex.module_pixelpaint.util.NotchUtils;
import com.daltedex.module_pixelpaint.util.StringUtils;
import com.daltedex.module_pixelpaint.view.widget.intro.IntroManager;

import java.util.List;

public class CityTrackPanel extends LinearLayout implements Callback<String>, GalleryLayoutManager.OnItemSelectedListener, OnItemClickListener {

    /**
     * The two values of mState; the toolbar's setState compares against STATE_EXPANSION to pick
     * its arrow.
     */
    public static final int STATE_COLLAPSE = 1;
    public static final int STATE_EXPANSION = 2;

    CityTrackToolbar mCityTrackToolbar;
    private ObjectAnimator mAnimator;

    /**
     * Last pointer position, written by both touch callbacks so onTouchEvent measures each move
     * from the previous event either of them saw.
     */
    private int mLastX = 0;
    private int mLastY = 0;

    /**
     * translationY of the expanded panel, 182.5 dp converted to pixels in init; the collapsed
     * panel sits at 0.
     */
    private float mMaxTranslationY;
    private int mLastXIntercept = 0;
    private int mLastYIntercept = 0;
    private int mTouchSlop;
    /**
     * Set once a drag in onTouchEvent has started a slide, so one gesture starts at most one
     * slide; cleared on ACTION_DOWN in onInterceptTouchEvent.
     */
    private boolean mConsumeTouch;
    private FlingRecycleView mCityRv;
    private CityAdapter mAdapter;

    private LinearLayout mIndicatorContainer;
    /**
     * Padding on every side of each dot; the dot is twice this size, so neighbouring dots are
     * separated by two paddings.
     */
    private static final int INDICATOR_SPACE = DimentionUtil.dp2px(3);
    /**
     * Position last reported by onItemSelected, starting at 0; used to skip repeated selections
     * and to choose between scrolling and collapsing on a tap.
     */
    private int mLastPosition;
    private OnCityClickListener mOnCityClickListener;
    /**
     * Holds the target of the latest request, which can already name the new state while the slide
     * toward it is still running.
     */
    int mState = STATE_COLLAPSE;
    boolean mIsFirstExpansion = true;

    private Drawable mIndicatorNormal = null;
    private Drawable mIndicatorSelected = null;
    /**
     * Index of the city whose progress the toolbar shows; updateCityProgress ignores any other
     * index.
     */
    private int mLastUnlockCity;
    private List<CityModel> mCityModels;


    public CityTrackPanel(Context context) {
        this(context, null);
    }

    public CityTrackPanel(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public CityTrackPanel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }


    private void init() {
        inflate(getContext(), R.layout.view_citytrack_panel, this);
        setOrientation(LinearLayout.VERTICAL);
        mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        mMaxTranslationY = DimentionUtil.dp2px(182.5f);


        View placeView = findViewById(R.id.placeViewCityTrack);
        LinearLayout.LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, NotchUtils.getNotchHeight(getContext()));
        placeView.setLayoutParams(params);

        mCityTrackToolbar = findViewById(R.id.city_track_toolbar);
        // Toolbar taps come back through call(String) below.
        mCityTrackToolbar.setCallback(this);
        mCityRv = findViewById(R.id.track_rv);

        mIndicatorContainer = findViewById(R.id.container_Indicator);
        // The two dot drawables are built once here and shared by every indicator ImageView.
        initIndicatorDrawable(INDICATOR_SPACE*2, INDICATOR_SPACE*2);
    }

    private void initIndicatorDrawable(int width, int height){
        GradientDrawable normalDrawable = new GradientDrawable();
        normalDrawable.setShape(GradientDrawable.OVAL);
        // Unselected dots are white with alpha 0x4d, roughly 30% opacity; the selected dot below
        // is opaque white.
        normalDrawable.setColor(0x4dffffff);
        normalDrawable.setSize(width, height);
        mIndicatorNormal = new LayerDrawable(new GradientDrawable[]{normalDrawable});

        GradientDrawable selectedDrawable = new GradientDrawable();
        selectedDrawable.setShape(GradientDrawable.OVAL);
        selectedDrawable.setColor(0xffffffff);
        selectedDrawable.setSize(width, height);
        mIndicatorSelected = new LayerDrawable(new GradientDrawable[]{selectedDrawable});
    }

    /**
     * Null input leaves the panel unchanged. lastUnlockCity must be a valid index into cityModels,
     * or get throws; it becomes the gallery's starting item, the highlighted dot and the toolbar's
     * city name, and one dot is added per city.
     */
    public void initData(List<CityModel> cityModels, int lastUnlockCity) {
        if (cityModels == null){
            return ;
        }
        mCityModels = cityModels;
        initCityTrackView(cityModels, lastUnlockCity);
        initIndicator(cityModels.size(), lastUnlockCity);
        setCityName(cityModels.get(lastUnlockCity).cityName);
        mLastUnlockCity = lastUnlockCity;
    }

    /**
     * Requires initData to have stored the list and adapter. updateCityTrackView runs before
     * mLastUnlockCity is overwritten so it can compare old and new; the panel is then collapsed if
     * it is open.
     */
    public void updateData(int lastUnlockCity){
        updateCityTrackView(lastUnlockCity);
        setCityName(mCityModels.get(lastUnlockCity).cityName);
        collapsePanel();
        mLastUnlockCity = lastUnlockCity;
    }

    public void setOnCityClickListener(OnCityClickListener listener) {
        mOnCityClickListener = listener;
    }

    /**
     * Only the currently unlocked city is counted; a null list is ignored. A picture counts as
     * unlocked when completeGameLevels is non-empty, so 2 such pictures out of 5 call
     * setProgress(2, 5), a 40% bar.
     */
    public void updateCityProgress(int cityIndex, List<ImageModel> smallModels) {
        if (cityIndex != mLastUnlockCity){
            return ;
        }
        if (smallModels == null ){
            return ;
        }
        int unlockCount = 0 ;
        for (ImageModel model : smallModels) {
            if (!StringUtils.isEmptyOrNullStr(model.completeGameLevels)){
                unlockCount++;
            }
        }
        mCityTrackToolbar.setProgress(unlockCount, smallModels.size());
    }

    private void setCityName(String cityName) {
        mCityTrackToolbar.setCityName(cityName);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();
        boolean intercepted = false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mConsumeTouch = false;
                break;
            case MotionEvent.ACTION_MOVE: {
                int deltaX = x - mLastXIntercept;
                int deltaY = y - mLastYIntercept;
                if (Math.abs(deltaX) < Math.abs(deltaY)) {
                    if (Math.abs(deltaX) > mTouchSlop || Math.abs(deltaY) > mTouchSlop) {
                        intercepted = true;
                    }
                }
                break;
            }
            case MotionEvent.ACTION_UP: {
                break;
            }
            default:
                break;
        }

        // mLastX/mLastY are updated here too, so onTouchEvent's first move after interception
        // measures from this event.
        mLastX = x;
        mLastY = y;
        mLastXIntercept = x;
        mLastYIntercept = y;
        return intercepted;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_MOVE:
                int dy = y - mLastY;
                if (!mConsumeTouch) {
                    if (Math.abs(dy) > mTouchSlop) {
                        mConsumeTouch = true;
                        if (dy > 0) {
                            mState = STATE_EXPANSION;
                            StatRecorder.recordEvent("path_track", "track_slide_down");
                        } else {
                            mState = STATE_COLLAPSE;
                            StatRecorder.recordEvent("path_track", "track_slide_up");
                        }
                        controlPanelWithAnimation(mState);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                break;
            default:
                break;
        }
        mLastX = x;
        mLastY = y;
        return true;
    }

    /**
     * A request made while a slide is running is dropped. Starting from getTranslationY() instead
     * of a fixed end keeps the motion continuous when the panel is not resting at either end.
     */
    private void controlPanelWithAnimation(int state) {
        if (mAnimator != null && mAnimator.isRunning()) {
            return;
        }

        if (state == STATE_EXPANSION) {
            mAnimator = ObjectAnimator.ofFloat(this, "translationY", new float[]{getTranslationY(), mMaxTranslationY});
        } else {
            mAnimator = ObjectAnimator.ofFloat(this, "translationY", new float[]{getTranslationY(), 0});
        }
        mAnimator.setDuration(400);
        mAnimator.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {
                // state is the argument captured at start. The toolbar arrow only changes once the
                // slide ends. On expansion the dots are resynced to the gallery's selected item and
                // the guide goes on to its track step.
                if (state == STATE_COLLAPSE) {
                    mCityTrackToolbar.setState(STATE_COLLAPSE);
                } else {
                    switchIndicator(mLastPosition);
                    mCityTrackToolbar.setState(STATE_EXPANSION);
                    IntroManager.getInst().showCityTrackItemIntro();
                }
            }
        });
        mAnimator.start();
    }


    @Override
    public void call(String param) {
        if (mAnimator != null && mAnimator.isRunning()) {
            return;
        }
        if (mState == STATE_COLLAPSE) {
            mState = STATE_EXPANSION;
            IntroManager.getInst().onToolbarIntroClick();
        } else if (mState == STATE_EXPANSION) {
            mState = STATE_COLLAPSE;
        }
        controlPanelWithAnimation(mState);
    }

    /**
     * Does nothing when the panel is already collapsed.
     */
    public void collapsePanel() {
        // As with toolbar taps, a request during an animation is dropped without changing mState.
        if (mState == STATE_COLLAPSE || (mAnimator != null && mAnimator.isRunning())){
            return ;
        }
        mState = STATE_COLLAPSE;
        controlPanelWithAnimation(mState);
    }


    private void initCityTrackView(List<CityModel> dataList, int currentPosition) {
        // Flinging is turned off so the gallery does not coast after a swipe.
        mCityRv.setFlingAble(false);
        mAdapter = new CityAdapter(getContext(), dataList);
        GalleryLayoutManager layoutManager = new GalleryLayoutManager(RecyclerView.HORIZONTAL);
        // The unlocked city is the initial item, and both the selection and click listeners route
        // back into this panel.
        layoutManager.attach(mCityRv, currentPosition);
        layoutManager.setItemTransformer(new ScaleTransformer());
        mCityRv.setAdapter(mAdapter);
        mAdapter.setCurrentPosition(currentPosition);
        layoutManager.setOnItemSelectedListener(this);
        mAdapter.setOnItemClickListener(this);
        // Asks ImageLoader to preload each city's track icon once, when the data is set.
        preLoadCityTrackIcon(dataList);
    }

    private void preLoadCityTrackIcon(List<CityModel> models){
        for (CityModel model : models) {
            ImageLoader.get().url(model.cityTrackIcon).preload(getContext());
        }
    }

    /**
     * Refreshes all adapter items only when the unlocked city changed, and scrolls only when the
     * target differs from the last selected item.
     */
    private void updateCityTrackView(int currentPosition) {
        if (currentPosition != mLastUnlockCity) {
            mAdapter.notifyDataSetChanged();
        }
        if (currentPosition != mLastPosition) {
            mCityRv.smoothScrollToPosition(currentPosition);
        }
    }

    /**
     * One ImageView per city, padded by INDICATOR_SPACE on all sides; all start unselected before
     * the given position is highlighted.
     */
    private void initIndicator(int count, int position){
        for (int i=0;i<count;i++) {
            ImageView imageView = new ImageView(getContext());
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            imageView.setLayoutParams(params);
            imageView.setPadding(INDICATOR_SPACE, INDICATOR_SPACE, INDICATOR_SPACE, INDICATOR_SPACE);
            imageView.setImageDrawable(mIndicatorNormal);
            mIndicatorContainer.addView(imageView);
        }
        switchIndicator(position);
    }

    /**
     * Highlights only the dot at position; an index outside the dot range leaves every dot
     * unselected.
     */
    private void switchIndicator(int position) {
        for (int i = 0; i < mIndicatorContainer.getChildCount(); i++) {
            ImageView v = ((ImageView)mIndicatorContainer.getChildAt(i));
            if (position == i) {
                v.setImageDrawable(mIndicatorSelected);
            } else {
                v.setImageDrawable(mIndicatorNormal);
            }
        }
    }


    @Override
    public void onItemSelected(RecyclerView recyclerView, View item, int position) {
        if (mLastPosition == position){
            return ;
        }

        StatRecorder.recordEvent("path_privacy", "track_scroll_selected");
        switchIndicator(position);
        mAdapter.setCurrentPosition(position);
        if (mOnCityClickListener != null) {
            mOnCityClickListener.onCitySelected(item, position);
        }
        mLastPosition = position;
    }

    @Override
    public void onItemClick(int currentPosition) {
        StatRec.record("path_track", "city_show", new Pair<>("city", mCityModels.get(currentPosition).cityName));
        if (currentPosition != mLastPosition){
            mCityRv.smoothScrollToPosition(currentPosition);
        } else {
            collapsePanel();
        }
    }

    @Override
    public void onCityStatusClick(View item, int position) {
        if (mOnCityClickListener != null) {
            mOnCityClickListener.onCityStatusClick(item, position);
        }
    }
}
