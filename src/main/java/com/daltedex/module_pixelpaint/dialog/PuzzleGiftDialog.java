/*
 * A full-screen dialog that cannot be cancelled and announces a gift of three props, choosing one
 * of two prop kinds at random. It shows a native stream ad under the gift and hands the props over
 * only when a reward video closes. onViewCreated picks the prop kind and starts the ad fetch.
 * onActivityCreated styles the window, builds the reward-video helper and starts the countdown
 * that reveals the close button. The parity of the shared showCount field decides the label, the
 * awarded prop id and the AddPropEvent flag, and onDismiss tears down both ad helpers.
 */
package com.daltedex.module_pixelpaint.dialog;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.daltedex.ads.platform.AD;
import com.daltedex.ads.platform.impl.gdt.GdtUnifiedListener;
import com.daltedex.dialer.base.baseutil.thread.UiThreadExecutor;
import com.daltedex.smartdialer.usage.StatRecorder;
import com.daltedex.dialer.commercial.AdsUtils;
import com.daltedex.module_pixelpaint.util.DimentionUtil;
import com.daltedex.dialer.commercial.adbase.util.GlideRoundTransform;
import com.daltedex.dialer.commercial.strategy.interfaces.IAdView;
import com.daltedex.dialer.commercial.strategy.presenters.CommercialAdPresenter;
import com.daltedex.module_pixelpaint.R;
import com.daltedex.module_pixelpaint.activity_assist.GamePropsCountHelper;
import com.daltedex.module_pixelpaint.commercial.RewardVideoAdHelper;
import com.daltedex.module_pixelpaint.commercial.listener.IVideoRewardCallback;
import com.daltedex.module_pixelpaint.common.Constants;
import com.daltedex.module_pixelpaint.data.LotteryHelper;
import com.daltedex.module_pixelpaint.fragment.BaseDialogFragment;
import com.daltedex.module_pixelpaint.framework.imageloader.ImageLoader;
import com.daltedex.module_pixelpaint.framework.imageloader.Priority;
import com.daltedex.module_pixelpaint.manager.SoundManager;
import com.daltedex.module_pixelpaint.puzzle.bean.AddPropEvent;
import com.daltedex.module_pixelpaint.util.ContextUtil;
import com.daltedex.module_pixelpaint.util.RandomUtils;
import com.daltedex.module_pixelpaint.util.RxBus;
import com.daltedex.module_pixelpaint.view.HanRoundedTextView;

import java.util.List;

public class PuzzleGiftDialog extends BaseDialogFragment implements View.OnClickListener {

    private ImageView ivClose;
    private ImageView ivGet;
    private RewardVideoAdHelper mAdHelper;
    FrameLayout mAdContainer;
    FrameLayout adView;
    ImageView adImage;
    CommercialAdPresenter mStreamPresenter;
    private TextView tvShowClose;

    /**
     * Overwritten with a random value in onViewCreated; only its parity is read afterwards, and it
     * picks the same prop kind in the label, the award and the posted event.
     */
    int showCount = 1;

