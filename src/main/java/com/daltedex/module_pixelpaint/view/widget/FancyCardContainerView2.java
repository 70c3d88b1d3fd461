/*
 * Lays out a city's picture cards in a staggered three-column grid over a background image loaded
 * from the city's URL, then adds a next-city button and a looping intro animation below them.
 * bindCard builds all of this from scratch. reBind and notifyItemChanged later update the existing
 * cards in place, so they rely on the cards being the first children, in list order. Card taps,
 * the next-city button, plain taps on the container and the end of building are all reported
 * through one OnCardClickListener. A card tap also fades out the non-card children through
 * hideShowSceneView.
 */
package com.daltedex.module_pixelpaint.view.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.daltedex.dialer.base.baseutil.BaseUtil;
import com.daltedex.smartdialer.usage.StatRecorder;
import com.daltedex.module_pixelpaint.util.DimentionUtil;
import com.daltedex.module_pixelpaint.PixelPaintExpEntry;
import com.daltedex.module_pixelpaint.R;
import com.daltedex.module_pixelpaint.datacenter.ModelManager;
import com.daltedex.module_pixelpaint.datacenter.model.CityModel;
import com.daltedex.module_pixelpaint.datacenter.model.ImageModel;
import com.daltedex.module_pixelpaint.util.LottieAnimUtils;

import java.util.List;

public class FancyCardContainerView2 extends FrameLayout {

    private OnCardClickListener onCardClickListener;
    /**
     * Top margins of the left, centre and right columns. bindCard sets their first values, then
     * advances each one as it places a card, and bindNextCityEntry reads the left value to position
     * itself.
     */
    private int mLeftTopMargin, mMiddleTopMargin, mRightTopMargin;
    /**
     * System touch slop in pixels; isClick allows movement of up to twice this on each axis.
     */
    private float mTouchSlop;
    /**
     * Created by bindNextCityEntry; reBindNextCityEntry only swaps its image and expects it to
     * exist already.
     */
    private ImageView mIvNextCityEntry;
    /**
     * Kept so onDetachedFromWindow can stop the looping intro animation.
     */
    private LottieAnimationView mLav;

    public FancyCardContainerView2(@NonNull Context context) {
        this(context, null);
    }

