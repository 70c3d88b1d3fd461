/*
 * Horizontally scrollable ViewGroup showing a wide background image with a marker per city placed
 * on it. init sizes the content from the screen width and CityTrackConfig's getPage() value and
 * stores the scale in CityTrackConfig. setData then rebuilds the children, each CityModel deriving
 * its real position and size from that scale. Horizontal drags are taken from the children,
 * followed with scrollBy and finished by a Scroller glide driven through computeScroll, with
 * edgeOffset keeping scrollX between 0 and content width minus screen width. Marker taps reach the
 * OnCityClickListener with the city's index.
 */
package com.daltedex.module_pixelpaint.track.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Scroller;

import com.daltedex.smartdialer.usage.StatRecorder;
import com.daltedex.module_pixelpaint.R;
import com.daltedex.module_pixelpaint.datacenter.model.CityModel;
import com.daltedex.module_pixelpaint.track.CityTrackConfig;
import com.daltedex.module_pixelpaint.track.listener.OnCityClickListener;
import com.daltedex.module_pixelpaint.util.DimentionUtil;

import java.util.List;

public class CityTrackView extends ViewGroup {

    /**
     * Content size in pixels, fixed in init from the scale; onMeasure reports it whatever the
     * parent allows.
     */
    private int mWidth;
    private int mHeight;

    private int mScreenWidth;

    private VelocityTracker mVelocityTracker;
    private int mMaximumVelocity;

    private Scroller mScroller;
    private int mTouchSlop;

    private List<CityModel> mCityList;
    private OnCityClickListener mOnCityClickListener;

    private int mLastX = 0;
    private int mLastXIntercept = 0;
    private int mLastYIntercept = 0;

    public CityTrackView(Context context) {
        this(context, null);
    }

    public CityTrackView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public CityTrackView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        mScroller = new Scroller(getContext());
        mVelocityTracker = VelocityTracker.obtain();
        mMaximumVelocity = ViewConfiguration.get(getContext()).getScaledMaximumFlingVelocity();
        mScreenWidth = DimentionUtil.getScreenWidth(getContext());
        mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();

        // The 1080-unit design width is stretched across getPage() screen widths: a 720 px screen
        // with getPage() 3 gives scale 2, so content is 2160 × 365 px. The scale and piece sizes
        // must be stored before setData, since addItem reads them back.
        float scale = (float) mScreenWidth * CityTrackConfig.getInstance().getPage() / 1080f;
        CityTrackConfig.getInstance().setScale(scale)
                .setPieceSize(54f)
                .setPieceAnimationSize(90f);


        mWidth = (int) (scale * 1080);
        mHeight = (int) (scale * 182.5f);

