/*
 * Shows a non-cancelable lottery result dialog, either a phone-fragment count with how many are
 * still needed to reach ten, or the name of a won puzzle prop. The constructor copies the draw
 * info into fields, then builds the views, so every field read during setup is already set. The
 * mIsDouble and mPrizeCon flags pick which buttons appear. Once shown, it fetches one native ad
 * into a hidden container and prepares a reward video; closing that video asks the server to
 * double the award. Results reach the host through DoublePatchCallback, and dismiss releases both
 * ad helpers.
 */
package com.daltedex.module_pixelpaint.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.daltedex.ads.platform.AD;
import com.daltedex.ads.platform.impl.gdt.GdtUnifiedListener;
import com.daltedex.android.http.callback.SimpleCallBack;
import com.daltedex.android.http.exception.CooHttpException;
import com.daltedex.dialer.base.baseutil.BaseUtil;
import com.daltedex.dialer.base.baseutil.thread.UiThreadExecutor;
import com.daltedex.smartdialer.usage.StatRecorder;
import com.daltedex.module_pixelpaint.util.DimentionUtil;
import com.daltedex.dialer.commercial.adbase.util.GlideRoundTransform;
import com.daltedex.dialer.base.advertisement.util.MD5Util;
import com.daltedex.dialer.commercial.strategy.interfaces.IAdView;
import com.daltedex.dialer.commercial.strategy.presenters.CommercialAdPresenter;
import com.daltedex.module_pixelpaint.R;
import com.daltedex.module_pixelpaint.bean.LotteryPrizeDialogInfo;
import com.daltedex.module_pixelpaint.bean.ResultInfo;
import com.daltedex.module_pixelpaint.commercial.RewardVideoAdHelper;
import com.daltedex.module_pixelpaint.commercial.listener.IVideoRewardCallback;
import com.daltedex.module_pixelpaint.common.Constants;
import com.daltedex.module_pixelpaint.data.LotteryHelper;
import com.daltedex.module_pixelpaint.framework.imageloader.ImageLoader;
import com.daltedex.module_pixelpaint.framework.imageloader.Priority;
import com.daltedex.module_pixelpaint.net.ApiSevice;
import com.daltedex.module_pixelpaint.util.ContextUtil;

import java.text.DecimalFormat;
import java.util.List;

import org.json.JSONObject;

public class LotteryPrizeDialog extends Dialog implements View.OnClickListener {

    private ImageView close;
    private ImageView prizeIcon;
    private TextView mPrizeView;
    /**
     * Fragments won in this draw, shown with one decimal through df.
     */
    private float mPatchNum;
    private TextView mPatchNumView;
    private LinearLayout mDoubleBtnsll;
    private View mDoubleView;
    private TextView mDNormalView;
    private TextView mNormalBtn;
    private TextView mNormalKnowBtn;
    private int mDrawable;
    private RewardVideoAdHelper doubleAdPresenter;
    private DoublePatchCallback mDoublePatchCallback;
    private boolean mIsDouble;
    private String mPropsName;
    private boolean mPrizeCon;
    /**
     * Fragments the user already holds; the text subtracts it from ten to show what is still
     * missing.
     */
    private float mTotalPatchNum;
    CommercialAdPresenter streamPresenter;
    Context mContext;
    /**
     * Sent unchanged as the "price" field of the double request and also hashed into its "s_price"
     * field.
     */
    private String mPatchNumCode;

    /**
     * Always one decimal place, so 0.3 shows as "0.3" and 2 shows as "2.0".
     */
    DecimalFormat df = new DecimalFormat("0.0");

    /**
     * The fields must be assigned before initDialog runs, because it reads them to pick texts,
     * buttons and the ad slot.
     */
    public LotteryPrizeDialog(Context context, LotteryPrizeDialogInfo dialogInfo) {
        super(context,R.style.dialog_ad);
        mContext = context;
        this.mPatchNum = dialogInfo.patchNum;
        this.mPatchNumCode = dialogInfo.patchNumCode;
        this.mTotalPatchNum = dialogInfo.totalPatchNum;
        this.mDrawable = dialogInfo.drawable;
        this.mIsDouble = dialogInfo.isDouble;
        this.mPrizeCon = dialogInfo.prizeCon;
        this.mPropsName = dialogInfo.propsName;
        initDialog(context);
    }

