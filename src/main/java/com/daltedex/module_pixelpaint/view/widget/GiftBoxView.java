/*
 * Shows a gift box on a puzzle once half of it is finished, either at once or dropping in from
 * above, and then bobs it up and down until cancelled. Every display method does nothing when ads
 * were disabled at construction. The bounce chains itself: each run's end starts the next one with
 * a smaller amplitude, and only cancelAnim stops the chain.
 */
package com.daltedex.module_pixelpaint.view.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;

import com.daltedex.base.tplog.TLog;
import com.daltedex.dialer.base.pref.PrefUtil;
import com.daltedex.smartdialer.usage.StatRecorder;
import com.daltedex.module_pixelpaint.PixelPaintExpEntry;
import com.daltedex.module_pixelpaint.datacenter.model.ImageModel;

public class GiftBoxView extends AppCompatImageView {
    /**
     * Cleared by cancelAnim and never set back in this class, so a cancelled box cannot bounce
     * again.
     */
    private boolean mGiftBoxBounceAnimRun = true;
    private boolean mShouldShowAd;

    public GiftBoxView(Context context) {
        this(context, null);
    }

    public GiftBoxView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GiftBoxView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Read once, so later changes to the ad switch don't affect this view.
        mShouldShowAd = PixelPaintExpEntry.shouldShowAd();
    }

    public void checkShow(ImageModel bean) {
        if (!mShouldShowAd)
            return;
        // Both keys combine a prefix with realId and level, so each place and difficulty is
        // tracked separately.
        boolean click = PrefUtil.getKeyBoolean("puzzle_gift_box_click_prefix" + bean.realId + bean.level, false);
        boolean isHalfFinish = PrefUtil.getKeyBoolean("puzzle_complete_half_prefix" + bean.realId + bean.level, false);
        // 如果礼物盒上次点击过就不显示，或者如果没有完成一半也不显示
        if (click || !isHalfFinish) {
            return;
        }
        setVisibility(VISIBLE);
        // Posted to the message queue so the bounce starts after the current pass, once the
        // visibility change has been handled.
        post(() -> {
            showGiftBoxBounceAnim(-9);
        });
        StatRecorder.recordEvent("path_puzzle", "puzzle_gift_box_show");
    }

    public void showGiftBoxDropAnim() {
        if (!mShouldShowAd)
            return;
        setVisibility(View.VISIBLE);
        // 从上方落下的动画
        TranslateAnimation dropAnimation = new TranslateAnimation(0f, 0f, -1000f, 0f);
        dropAnimation.setInterpolator(new AccelerateInterpolator());
        dropAnimation.setDuration(1000);
        dropAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                GiftBoxView.this.showGiftBoxBounceAnim(-9);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        startAnimation(dropAnimation);
        StatRecorder.recordEvent("path_puzzle", "puzzle_gift_box_show");
    }

    public void showGiftBoxBounceAnim(int y) {
        if (!mShouldShowAd)
            return;
        if (!mGiftBoxBounceAnimRun)
            return;
        // Amplitude trace: -9, -6, -3, then 0 resets to -9, so the pattern repeats every four
        // 300ms runs.
        if (y >= 0)// 幅度衰减到0后重新从-9开始
            y = -9;
        TranslateAnimation bounceAnimation = new TranslateAnimation(0f, 0f, 0f, y);
        // One sine period: up by |y| px, back through rest to |y| below, then back to rest.
        bounceAnimation.setInterpolator(new CycleInterpolator(1));
        bounceAnimation.setDuration(300);
        // A copy is needed because the anonymous listener can only capture an effectively final
        // value.
        int finalY = y;
        bounceAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                GiftBoxView.this.showGiftBoxBounceAnim(finalY + 3);
                TLog.i("GiftBoxView", "showGiftBoxBounceAnim onAnimationEnd");
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        startAnimation(bounceAnimation);
    }

    public void cancelAnim() {
        mGiftBoxBounceAnimRun = false;
        // The run flag is already false, so even if the current bounce reports its end, no further
        // bounce starts.
        setVisibility(View.INVISIBLE);
        clearAnimation();
    }
}