        // The background is child 0, so it is drawn under every marker added later.
        addBackgroundImage();
    }

    private void addBackgroundImage() {
        ImageView iv = new ImageView(getContext());
        iv.setImageResource(R.drawable.city_track_bg);
        addView(iv, new LayoutParams(mWidth, mHeight));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        measureChildren(widthMeasureSpec, heightMeasureSpec); //子view的确切值
        setMeasuredDimension(mWidth, mHeight);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                // Every child is laid out at the origin with its measured size; markers and halos
                // reach their places through setX/setY, which offset them by translation from
                // here.
                int left = 0;
                int top = 0;
                int right = left + child.getMeasuredWidth();
                int bottom = top + child.getMeasuredHeight();
                child.layout(left, top, right, bottom);
            }
        }
    }

    /**
     * Clears all markers and halos, re-adds the background first, then adds one marker per city
     * with its list index as position.
     */
    public void setData(List<CityModel> cityModels) {
        this.removeAllViews();
        addBackgroundImage();
        for (int i=0;i<cityModels.size();i++) {
            addItem(cityModels.get(i), i);
        }
    }

    /**
     * Writes sizes and scale from CityTrackConfig into the passed model before the view reads it.
     * A click is logged with the city name and reported with the index given here.
     */
    public void addItem(CityModel model, final int position) {
        final CityView cityView = new CityView(getContext());
        model.width = CityTrackConfig.getInstance().getPieceSize();
        model.height = CityTrackConfig.getInstance().getPieceSize();
        model.animationWidth = CityTrackConfig.getInstance().getPieceAnimationSize();
        model.animationHeight = CityTrackConfig.getInstance().getPieceAnimationSize();
        model.scale = CityTrackConfig.getInstance().getScale();
        cityView.setCityModel(model);
        addItem(cityView);
        cityView.setOnClickListener(v -> {
            StatRecorder.recordEvent("path_track", model.cityName);
            if (mOnCityClickListener != null) {
                mOnCityClickListener.onCitySelected(cityView, position);
            }
        });
    }

    /**
     * A selected city's halo is added before its marker so it draws beneath it. State 2 is used
     * for a selected city, 1 for an unlocked one and 3 otherwise, with selection taking precedence
     * over unlock.
     */
    public void addItem(CityView cityView) {
        CityModel cityModel = cityView.getCityModel();
        if (cityModel.isSelected) {
            addAnimationItem(cityModel);
        }
        LayoutParams params = new LayoutParams((int) cityModel.getRealWidth(), (int) cityModel.getRealHeight());
        addView(cityView, params);
        float x = cityModel.getRealX();
        float y = cityModel.getRealY();
        cityView.setX(x);
        cityView.setY(y);

        if (cityModel.isSelected) {
            cityView.setState(2);
        } else if (cityModel.isCityUnlock()) {
            cityView.setState(1);
        } else {
            cityView.setState(3);
        }
        cityView.setText(cityModel.cityName);
    }

    /**
     * The halo uses the model's animation size and position, with the image fitted inside by
     * FIT_CENTER.
     */
    public void addAnimationItem(CityModel cityModel) {
        ImageView haloView = new ImageView(getContext());
        haloView.setImageResource(R.drawable.city_animation_bg);
        haloView.setScaleType( ImageView.ScaleType.FIT_CENTER);

        LayoutParams params = new LayoutParams((int) cityModel.getAnimationRealWidth(), (int) cityModel.getAnimationRealHeight());
        addView(haloView, params);
        float x = cityModel.getAnimationRealX();
        float y = cityModel.getAnimationRealY();
        haloView.setX(x);
        haloView.setY(y);
    }

    public void setOnCityClickListener(OnCityClickListener onCityClickListener) {
        mOnCityClickListener = onCityClickListener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();
        boolean intercepted = false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (!mScroller.isFinished()) {
                    mScroller.abortAnimation();
                }
                break;
            case MotionEvent.ACTION_MOVE: {
                int deltaX = x - mLastXIntercept;
                int deltaY = y - mLastYIntercept;
                if (Math.abs(deltaX) > Math.abs(deltaY)) {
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

        mLastX = x;
        mLastXIntercept = x;
        mLastYIntercept = y;
        return intercepted;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every event feeds the tracker, so the velocity at lift reflects the whole drag.
        mVelocityTracker.addMovement(event);
        int x = (int) event.getX();
        int y = (int) event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (!mScroller.isFinished()) {
                    mScroller.abortAnimation();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // A finger moving right (deltaX > 0) scrolls the content left, hence the negation
                // before clamping.
                int deltaX = x - mLastX;
                scrollBy(edgeOffset(-deltaX), 0);
                break;
            case MotionEvent.ACTION_UP:
                // Velocity is in px per second, capped at the system maximum, and a quarter of it
                // becomes the glide distance. A leftward -2000 px/s gives -500, negated to a 500
                // px scroll clamped at the right edge; the tracker is then cleared for the next
                // gesture.
                mVelocityTracker.computeCurrentVelocity(1000, mMaximumVelocity);
                int velocityX = (int) (mVelocityTracker.getXVelocity() / 4f);
                smoothScrollBy(edgeOffset(-velocityX));
                mVelocityTracker.clear();
                break;
            default:
                break;
        }
        mLastX = x;
        return true;
    }

    /**
     * Turns a wanted scroll step into one that keeps scrollX within 0 to mWidth - mScreenWidth; at
     * scrollX 100, a step of -300 becomes -100, stopping at 0.
     */
    private int edgeOffset(int offset) {
        int curX = getScrollX();
        int nextX = offset + curX;
        int maxScrollX = mWidth - mScreenWidth;
        int targetX;
        if (nextX < 0) {
            targetX = 0;
        } else if (nextX > maxScrollX) {
            targetX = maxScrollX;
        } else {
            targetX = nextX;
        }
        return targetX - curX;
    }

    /**
     * Starts a 500 ms Scroller run from the current scrollX; the invalidate leads the framework to
     * call computeScroll.
     */
    private void smoothScrollBy(final int offset) {
        mScroller.startScroll(getScrollX(), 0, offset, 0, 500);
        invalidate();
    }

    @Override
    public void computeScroll() {
        if (mScroller.computeScrollOffset()) {
            scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
            postInvalidate();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A view attached again after a detach takes a new tracker.
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Returns the tracker obtained in init or on the last attach.
        mVelocityTracker.recycle();
        mVelocityTracker = null;
        super.onDetachedFromWindow();
    }
}
