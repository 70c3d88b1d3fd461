/*
 * bindCard rebuilds every child: the cards with their per-column top margins, then the next-city
 * entry below the left column, then the optional scene card. reBind and notifyItemChanged only
 * rebind existing cards in place. This relies on cards being added first, so that child index
 * equals list index. Card taps, the entry, the scene card and short taps on empty space all report
 * through one OnCardClickListener.
 */
package com.daltedex.module_pixelpaint.view.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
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
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.daltedex.dialer.base.baseutil.BaseUtil;
import com.daltedex.module_pixelpaint.PixelPaintExpEntry;
import com.daltedex.module_pixelpaint.R;
import com.daltedex.module_pixelpaint.datacenter.ModelManager;
import com.daltedex.module_pixelpaint.datacenter.model.CityModel;
import com.daltedex.module_pixelpaint.datacenter.model.ImageModel;
import com.daltedex.module_pixelpaint.util.DimentionUtil;

import java.util.List;

/**
 * Cards of one city (FancyCardItem) in the same zigzag as FancyCardContainerView2: even indices in
 * the centre column, 3, 7 and 11 on the left, other odd ones on the right. After the cards come
 * the next-city entry and, when ads are on, the scene card that offers a lottery chance for a
 * video. Card i is child i, so notifyItemChanged can find it by index.
 */
public class FancyCardContainerView extends FrameLayout {
    /**
     * A container tap must end within this many milliseconds of the down event.
     */
    private static final long CLICK_LIMIT = 200L;

    private OnCardClickListener onCardClickListener;
    /**
     * Movement of up to twice this distance on each axis still counts as a tap.
     */
    private float mTouchSlop;
    /**
     * Kept so that reBindNextCityEntry can swap its image. It is null until the first bindCard.
     */
    private ImageView mIvNextCityEntry;
    private float mLastDownX, mLastDownY;
    private long mLastDownTime;

    public FancyCardContainerView(Context context) {
        this(context, null);
    }