    ViewGroup mAdView;
    ImageView adImage;
    ImageView mAdLottie;
    ImageView mAdShow;
    FrameLayout adViewContainer;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setGravity(Gravity.CENTER);
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        layoutParams.width = DimentionUtil.dp2px(360);
        getWindow().setAttributes(layoutParams);
    }

    /**
     * Builds the whole UI, wires the buttons, creates the reward-video helper and starts the
     * native ad fetch, all from the constructor.
     */
    private void initDialog(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_lottery_prize, null);
        setContentView(view);
        // The dialog can only be left through its own buttons; back presses and outside taps are
        // ignored.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        LotteryHelper.get().isCompleteAllTask();
        close = view.findViewById(R.id.btn_act);
        prizeIcon = view.findViewById(R.id.prize_icon);
        mPatchNumView = view.findViewById(R.id.patch_num);
        mPrizeView = view.findViewById(R.id.tv_prize);
        mDoubleBtnsll = view.findViewById(R.id.double_ll);
        mDoubleView = view.findViewById(R.id.double_btn);
        mDNormalView = view.findViewById(R.id.double_normal_btn);
        mNormalBtn = view.findViewById(R.id.normal_btn);
        mNormalKnowBtn = view.findViewById(R.id.normal_know);

        mDNormalView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
        mNormalKnowBtn.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

        adImage = this.findViewById(R.id.adimage);
        mAdView = this.findViewById(R.id.adview);
        adViewContainer = this.findViewById(R.id.adviewcontainer);
        mAdLottie = view.findViewById(R.id.ad_lottie);
        mAdShow = view.findViewById(R.id.ad_show);
        // The ad area stays hidden until renderAd receives at least one ad.
        adViewContainer.setVisibility(View.GONE);
        mAdShow.setVisibility(View.GONE);

        Glide.with(BaseUtil.getAppContext())
                .load(R.drawable.ad_border)
                .into(mAdLottie);


        // mDrawable must be a valid drawable resource id, otherwise getDrawable throws.
        prizeIcon.setImageDrawable(getContext().getResources().getDrawable(mDrawable));
        // A null or empty props name means the prize is fragments, for example a total of 7.5
        // shows "2.5" still missing.
        if(TextUtils.isEmpty(mPropsName)){
            mPatchNumView.setText("手机碎片*" + df.format(mPatchNum));
            float remaining = 10 - mTotalPatchNum;
            mPrizeView.setText("还差" + df.format(remaining) + "个碎片即可兑换手机");
        }else {
            //抽中的不为空说明是道具
            mPatchNumView.setText("恭喜获取拼图'" + mPropsName + "'道具！");
            mPrizeView.setText("已到账,继续抽奖吧~");
        }

        // Three layouts: double mode shows the double/normal pair; otherwise mPrizeCon shows a
        // single close button, and its absence shows a "watch video, draw again" button plus an
        // underlined dismiss link.
        if (mIsDouble){
            mDoubleBtnsll.setVisibility(View.VISIBLE);
            mNormalBtn.setVisibility(View.GONE);
            mNormalKnowBtn.setVisibility(View.GONE);
        }else {
            if (mPrizeCon){
                mDoubleBtnsll.setVisibility(View.GONE);
                mNormalBtn.setVisibility(View.VISIBLE);
                mNormalKnowBtn.setVisibility(View.GONE);
                mNormalBtn.setText("我知道啦");
            }else {
                mDoubleBtnsll.setVisibility(View.GONE);
                mNormalBtn.setVisibility(View.VISIBLE);
                mNormalKnowBtn.setVisibility(View.VISIBLE);
                mNormalBtn.setText("看视频抽一次");
            }

        }

        // The helper is built in every mode, but only the double button ever starts its video.
        lotteryDouble();

        close.setOnClickListener(this);
        mDoubleView.setOnClickListener(this);
        mDNormalView.setOnClickListener(this);
        mNormalBtn.setOnClickListener(this);
        mNormalKnowBtn.setOnClickListener(this);



        // Double mode and plain results request ads from different slots.
        int adId;
        if (mIsDouble){
            adId = Constants.AD_LOTTERY_DOOUBLE_COMMERCIAL_TU;
        }else {
            adId = Constants.AD_LOTTERY_PRIZE_DIALOG_TU;
        }

        streamPresenter = new CommercialAdPresenter(mContext, adId, new IAdView() {
            @Override
            public void renderAd(final List<AD> adList) {
                // Nothing is drawn if the activity has gone, the dialog is no longer showing or
                // the list is empty; only the first ad is used.
                if (!ContextUtil.activityIsAlive(mContext)) {
                    return;
                }
                if (!isShowing() || adList == null || adList.size() <= 0) {
                    return;
                }

                final AD ad = adList.get(0);
                adViewContainer.setVisibility(View.VISIBLE);
                mAdShow.setVisibility(View.VISIBLE);
                mAdLottie.setVisibility(View.VISIBLE);
                // Express ads hide the mAdShow overlay, other ads keep it visible.
                if (ad.isExpress()) {
                    mAdShow.setVisibility(View.GONE);
                }else {
                    mAdShow.setVisibility(View.VISIBLE);
                }
                // Type 1 clears the image view; any other type loads its image URL with rounded
                // corners on the UI thread.
                if (ad.getType() != 1) {
                    UiThreadExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            ImageLoader.get().url(ad.getImageUrl()).priority(Priority.HIGH)
                                    .transform(new GlideRoundTransform(mContext,10))
                                    .show(adImage);
                        }
                    });

                } else {
                    adImage.setImageDrawable(null);
                }


                // Taps on the container, and on mAdShow through performClick, are reported as
                // native clicks for this ad.
                mAdView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (streamPresenter != null) {
                            streamPresenter.onNativeClicked(mAdView, ad);
                        }
                    }
                });

                mAdShow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mAdView.performClick();
                    }
                });

                // Height keeps a 16:9 ratio with integer division, so 846px wide gives 7614 / 16 =
                // 475px.
                int width = DimentionUtil.dp2px(282);
                int height = width * 9 / 16;
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width, height);
                streamPresenter.showNativeAd(mAdView, layoutParams, ad, new GdtUnifiedListener() {
                    @Override
                    public void onAdExposed() {
                        if (streamPresenter != null) {
                            streamPresenter.onNativeExposed(mAdView, ad);
                        }
                    }

                    @Override
                    public void onAdClicked() {
                        if (streamPresenter != null) {
                            streamPresenter.onNativeClicked(mAdView, ad);
                        }
                    }
                });

                // Exposure is reported right after display, besides the listener's own onAdExposed
                // report.
                streamPresenter.onNativeExposed(mAdView, ad);

            }
        }, 1);

        // 158 matches the 16:9 height for 282 after truncation, since 282 * 9 / 16 = 158.
        streamPresenter.fetchIfNeeded(282, 158);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        if(streamPresenter !=null){
            streamPresenter.onDestroy();
        }
        if(doubleAdPresenter !=null){
            doubleAdPresenter.onDestroy();
        }
    }

    @Override
    public void onClick(View v) {
        if(R.id.btn_act == v.getId()){
            StatRecorder.recordEvent("path_piantlottery","lottery_double_patch_dialog_normal_close");
            // The close button notifies the host only in double mode, and only if a callback was
            // set.
            if (mDoublePatchCallback!=null && mIsDouble){
                mDoublePatchCallback.normalCallback();
            }
            dismiss();
        }else if(R.id.normal_btn == v.getId()){
            // With mPrizeCon the single button just closes; otherwise it asks the host for another
            // draw.
            if (mPrizeCon){
                dismiss();
            }else {
                lotteryNormal(v);
            }
        }else if(R.id.normal_know == v.getId()){
            dismiss();
        }else if(R.id.double_normal_btn == v.getId()){
            StatRecorder.recordEvent("path_piantlottery","lottery_double_patch_dialog_normal_click");
            if (mDoublePatchCallback!=null){
                mDoublePatchCallback.normalCallback();
            }
            dismiss();
        }else if(R.id.double_btn == v.getId()){
            StatRecorder.recordEvent("path_piantlottery","lottery_double_patch_dialog_click");
            // The reward arrives later through onVideoClosed in lotteryDouble.
            if (doubleAdPresenter!=null){
                doubleAdPresenter.startRewardAD(v, null);
            }
        }
    }

    /**
     * The host callback receives the tapped view before the dialog closes.
     */
    private void lotteryNormal(View v){
        if (mDoublePatchCallback!=null){
            mDoublePatchCallback.getLotteryCount(v);
        }
        dismiss();
    }

    /**
     * The video is bound to the double-reward slot; only onVideoClosed acts, and any close starts
     * the double request.
     */
    private void lotteryDouble(){
        doubleAdPresenter = new RewardVideoAdHelper(mContext, Constants.AD_LOTTERY_DOOUBLE_REWARD_TU);
        doubleAdPresenter.setCallback(new IVideoRewardCallback() {
            @Override
            public void onVideoClosed(View adView, List wrappedAd) {
                getDoublePatch();
            }

            @Override
            public void onVideoFailed(View adView, List wrappedAd) {

            }
        });
    }

    private String md5Price;

    /**
     * Sends a signed request asking the server to double this award.
     */
    private void getDoublePatch(){
        // The signature is the first ten characters of the MD5 string of "pixel_paint_" plus the
        // code, so the digest string must have at least ten characters or substring throws.
        md5Price = MD5Util.getMD5("pixel_paint_" + mPatchNumCode);
        md5Price = md5Price.substring(0,10);

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("s_price",md5Price);
            jsonObject.put("price",mPatchNumCode);
            jsonObject.put("type","double_kill");
        } catch (Exception e) {
        }

        ApiSevice.getInstance().getLotteryAward(jsonObject.toString(), new SimpleCallBack<ResultInfo>() {
            @Override
            public void onSuccess(ResultInfo response) {
                // Only the exact string "true" notifies the host and closes; any other value
                // leaves the dialog open without a message.
                if (response.is_ok.equals("true")){
                    if (mDoublePatchCallback!=null){
                        mDoublePatchCallback.getDoublePatchCallback();
                    }
                    dismiss();
                }
            }

            @Override
            public void onError(CooHttpException e) {
                // A network error shows a toast and keeps the dialog open, so the user can tap the
                // double button again.
                Toast.makeText(getContext(), "网络异常，请稍候重试~", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Must be called after construction for any host notification; all callback uses are
     * null-checked.
     */
    public void setmDoublePatchCallback(DoublePatchCallback mDoublePatchCallback) {
        this.mDoublePatchCallback = mDoublePatchCallback;
    }

    /**
     * getDoublePatchCallback follows a server-confirmed double, getLotteryCount asks for another
     * draw, and normalCallback follows declining or closing in double mode.
     */
    public interface DoublePatchCallback{
        void getDoublePatchCallback();
        void getLotteryCount(View v);
        void normalCallback();
    }
}