    public static PuzzleGiftDialog newInstance() {
        return new PuzzleGiftDialog();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Back presses and outside taps cannot close the dialog, so it closes only through ivClose
        // or through the reward path in onVideoClosed.
        setCancelable(false);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        return inflater.inflate(R.layout.dialog_puzzle_gift, container, false);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ImageLoader.get().drawable(R.drawable.ic_puzzle_gift_title)
                .show((ImageView) view.findViewById(R.id.iv_title));
        ivClose = view.findViewById(R.id.iv_close);
        ivClose.setOnClickListener(this);
        tvShowClose = view.findViewById(R.id.tv_show_close);
        HanRoundedTextView tvTitle = view.findViewById(R.id.tv_title);
        ImageView ivProp1 = view.findViewById(R.id.iv_prop_1);
        HanRoundedTextView tvProp1 = view.findViewById(R.id.tv_prop_1);
        ivGet = view.findViewById(R.id.iv_get);
        ivGet.setOnClickListener(this);

        // An odd value (for example 7) selects the see-through prop art and text; an even value
        // (for example 4) selects the hint prop.
        showCount = RandomUtils.getInt(0, 10);
        if (showCount % 2 == 1){
            ivProp1.setImageResource(R.drawable.ic_puzzle_gift_show);
            tvProp1.setText("透视道具*3");
            tvTitle.setText("恭喜获得 透视道具*3");
        }else {
            ivProp1.setImageResource(R.drawable.ic_puzzle_gift_hint);
            tvProp1.setText("提示道具*3");
            tvTitle.setText("恭喜获得 提示道具*3");
        }

        // The stream ad fetch starts here, before the window is styled in onActivityCreated.
        initSteamAd(view);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // requestFeature must run before super.onActivityCreated, because that call sets the
        // dialog's content view, and requesting a window feature after content exists throws.
        Window win = getDialog().getWindow();
        if (win != null) {
            win.requestFeature(Window.FEATURE_NO_TITLE);
        }
        super.onActivityCreated(savedInstanceState);
        // With no window the method returns before mAdHelper is created or the countdown starts,
        // which is why onClick null-checks mAdHelper.
        if (win == null) {
            return;
        }
        win.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams
                .FLAG_FULLSCREEN);
        win.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // A dim of 0.8 darkens most of the screen behind the transparent, full-size window.
        win.setDimAmount(0.8f);
        win.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        // The helper exists only from here on, so a tap on ivGet before this point does nothing.
        mAdHelper = new RewardVideoAdHelper(getContext(), Constants.TU_GIFT_GET);
        mAdHelper.setCallback(new IVideoRewardCallback() {
            @Override
            public void onVideoClosed(View view, List ads) {
                // Both branches add 3 to the exchange count; the odd branch awards 3 of prop id 8
                // (the see-through label) and the even branch awards 3 of prop id 9 (the hint
                // label).
                if (showCount % 2 == 1){
                    LotteryHelper.get().addExchangeCount(3);
                    GamePropsCountHelper.getInstance().addAwardProp(8, 3);
                }else {
                    LotteryHelper.get().addExchangeCount(3);
                    GamePropsCountHelper.getInstance().addAwardProp(9, 3);
                }
                PuzzleGiftResultDialog puzzleGiftResultDialog = PuzzleGiftResultDialog.newInstance();
                puzzleGiftResultDialog.setOnDismissListener(dialog -> {
                    // Posted only when the result dialog is dismissed: false follows the
                    // see-through branch and true follows the hint branch.
                    if (showCount % 2 == 1){
                        RxBus.getIns().post(new AddPropEvent(false));
                    }else {
                        RxBus.getIns().post(new AddPropEvent(true));
                    }
                });
                // The result dialog is shown through this fragment's manager before this dialog
                // dismisses itself; state loss is allowed so the dismiss can still happen after
                // state has been saved.
                puzzleGiftResultDialog.show(getFragmentManager(), "result dialog");
                PuzzleGiftDialog.this.dismissAllowingStateLoss();
            }

            // A failed video grants nothing and leaves the dialog open, so the user can tap get
            // again.
            @Override
            public void onVideoFailed(View view, List ads) {
            }
        });
        // The countdown starts only after the window is set up.
        countDown();
    }

    private void initSteamAd(View view) {
        mAdContainer = view.findViewById(R.id.ad_view_container);
        adImage = view.findViewById(R.id.ad_image);
        adView = view.findViewById(R.id.ad_view);
        LinearLayout llNativeAd = view.findViewById(R.id.ll_native_ad);
        TextView tvAdTitle = view.findViewById(R.id.tv_ad_title);
        TextView tvAdDesc = view.findViewById(R.id.tv_ad_desc);
        ImageView ivAdShowBtn = view.findViewById(R.id.ad_show);
        ImageView ivAdLogo = view.findViewById(R.id.iv_ad_logo);

        mStreamPresenter = new CommercialAdPresenter(getContext(), Constants.TU_GIFT_STREAM,
                new IAdView() {
                    @Override
                    public void renderAd(List<AD> ads) {
                        // The render is dropped if the activity is gone, the fragment is not
                        // visible or the list is empty; otherwise only the first ad is used.
                        if (!ContextUtil.activityIsAlive(getContext()))return;
                        if (!isVisible() || ads == null || ads.size() <= 0) {
                            return;
                        }
                        final AD ad = ads.get(0);

                        mAdContainer.setVisibility(View.VISIBLE);

                        // Express ads bring their own view, so the native title, description,
                        // button and logo are hidden. For other ads the title and description are
                        // replaced only when they are non-empty, so the layout defaults remain
                        // otherwise.
                        if (ad.isExpress()) {
                            llNativeAd.setVisibility(View.GONE);
                            ivAdShowBtn.setVisibility(View.GONE);
                            ivAdLogo.setVisibility(View.GONE);
                        } else {

                            if (!TextUtils.isEmpty(ad.getTitle())) {
                                tvAdTitle.setText(ad.getTitle());
                            }
                            if (!TextUtils.isEmpty(ad.getDesc())) {
                                tvAdDesc.setText(ad.getDesc());
                            }
                            llNativeAd.setVisibility(View.VISIBLE);
                            ivAdShowBtn.setVisibility(View.VISIBLE);
                            // A failure while resolving or loading the logo is caught and printed,
                            // so the rest of the render still runs.
                            try {
                                ivAdLogo.setVisibility(View.VISIBLE);
                                String logoUrl = AdsUtils.getAdIcon(ivAdLogo, ad);
                                if (!TextUtils.isEmpty(logoUrl)) {
                                    Glide.with(getContext()).load(logoUrl).into(ivAdLogo);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        // For types other than 1 the image URL is loaded with 8-unit rounded
                        // corners on the UI thread; for type 1 any previous image is cleared.
                        if (ad.getType() != 1) {
                            UiThreadExecutor.execute(new Runnable() {
                                @Override
                                public void run() {
                                    ImageLoader.get()
                                            .url(ad.getImageUrl())
                                            .priority(Priority.HIGH)
                                            .transform(new GlideRoundTransform(getContext(), 8))
                                            .show(adImage);
                                }
                            });
                        } else {
                            adImage.setImageDrawable(null);
                        }
                        // Taps on the container are forwarded to the presenter as native clicks.
                        adView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(final View v) {
                                if(mStreamPresenter != null) {
                                    mStreamPresenter.onNativeClicked(adView, ad);
                                }
                            }
                        });

                        // The 267x240 dp box matches the size passed to fetchIfNeeded below.
                        int widthPx = DimentionUtil.dp2px(267);
                        int heightPx = DimentionUtil.dp2px(240);
                        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(widthPx, heightPx);

                        mStreamPresenter.showNativeAd(adView, layoutParams, ad, new GdtUnifiedListener() {
                            @Override
                            public void onAdClicked() {
                                if(mStreamPresenter != null) {
                                    mStreamPresenter.onNativeClicked(adView, ad);
                                }
                            }

                            @Override
                            public void onAdExposed() {
                                if(mStreamPresenter != null) {
                                    mStreamPresenter.onNativeExposed(adView, ad);
                                }
                            }
                        });

                        // Exposure is also reported here, right after showing, in addition to the
                        // listener's onAdExposed callback.
                        mStreamPresenter.onNativeExposed(adView, ad);
                    }

                }, 1);
        // Requests ads for the same 267x240 size; results come back through renderAd above. The
        // show statistic is recorded at the same time.
        mStreamPresenter.fetchIfNeeded(267, 240);
        StatRecorder.recordEvent("path_puzzle", "puzzle_gift_dialog_show");
    }

    @Override
    public void onClick(final View v) {
        // The close path plays the click sound, records the close event and dismisses; onDismiss
        // then releases the ad helpers.
        if (v == ivClose) {
            SoundManager.getSoundManager(getContext()).playClickSound();
            StatRecorder.recordEvent("path_puzzle", "puzzle_gift_dialog_click_close");
            this.dismissAllowingStateLoss();
        } else if (v == ivGet) {
            // The get path only starts the reward video; props are granted later in onVideoClosed.
            StatRecorder.recordEvent("path_puzzle", "puzzle_gift_dialog_click_get");
            SoundManager.getSoundManager(getContext()).playClickSound();
            if (mAdHelper != null) {
                mAdHelper.startRewardAD(ivGet, null);
            }
        }
    }

    @Override
    public void onDismiss(final DialogInterface dialog) {
        super.onDismiss(dialog);
        if (mStreamPresenter != null) {
            mStreamPresenter.onDestroy();
        }
        if (mAdHelper != null) {
            mAdHelper.onDestroy();
        }
    }

    private boolean isAddHintProp = false;
    /**
     * The countdown length in seconds; countDown decrements it until it reaches zero.
     */
    private int totalNum = 3;

    // Counts down once per second, then reveals the close button
    private void countDown(){
        // Trace from 3: after 1s the text shows "2s", after 2s "1s", after 3s "0s". The next call
        // sees 0, shows ivClose and hides the countdown text, so the close button appears after
        // about three seconds.
        if (totalNum <= 0){
            ivClose.setVisibility(View.VISIBLE);
            tvShowClose.setVisibility(View.GONE);
            return;
        }
        // Each tick is posted on tvShowClose's handler one second later, and each tick schedules
        // the next one by calling countDown again.
        tvShowClose.postDelayed(() -> {
            totalNum--;
            tvShowClose.setText(String.format("%s", (totalNum + "s")));
            countDown();
        }, 1000);
    }
}
