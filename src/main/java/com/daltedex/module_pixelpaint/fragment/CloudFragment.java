/*
 * Shows one city's page. loadData reads the position and city name from the arguments, builds one
 * rounded tile per character of the name, and fills in two piece-count texts from ModelManager.
 * The unlock button either starts a rewarded video or unlocks at once. In the video path the
 * unlock runs later, from onVideoClosed. Both paths end in unlockCity, which marks the city
 * unlocked in ModelManager and then posts a "home_update_city" event. loadData uses the views
 * bound in initWidget, so it needs initWidget to have run first.
 */
package com.daltedex.module_pixelpaint.fragment;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.daltedex.dialer.base.baseutil.BaseUtil;
import com.daltedex.smartdialer.usage.StatRecorder;
import com.daltedex.dialer.base.ui.ToastUtil;
import com.daltedex.module_pixelpaint.PixelPaintExpEntry;
import com.daltedex.module_pixelpaint.R;
import com.daltedex.module_pixelpaint.base.LazyFragment;
import com.daltedex.module_pixelpaint.commercial.RewardVideoAdHelper;
import com.daltedex.module_pixelpaint.commercial.listener.IVideoRewardCallback;
import com.daltedex.module_pixelpaint.common.Constants;
import com.daltedex.module_pixelpaint.common.MessageEvent;
import com.daltedex.module_pixelpaint.datacenter.ModelManager;
import com.daltedex.module_pixelpaint.manager.CityChangeManager;
import com.daltedex.module_pixelpaint.util.DimentionUtil;
import com.daltedex.module_pixelpaint.util.FastClickUtils;
import com.daltedex.module_pixelpaint.view.HanRoundedTextView;

import java.util.List;

public class CloudFragment extends LazyFragment implements View.OnClickListener, IVideoRewardCallback {

    /**
     * Argument keys written by newInstance and read back in loadData.
     */
    private static final String KEY_CURRENT_POSITION = "CURRENT_POSITION";
    private static final String KEY_CITY_NAME = "CITY_NAME";

    private LinearLayout mCityNameContainer;
    private TextView mTvCityPiece;
    private TextView mTvAllPiece;
    private ImageView mIvUnlockNext;
    private ImageView mIvGiftBox;

    /**
     * Set only from the arguments; stays 0 if there are none, which makes the remaining-city count
     * 10.
     */
    private int mPosition;
    private String mCityName;

    // 激励视频广告对象
    private RewardVideoAdHelper mAdHelper;

    /**
     * Puts the values in the arguments Bundle rather than in fields, because Android restores a
     * fragment's arguments when it re-creates the fragment.
     */
    public static CloudFragment newInstance(int position, String cityName) {
        CloudFragment fragment = new CloudFragment();
        Bundle args = new Bundle();
        args.putInt(KEY_CURRENT_POSITION, position);
        args.putString(KEY_CITY_NAME, cityName);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_cloud;
    }

    @Override
    protected void initWidget() {
        mCityNameContainer = mRootView.findViewById(R.id.city_name_container);
        mTvCityPiece = mRootView.findViewById(R.id.tv_city_piece);
        mTvAllPiece = mRootView.findViewById(R.id.tv_all_piece);
        mIvUnlockNext = mRootView.findViewById(R.id.iv_unlock_next);
        mIvGiftBox = mRootView.findViewById(R.id.iv_gift_box);

        mIvUnlockNext.setOnClickListener(this);
        mIvGiftBox.setOnClickListener(this);

        initBackground();
    }

