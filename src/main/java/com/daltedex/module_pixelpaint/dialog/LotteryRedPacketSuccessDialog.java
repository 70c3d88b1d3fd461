/*
 * Full-screen, non-cancelable dialog shown after a lottery draw, with a pulsing entry image, a
 * line of prize text and a native ad slot. onCreate reads the arguments from newInstance.
 * onViewCreated binds the views and creates the ad presenter. onActivityCreated styles the window
 * and starts the ad fetch, and onDestroyView destroys the presenter. The close button and the
 * entry image both dismiss the dialog and notify the optional close listener, with code 0 and 1
 * respectively. The ad renderer and its helpers read the package-private fields mContext, ad,
 * streamPresenter, ivAdShowBtn and mAdView.
 */
package com.daltedex.module_pixelpaint.dialog;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daltedex.ads.platform.AD;
import com.daltedex.smartdialer.usage.StatRecorder;
import com.daltedex.dialer.commercial.strategy.presenters.CommercialAdPresenter;
import com.daltedex.module_pixelpaint.R;
import com.daltedex.module_pixelpaint.benefit.model.BenefitLotteryResult;
import com.daltedex.module_pixelpaint.common.Constants;
import com.daltedex.module_pixelpaint.datacenter.model.ImageModel;
import com.daltedex.module_pixelpaint.fragment.BaseDialogFragment;
import com.daltedex.module_pixelpaint.framework.stat.StatRec;
import com.daltedex.module_pixelpaint.listener.IDialogCloseListener;
import com.daltedex.module_pixelpaint.view.lottery.BreatheInterpolator;

import org.aspectj.runtime.reflect.Factory;
import org.aspectj.lang.JoinPoint;

public class LotteryRedPacketSuccessDialog extends BaseDialogFragment implements View.OnClickListener {

    private ImageModel mImageModel;
    private BenefitLotteryResult benefitLotteryResult;
    private IDialogCloseListener mDialogCloseListener;
    private ImageView ivClose;
    private ImageView mLotteryView;
    private ImageView mIvEntryHint;
    private TextView mTvContent;
    /**
     * Set in onAttach. It is passed to the presenter, and the renderer checks that it is a live
     * activity before drawing.
     */
    Context mContext;
    /**
     * The ad on screen, set by the renderer's renderAd and read by the image, click and exposure
     * helpers. It is null until an ad arrives.
     */
    AD ad;

    /**
     * Created together with the fragment and never reassigned, so cancelAnimation always finds it.
     * runScaleAnimation adds its animators to this one set.
     */
    private AnimatorSet mAnimatorSet = new AnimatorSet();

    public static LotteryRedPacketSuccessDialog newInstance() {
        return new LotteryRedPacketSuccessDialog();
    }

    public static String FROM_TYPE = "from_type";

    public static String TYPE_NEED_SHOW_ANOTHER_AD_WHEN_FULL = "type_need_show_another_ad_when_full";

    public static LotteryRedPacketSuccessDialog newInstance(String fromType) {
        LotteryRedPacketSuccessDialog dialog = new LotteryRedPacketSuccessDialog();
        Bundle args = new Bundle();
        args.putString(FROM_TYPE, fromType);
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * Both values are stored as parcelables under the keys that onCreate reads back. A null result
     * makes onViewCreated show the fixed fallback text.
     */
    public static LotteryRedPacketSuccessDialog newInstance(ImageModel imageModel, BenefitLotteryResult result) {
        LotteryRedPacketSuccessDialog dialog = new LotteryRedPacketSuccessDialog();
        Bundle args = new Bundle();
        args.putParcelable("imageModel", imageModel);
        args.putParcelable("benefitLotteryResult", result);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With cancel disabled, back press and outside touches do not close it. The dialog's own
        // ways out are the close button and the entry image in onClick.
        setCancelable(false);

        // Without arguments both models stay null, and the content text falls back to its default.
        if (getArguments() != null) {
            mImageModel = getArguments().getParcelable("imageModel");
            benefitLotteryResult = getArguments().getParcelable("benefitLotteryResult");
        }
    }

    @Override
    public void onAttach(Context context){
        super.onAttach(context);
        mContext = context;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.rich_dialog_red_packet_success, container, false);
    }

    /**
     * Created in onViewCreated and destroyed in onDestroyView. The ad renderer and its listeners
     * reach it through this package-private field.
     */
    CommercialAdPresenter streamPresenter;
    ImageView ivAdShowBtn;
    FrameLayout mAdView;
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ivClose = view.findViewById(R.id.iv_close);
        ivAdShowBtn = view.findViewById(R.id.ad_show);

        mLotteryView = view.findViewById(R.id.ic_lottery_entry);
        mIvEntryHint = view.findViewById(R.id.ic_lottery_entry_hint);
        mTvContent = view.findViewById(R.id.tv_content);

        ivClose.setOnClickListener(this);
        mLotteryView.setOnClickListener(this);


        ImageView adImage = view.findViewById(R.id.ad_image);
        mAdView = view.findViewById(R.id.ad_view);

        FrameLayout adViewContainer = view.findViewById(R.id.ad_view_container);
        LinearLayout llNativeAd =  view.findViewById(R.id.ll_native_ad);
        TextView tvAdTitle =  view.findViewById(R.id.tv_ad_title);
        TextView tvAdDesc =  view.findViewById(R.id.tv_ad_desc);
        ImageView ivAdLogo =  view.findViewById(R.id.iv_ad_logo);
        // The renderer keeps the views found just above. This makes it the only code that updates
        // the ad title, description, logo and image.
        streamPresenter = new CommercialAdPresenter(mContext, Constants.AD_LOTTERY_NATIVE_TU,
                new LotteryRedPacketSuccessDialog$1(this, adViewContainer, llNativeAd, ivAdLogo, tvAdTitle, tvAdDesc, adImage), 1);