    public FancyCardContainerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FancyCardContainerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The 24dp side padding insets the LEFT and RIGHT card columns from the edges.
        setPadding(DimentionUtil.dp2px(24), 0, DimentionUtil.dp2px(24), 0);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    private void loadBg(String picUrl) {
        // Loaded through the application context so the request is not tied to an activity.
        // RGB_565 drops alpha to halve the bitmap's memory.
        Glide.with(BaseUtil.getAppContext()).load(picUrl).asBitmap().format(DecodeFormat.PREFER_RGB_565).into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                setBackground(new BitmapDrawable(getResources(), resource));
            }
        });
    }

    public void bindCard(List<ImageModel> list, CityModel cityModel) {
        // An empty or null list leaves the previous children untouched.
        if (list == null || list.isEmpty()) {
            return;
        }
        // Clearing first keeps card i at child index i, which notifyItemChanged depends on.
        removeAllViews();
        if (cityModel != null && !TextUtils.isEmpty(cityModel.cityBackground)) {
            loadBg(cityModel.cityBackground);
        }
        // Each column starts at its own margin, and each later card in that column adds a step:
        // 197dp in the middle, 384dp on the sides.
        int leftTopMargin = DimentionUtil.dp2px(380);
        int middleTopMargin = DimentionUtil.dp2px(96);
        int rightTopMargin = DimentionUtil.dp2px(190);
        // Traced: card 0 in the middle at 96, 1 on the right at 190, 2 in the middle at 293, 3 on
        // the left at 380, 4 in the middle at 490, 5 on the right at 574, 7 on the left at 764
        // (all in dp).
        for (int i = 0; i < list.size(); i++) {
            FancyCardItem item = new FancyCardItem(getContext());
            bindItem(item, i, list.get(i));
            LayoutParams params = new LayoutParams(DimentionUtil.dp2px(96), DimentionUtil.dp2px(157));
            if (i % 2 == 0) {
                params.gravity = Gravity.CENTER_HORIZONTAL;
                if (i != 0) {
                    middleTopMargin += DimentionUtil.dp2px(197);
                }
                params.topMargin = middleTopMargin;
            } else if (i == 3 || i == 7 || i == 11) {
                params.gravity = Gravity.LEFT;
                if (i != 3) {
                    leftTopMargin += DimentionUtil.dp2px(384);
                }
                params.topMargin = leftTopMargin;
            } else {
                params.gravity = Gravity.RIGHT;
                if (i != 1) {
                    rightTopMargin += DimentionUtil.dp2px(384);
                }
                params.topMargin = rightTopMargin;
            }
            // The first card of an open city carries the tag of the home card intro.
            if (cityModel != null && cityModel.cityLockType == 0 && i == 0) {
                item.setTag(BaseUtil.getAppContext().getString(R.string.intro_tag_home_city_item));
            }
            addView(item, params);
        }
        // Placed 273dp below the last left-column margin. With 12 cards, card 11 sits at 1148dp,
        // so the entry goes at 1421dp. With fewer than 4 cards it uses the unchanged 380dp start.
        bindNextCityEntry(leftTopMargin + DimentionUtil.dp2px(273));
        // Picks the entry's image right away; bindNextCityEntry always sets the go-on image first.
        reBindNextCityEntry(cityModel);
        if (PixelPaintExpEntry.shouldShowAd()) {
            // Added after the entry, so every child after the cards is a non-card view.
            bindSceneView();
        }
        if (onCardClickListener != null) {
            // Fires only after all children, including the scene card, have been added.
            onCardClickListener.onViewsAdded();
        }
    }

    private void bindItem(FancyCardItem item, int index, ImageModel bean) {
        // The listener is set again on every bind. Each card tap hides the non-card children
        // before the tap is forwarded.
        item.setOnCardClickListener((position, cardItem, imageModel) -> {
            hideShowSceneView(View.INVISIBLE);
            if (onCardClickListener != null) {
                onCardClickListener.onCardClick(position, cardItem, imageModel);
            }
        });
        item.updateData(index, bean);
    }

    /**
     * index is a child index; other children than cards are skipped.
     */
    public void notifyItemChanged(int index, ImageModel bean) {
        // Out-of-range indices are ignored rather than throwing.
        View child = index >= 0 && index < getChildCount() ? getChildAt(index) : null;
        if (child instanceof FancyCardItem) {
            bindItem((FancyCardItem) child, index, bean);
        }
    }

    /**
     * Updates the cards in place, without a new layout.
     */
    public void reBind(List<ImageModel> list, CityModel cityModel) {
        if (list == null || list.isEmpty()) {
            return;
        }
        // Limited to existing children, so list entries past the built cards are ignored. At
        // indices where the child is not a card, notifyItemChanged skips it.
        for (int i = 0; i < getChildCount() && i < list.size(); i++) {
            notifyItemChanged(i, list.get(i));
        }
        reBindNextCityEntry(cityModel);
    }

    public void setOnCardClickListener(OnCardClickListener onCardClickListener) {
        this.onCardClickListener = onCardClickListener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastDownX = event.getX();
                mLastDownY = event.getY();
                mLastDownTime = System.currentTimeMillis();
                // Returning true on down makes this view receive the matching up or cancel event.
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Example: a release 150ms after the down, within the slop, counts as a tap; a
                // release at 250ms does not.
                boolean isClick = Math.abs(event.getX() - mLastDownX) < 2 * mTouchSlop
                        && Math.abs(event.getY() - mLastDownY) < 2 * mTouchSlop
                        && System.currentTimeMillis() - mLastDownTime < CLICK_LIMIT;
                if (isClick && onCardClickListener != null) {
                    onCardClickListener.onContainerClick();
                }
                break;
        }
        // The parent's result is returned after the tap check for up and cancel, and for every
        // other action.
        return super.onTouchEvent(event);
    }

    /**
     * Creates a new entry on each bindCard; the old one was dropped by removeAllViews.
     */
    private void bindNextCityEntry(int topMargin) {
        mIvNextCityEntry = new ImageView(getContext());
        mIvNextCityEntry.setImageResource(R.drawable.ic_to_next_city);
        mIvNextCityEntry.setOnClickListener(v -> {
            if (onCardClickListener != null) {
                onCardClickListener.onNextCityEntryClick();
            }
        });
        LayoutParams params = new LayoutParams(DimentionUtil.dp2px(181), DimentionUtil.dp2px(48));
        params.gravity = Gravity.CENTER_HORIZONTAL;
        params.topMargin = topMargin;
        // The 90dp bottom margin keeps space below the entry at the end of the container.
        params.bottomMargin = DimentionUtil.dp2px(90);
        addView(mIvNextCityEntry, params);
    }

    /**
     * Unlocked next city: "go on"; locked one: "unlock" when ads are on; none: "coming soon".
     */
    private void reBindNextCityEntry(CityModel cityModel) {
        if (cityModel == null || mIvNextCityEntry == null) {
            return;
        }
        // An empty afterCityName skips the lookup and shows the coming-soon image.
        CityModel nextCity = TextUtils.isEmpty(cityModel.afterCityName) ? null
                : ModelManager.getInstance().getCityByName(cityModel.afterCityName);
        if (nextCity == null) {
            mIvNextCityEntry.setImageResource(R.drawable.ic_expect_next_city);
        } else if (nextCity.cityLockType != 0 && PixelPaintExpEntry.shouldShowAd()) {
            mIvNextCityEntry.setImageResource(R.drawable.ic_unlock_next_city);
        } else {
            mIvNextCityEntry.setImageResource(R.drawable.ic_to_next_city);
        }
    }

    /**
     * The scene card in the free space of the left column: a video for one more lottery chance.
     */
    private void bindSceneView() {
        TextView sceneView = new TextView(getContext());
        sceneView.setText("看视频\n抽奖机会+1");
        sceneView.setGravity(Gravity.CENTER);
        sceneView.setTextColor(0xFFFFFFFF);
        sceneView.setBackgroundColor(0xFFFF8A37);
        sceneView.setOnClickListener(v -> {
            if (onCardClickListener != null) {
                onCardClickListener.onAdViewClick(v);
            }
        });
        LayoutParams params = new LayoutParams(DimentionUtil.dp2px(96), DimentionUtil.dp2px(60));
        params.gravity = Gravity.LEFT;
        // Sits at 190dp in the left column, above card 3, which starts at 380dp.
        params.topMargin = DimentionUtil.dp2px(190);
        addView(sceneView, params);
    }

    /**
     * Fades every child that is not a card (next-city entry, scene card) in or out over 100 ms.
     */
    public void hideShowSceneView(int visibility) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (!(child instanceof FancyCardItem)) {
                // Fades in from 0 to 1 for VISIBLE; any other value fades out from 1 to 0.
                Animation animation = new AlphaAnimation(visibility == View.VISIBLE ? 0f : 1f, visibility == View.VISIBLE ? 1f : 0f);
                animation.setDuration(100);
                child.startAnimation(animation);
                // Visibility changes at once, but a parent still draws a child with a running
                // animation, so the fade-out is visible before the child disappears.
                child.setVisibility(visibility);
            }
        }
    }

    /**
     * onViewsAdded is called at the end of each bindCard that gets a non-empty list.
     */
    public interface OnCardClickListener {
        void onCardClick(int pos, View cardItem, ImageModel bean);

        void onNextCityEntryClick();

        void onContainerClick();

        void onAdViewClick(View view);

        void onViewsAdded();
    }
}