    public FancyCardContainerView2(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FancyCardContainerView2(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The 24dp side padding keeps the LEFT- and RIGHT-gravity cards away from the edges.
        setPadding(DimentionUtil.dp2px(24), 0, DimentionUtil.dp2px(24), 0);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    private void loadBg(String picUrl) {
        // RGB_565 uses 2 bytes per pixel instead of 4, which matters for a large background. The
        // callback replaces the view background whenever the bitmap arrives, which can be after
        // bindCard has returned.
        Glide.with(BaseUtil.getAppContext()).load(picUrl).asBitmap().format(DecodeFormat.PREFER_RGB_565).into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                BitmapDrawable bg = new BitmapDrawable(resource);
                setBackground(bg);
            }
        });
    }

    public void bindCard(List<ImageModel> list, CityModel cityModel) {
        // A null or empty list leaves the current children and background untouched.
        if (list == null || !(list.size() >= 1))
            return;
        // After clearing, cards occupy indices 0..n-1, then come the next-city button and the
        // intro animation; reBind depends on this order.
        removeAllViews();
        // These are the starting column offsets; the first card placed in each column uses them
        // unchanged.
        mLeftTopMargin = DimentionUtil.dp2px(380);
        mMiddleTopMargin = DimentionUtil.dp2px(96);
        mRightTopMargin = DimentionUtil.dp2px(190);
        if (cityModel != null && !TextUtils.isEmpty(cityModel.cityBackground)) {
            loadBg(cityModel.cityBackground);
        }
        for (int i = 0; i < list.size(); i++) {
            ImageModel bean = list.get(i);
            FancyCardItem2 item = new FancyCardItem2(getContext());
            // Forwards the bean captured for this index, after fading out the non-card children.
            item.setOnCardClickListener((position, cardItem, imageModel) -> {
                hideShowSceneView(View.INVISIBLE);
                if (onCardClickListener != null) {
                    onCardClickListener.onCardClick(position, cardItem, bean);
                }
            });
            item.updateData(i, bean);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(DimentionUtil.dp2px(96), DimentionUtil.dp2px(157));
            // Even indices fill the centre column in 197dp steps: i=0 at 96dp, i=2 at 293dp, i=4
            // at 490dp.
            if (i % 2 == 0) {// 偶数居中
                params.gravity = Gravity.CENTER_HORIZONTAL;
                if (i != 0)// 第一个不用加margin,是置顶的
                    mMiddleTopMargin += DimentionUtil.dp2px(197);
                params.topMargin = mMiddleTopMargin;
            } else {// 奇数左右洗牌
                // Odd indices 3, 7 and 11 go left at 380, 764 and 1148dp. Every other odd index
                // goes right, starting at 190dp: i=1 at 190, i=5 at 574, i=9 at 958. Both side
                // columns step by 384dp.
                if (i == 3 || i == 7 || i == 11) {// 左
                    params.gravity = Gravity.LEFT;
                    if (i != 3)// 第一个不用加margin,是置顶的
                        mLeftTopMargin += DimentionUtil.dp2px(384);
                    params.topMargin = mLeftTopMargin;
                } else {// 右
                    params.gravity = Gravity.RIGHT;
                    if (i != 1)// 第一个不用加margin,是置顶的
                        mRightTopMargin += DimentionUtil.dp2px(384);
                    params.topMargin = mRightTopMargin;
                }
            }
            item.setLayoutParams(params);
            // 给第一个显示的item加个tag，用来做引导
            if (cityModel != null && cityModel.cityLockType == 0 && i == 0) {
                // Only the first card of an unlocked city (lock type 0) gets this tag.
                item.setTag(BaseUtil.getAppContext().getString(R.string.intro_tag_home_city_item));
            }
            addView(item);
        }

        // 展示底部下一城市引导
        bindNextCityEntry();
        // Must come after bindNextCityEntry, which creates the button whose image this chooses.
        reBindNextCityEntry(cityModel);
        // 关卡介绍小人
        addIntroAnim();

        // 通知卡片已添加
        if (onCardClickListener != null) {
            // Fired after every child has been added, so the listener sees the complete set of
            // views.
            onCardClickListener.onViewsAdded();
        }
    }

    private void addIntroAnim() {
        mLav = new LottieAnimationView(getContext());
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(DimentionUtil.dp2px(67), DimentionUtil.dp2px(50));
        // Fixed 171dp from the top at the left edge, however many cards there are.
        params.topMargin = DimentionUtil.dp2px(171);
        params.gravity = Gravity.LEFT;
        addView(mLav, params);
        // Loops the jt_json asset until onDetachedFromWindow cancels it.
        LottieAnimUtils.startLottieAnim(mLav, "jt_json", true);
    }

    public void notifyItemChanged(int index, ImageModel bean) {
        // An out-of-range index makes getChild return null. That fails the instanceof check and
        // makes the call a no-op, and the button and animation children are skipped the same way.
        View child = getChild(index);
        if (child instanceof FancyCardItem2) {
            FancyCardItem2 item = (FancyCardItem2) child;
            // Unlike the listener set in bindCard, this one forwards the model passed by the
            // card's own callback.
            item.setOnCardClickListener((position, cardItem, imageModel) -> {
                hideShowSceneView(View.INVISIBLE);
                if (onCardClickListener != null) {
                    onCardClickListener.onCardClick(position, cardItem, imageModel);
                }
            });
            item.updateData(index, bean);
        }
    }

    public void reBind(List<ImageModel> list, CityModel cityModel) {
        if (list == null || !(list.size() >= 1))
            return;
        // Cards are never added or removed here. List entries beyond the current card count land
        // on the button and animation indices, or past the last child, and are ignored.
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            if (i < list.size())
                notifyItemChanged(i, list.get(i));
        }
        // Needs an earlier bindCard so that the button exists.
        reBindNextCityEntry(cityModel);
    }

    private View getChild(int index) {
        int childCount = getChildCount();
        if (index >= 0 && index < childCount) {
            return getChildAt(index);
        }
        return null;
    }

    public void setOnCardClickListener(OnCardClickListener onCardClickListener) {
        this.onCardClickListener = onCardClickListener;
    }

    private float mLastDownX, mLastDownY;
    private long mLastDownTime;
    private static final long CLICK_LIMIT = 200L;

    /**
     * ACTION_DOWN returns true so the rest of the gesture reaches this view. UP is judged as a tap
     * or a drag; CANCEL is never a tap.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A CANCEL, or an UP that moved too far or took too long, counts as a drag. It is
                // logged as a slop event instead of being reported as a container tap.
                if (event.getAction() == MotionEvent.ACTION_UP && isClick(event)) {
                    if (onCardClickListener != null) {
                        onCardClickListener.onContainerClick();
                    }
                } else {
                    StatRecorder.recordEvent("path_homepage", "home_slop_event");

                }
                break;
            case MotionEvent.ACTION_DOWN:
                mLastDownX = event.getX();
                mLastDownY = event.getY();
                mLastDownTime = System.currentTimeMillis();
                return true;
        }
        // MOVE and any other action fall through to FrameLayout's default handling.
        return super.onTouchEvent(event);
    }

    private boolean isClick(MotionEvent event) {
        float xDiff = Math.abs(event.getX() - mLastDownX);
        float yDiff = Math.abs(event.getY() - mLastDownY);
        long timeDiff = System.currentTimeMillis() - mLastDownTime;
        // Example: with an 8px slop, an UP 15px from the down point within 150ms is a tap, but one
        // 16px away, or 200ms later, is not.
        return xDiff < (2 * mTouchSlop) && yDiff < (2 * mTouchSlop) && timeDiff < CLICK_LIMIT;
    }

    private void bindNextCityEntry() {
        mIvNextCityEntry = new ImageView(getContext());
        mIvNextCityEntry.setImageResource(R.drawable.ic_to_next_city);
        mIvNextCityEntry.setOnClickListener(v -> {
            if (onCardClickListener != null) {
                onCardClickListener.onNextCityEntryClick();
            }
        });
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(DimentionUtil.dp2px(181), DimentionUtil.dp2px(48));
        params.gravity = Gravity.CENTER_HORIZONTAL;
        // Placed 273dp below the final left-column offset. With 12 cards that is 1148 + 273 =
        // 1421dp; with fewer than 8 cards the left offset is still 380dp, so the button sits at
        // 653dp.
        params.topMargin = mLeftTopMargin + DimentionUtil.dp2px(273);
        params.bottomMargin = DimentionUtil.dp2px(90);
        mIvNextCityEntry.setLayoutParams(params);
        addView(mIvNextCityEntry);
    }

    private void reBindNextCityEntry(CityModel cityModel) {
        if (cityModel == null) {
            return;
        }
        String nextCityName = cityModel.afterCityName;
        if (!TextUtils.isEmpty(nextCityName)) {
            CityModel nextCity = ModelManager.getInstance().getCityByName(nextCityName);
            if (nextCity != null) {
                // Lock type 0 means unlocked, as in the guide-tag test. A locked next city shows
                // the unlock image only when ads are enabled, and the plain next-city image
                // otherwise.
                if (nextCity.cityLockType == 0) {
                    mIvNextCityEntry.setImageResource(R.drawable.ic_to_next_city);
                } else {
                    mIvNextCityEntry.setImageResource(PixelPaintExpEntry.shouldShowAd() ? R.drawable.ic_unlock_next_city : R.drawable.ic_to_next_city);
                }
            } else {
                // An after-city name that ModelManager doesn't know is shown like a missing name,
                // with the expect image.
                mIvNextCityEntry.setImageResource(R.drawable.ic_expect_next_city);
            }
        } else {
            mIvNextCityEntry.setImageResource(R.drawable.ic_expect_next_city);
        }
    }

    public void hideShowSceneView(int visibility) {
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChild(i);
            // Only the next-city button and the intro animation are faded; the cards are left as
            // they are.
            if (child != null && !(child instanceof FancyCardItem2)) {// 不是卡片
                // Fades from 0 to 1 for VISIBLE and from 1 to 0 for anything else, over 100ms. The
                // visibility changes at once, and the animation only draws the fade.
                Animation animation = new AlphaAnimation(visibility == View.VISIBLE ? 0f : 1f, visibility == View.VISIBLE ? 1f : 0f);
                animation.setDuration(100);
                child.startAnimation(animation);
                child.setVisibility(visibility);
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mLav != null && mLav.isAnimating()) {
            mLav.cancelAnimation();
        }
    }

    public interface OnCardClickListener {
        void onCardClick(int pos, View cardItem, ImageModel bean);

        void onNextCityEntryClick();

        void onContainerClick();

        void onViewsAdded();
    }
}