        // Starts the pulsing animation straight away; onDismiss cancels it.
        runScaleAnimation(mLotteryView);
        StatRecorder.recordEvent("path_paintlottery2", "key_lottery_success_show");


        mLotteryView.setImageResource(R.drawable.ic_beneift_entry);
        mIvEntryHint.setImageResource(R.drawable.ic_beneift_entry_hint);
        // Shows the first result entry's title, a fixed suffix and its count; for example, title
        // "A" with count 3 gives "A碎片 * 3". If the result, its list, or its first entry is null or
        // empty, the fixed fallback label is used instead.
        mTvContent.setText(benefitLotteryResult != null && benefitLotteryResult.list != null && !benefitLotteryResult.list.isEmpty() && benefitLotteryResult.list.get(0) != null ?
                benefitLotteryResult.list.get(0).title + "碎片 * " + benefitLotteryResult.list.get(0).count
                : "奖品碎片x1");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // requestFeature has to be called before the dialog's content view is set, which
        // super.onActivityCreated does for a DialogFragment. Calling it later throws.
        Window window = getDialog().getWindow();
        if (window != null) {
            window.requestFeature(Window.FEATURE_NO_TITLE);
        }

        super.onActivityCreated(savedInstanceState);
        // Without a window, none of the styling is applied and the ad fetch is skipped.
        if (window == null) {
            return;
        }
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // A transparent background lets the layout's own shapes show. A dim amount of 0.79 darkens
        // the screen behind to 79%.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setDimAmount(0.79f);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT);
        // Requests an ad sized to the 267x240 dp container that renderAd builds. This runs only
        // after the window has been set up.
        streamPresenter.fetchIfNeeded(267, 240);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // streamPresenter is still null if onViewCreated never ran.
        if(streamPresenter != null){
            streamPresenter.onDestroy();
        }

    }

    // Click handling is routed through the autotrack aspect, which then invokes onClick_aroundBody0.
    @Override
    public void onClick(View v) {
        com.cloud.autotrack.tracer.aspect.b.a().a(new LotteryRedPacketSuccessDialog$AjcClosure1(new Object[]{
                this,  v, Factory.makeJP(joinPoint, this, this,  v)}).linkClosureAndJoinPoint(69648));
    }


    /**
     * Built once in the static initializer. Each click combines it with that click's view to form
     * a join point.
     */
    private static JoinPoint.StaticPart joinPoint = null;

    static {
        preClinit();
    }

    private static void preClinit() {
        Factory factory;
        factory = new Factory("LotteryRedPacketSuccessDialog.java", LotteryRedPacketSuccessDialog.class);
        joinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.daltedex.module_pixelpaint.dialog.LotteryRedPacketSuccessDialog", "android.view.View", "v", "", "void"), 264);
    }

    static final void onClick_aroundBody0(LotteryRedPacketSuccessDialog dialog, View view, JoinPoint joinPoint) { {
        // Only the close button and the entry image register this listener. The close button is
        // matched by identity and the entry image by id, and any other view does nothing.
        if (view == dialog.ivClose) {
            // dismissAllowingStateLoss does not throw when the host state has already been saved,
            // which dismiss would. The listener is notified after the dismiss is requested, with
            // code 0 for close.
            dialog.dismissAllowingStateLoss();
            if (dialog.mDialogCloseListener != null) dialog.mDialogCloseListener.onDialogDismiss(0);
            StatRecorder.recordEvent("path_paintlottery2", "key_lottery_success_close_click");
        } else if (view.getId() == R.id.ic_lottery_entry) {
                // An entry click reports code 1 and records its event through StatRec under a
                // different path than the close event.
                dialog.dismissAllowingStateLoss();
                if (dialog.mDialogCloseListener != null)
                    dialog.mDialogCloseListener.onDialogDismiss(1);
                StatRec.record("path_benefit", "lottery_success_benefit_entry_click");
            } }
    }

    /**
     * Optional. Without it, dismissals are only recorded as stat events.
     */
    public void setOnDismissListener(IDialogCloseListener listener) {
        this.mDialogCloseListener = listener;
    }

    /**
     * Both axes go 1.0 → 1.05 → 0.95 and repeat forever. The set's 800 ms duration and
     * BreatheInterpolator are applied to both animators.
     */
    private void runScaleAnimation(View view) {
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(view, "scaleX", 1.0f, 1.05f, 0.95f);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(view, "scaleY", 1.0f, 1.05f, 0.95f);
        scaleX.setRepeatCount(ValueAnimator.INFINITE);
        scaleY.setRepeatCount(ValueAnimator.INFINITE);
        mAnimatorSet.playTogether(scaleX, scaleY);
        mAnimatorSet.setDuration(800);
        mAnimatorSet.setInterpolator(new BreatheInterpolator());
        mAnimatorSet.start();
    }

    public void cancelAnimation() {
        if (mAnimatorSet != null) {
            // Cancels only while running; cancelling the set also stops its infinitely repeating
            // children.
            if (mAnimatorSet.isRunning()) {
                mAnimatorSet.cancel();
            }
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Stops the infinite animation so it does not keep running after the dialog has closed.
        cancelAnimation();
    }

}