    /**
     * Uses the application context and prefers RGB_565, which takes 2 bytes per pixel instead of 4
     * for ARGB_8888; the root background is set only once the bitmap is ready.
     */
    private void initBackground() {
        Glide.with(BaseUtil.getAppContext())
                .load(R.drawable.bg_city_cloud)
                .asBitmap()
                .format(DecodeFormat.PREFER_RGB_565)
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource,
                                                GlideAnimation<? super Bitmap> transition) {
                        mRootView.setBackground(new BitmapDrawable(resource));
                    }
                });
    }

    @Override
    @SuppressLint("StringFormatMatches")
    protected void loadData() {

        // With no arguments both fields keep their defaults, so the city name is null and
        // updateCityName returns without building tiles.
        if (getArguments() != null) {
            mPosition = getArguments().getInt(KEY_CURRENT_POSITION);
            mCityName = getArguments().getString(KEY_CITY_NAME);
        }

        updateCityName(mCityName);

        // The count for this city is multiplied by the cities left: at position 3 with a count of
        // 4, the texts get 4, then 7 and 28.
        int count = ModelManager.getInstance().getBenefitPiecesImageModelCountByCity(mCityName);

        mTvCityPiece.setText(getResources()
                .getString(R.string.cloud_city_piece, count));
        mTvAllPiece.setText(getResources().getString(R.string.cloud_all_piece, 10 - mPosition,
                count * (10 - mPosition)));


        // The helper lives here and not in initWidget, so clicks that start an ad depend on
        // loadData having run; its results come back to onVideoClosed or onVideoFailed.
        mAdHelper = new RewardVideoAdHelper(mContext, Constants.TU_BUY_TICKET);
        mAdHelper.setCallback(this);
    }

    /**
     * 更新城市名称，每个字一个视图
     */
    public void updateCityName(String cityName) {
        // A null or empty name leaves any tiles already shown in place.
        if (TextUtils.isEmpty(cityName)) {
            return;
        }

        // Clears old tiles so that repeated calls replace the name instead of appending to it.
        mCityNameContainer.removeAllViews();

        for (int i = 0; i < cityName.length(); i++) {
            // 每个视图使用独立的布局参数，避免共享后首个字也被设置左边距
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    DimentionUtil.dp2px(36), DimentionUtil.dp2px(48));
            // Takes one UTF-16 char per tile, so a character outside the Basic Multilingual Plane
            // would span two tiles.
            String name = cityName.substring(i, i + 1);
            HanRoundedTextView textView = new HanRoundedTextView(getContext());
            textView.setBackgroundResource(R.drawable.cloud_city_title_bg);
            textView.setTextColor(0xFF9B4A16);
            textView.setGravity(Gravity.CENTER);
            textView.setTextSize(26);
            textView.setText(name);

            // Only tiles after the first get a 10dp gap; three characters take 3×36 + 2×10 = 128dp
            // of width.
            if (i != 0) {
                layoutParams.leftMargin = DimentionUtil.dp2px(10);
            }

            mCityNameContainer.addView(textView, layoutParams);
        }
    }


    @Override
    protected void lazyLoad() {

    }

    @Override
    public void onClick(View v) {
        // Rapid repeat taps are dropped before any stat is recorded or any ad is started.
        if (FastClickUtils.getInstance().isFastDoubleClick()) {
            return;
        }
        if (v == mIvUnlockNext) {

            StatRecorder.recordEvent("path_homepage", "cloud_next_city_click");

            // With ads on, the unlock is deferred to onVideoClosed and the toast is shown as soon
            // as the ad starts; with ads off, the city unlocks right away.
            if (PixelPaintExpEntry.shouldShowAd()) {
                mAdHelper.startRewardAD(mIvUnlockNext, null);
                ToastUtil.showMessage(mContext,
                        "\u770b\u4e00\u5c0f\u6bb5\u5e7f\u544a\u89c6\u9891\u5373\u53ef\u62b5\u8fbe\u4e0b\u4e00\u7ad9~");
            } else {
                unlockCity();
            }
        } else if (v == mIvGiftBox) {

            StatRecorder.recordEvent("path_homepage", "cloud_gift_box_click");

            ToastUtil.showMessage(mContext,
                    "\u6253\u5361\u5168\u90e8\u666f\u70b9 \u5927\u5956\u7b49\u4f60\u8d62!");
        }
    }

    /**
     * Closing the video unlocks the city; onVideoFailed is empty, so a failed video leaves the
     * city locked.
     */
    @Override
    public void onVideoClosed(View view, List list) {
        unlockCity();
    }

    @Override
    public void onVideoFailed(View view, List list) {

    }

    /**
     * Updates the model first so that subscribers handling the posted event read the unlocked
     * state.
     */
    private void unlockCity() {
        ModelManager.getInstance().unlockCity(mCityName);
        //更新首页的地图、解锁城市
        org.greenrobot.eventbus.EventBus.getDefault().post(new MessageEvent("home_update_city",
                mCityName));
    }

    /**
     * Each time this page becomes visible, it asks CityChangeManager to hide the next-city control
     * with View.GONE.
     */
    @Override
    public void onFragmentVisible() {
        super.onFragmentVisible();
        CityChangeManager.getInstance().notifyNextCityVisibility(View.GONE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Null when the fragment is destroyed before loadData created the helper.
        if (mAdHelper != null) {
            mAdHelper.onDestroy();
        }
    }
}
