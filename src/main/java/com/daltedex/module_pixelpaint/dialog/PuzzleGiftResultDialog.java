/*
 * Shows a non-cancelable, full-screen puzzle gift result dialog that also carries a stream ad.
 * Once the view exists, it looks up the ad views and builds a presenter bound to a renderer that
 * writes into these package-visible fields. It then starts a fetch, and the renderer fills those
 * views when ads arrive. Dismissal destroys the presenter and then notifies any listener the
 * caller set.
 */
package com.daltedex.module_pixelpaint.dialog;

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

import com.daltedex.smartdialer.usage.StatRecorder;
import com.daltedex.dialer.commercial.strategy.presenters.CommercialAdPresenter;
import com.daltedex.module_pixelpaint.R;
import com.daltedex.module_pixelpaint.common.Constants;
import com.daltedex.module_pixelpaint.fragment.BaseDialogFragment;
import com.daltedex.module_pixelpaint.manager.SoundManager;

public class PuzzleGiftResultDialog extends BaseDialogFragment implements View.OnClickListener {
    private ImageView ivClose;
    private ImageView ivGet;
    private DialogInterface.OnDismissListener mDismissListener;
    /**
     * These fields are package-visible so the renderer and its listeners can reach them, and they
     * stay null until onViewCreated runs.
     */
    FrameLayout mAdContainer;
    CommercialAdPresenter mStreamPresenter;
    ImageView adImage;
    FrameLayout adView;

    public static PuzzleGiftResultDialog newInstance() {
        return new PuzzleGiftResultDialog();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Back presses and outside touches do not close the dialog, so the close and get buttons
        // dismiss it instead.
        setCancelable(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_puzzle_gift_result, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ivClose = view.findViewById(R.id.iv_close);
        ivClose.setOnClickListener(this);
        ivGet = view.findViewById(R.id.iv_get);
        ivGet.setOnClickListener(this);
        initSteamAd(view);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Window window = getDialog().getWindow();
        if (window != null) {
            // Requested before the superclass call, because a window feature must be requested
            // before the dialog's content is set.
            window.requestFeature(Window.FEATURE_NO_TITLE);
        }
        super.onActivityCreated(savedInstanceState);
        if (window == null) {
            return;
        }
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Dims the activity behind the transparent, full-size window.
        window.setDimAmount(0.79f);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        // A show event is recorded only when the dialog has a window.
        StatRecorder.recordEvent("path_puzzle", "puzzle_gift_result_dialog_show");
    }

    private void initSteamAd(View view) {
        mAdContainer = view.findViewById(R.id.ad_view_container);
        adImage = view.findViewById(R.id.ad_image);
        adView = view.findViewById(R.id.ad_view);
        LinearLayout nativeAdLayout = view.findViewById(R.id.ll_native_ad);
        TextView titleView = view.findViewById(R.id.tv_ad_title);
        TextView descView = view.findViewById(R.id.tv_ad_desc);
        ImageView showButton = view.findViewById(R.id.ad_show);
        ImageView logo = view.findViewById(R.id.iv_ad_logo);
        // The renderer gets direct references to the ad views, and the presenter calls its
        // renderAd with the fetched ads.
        mStreamPresenter = new CommercialAdPresenter(getContext(), Constants.TU_GIFT_RESULT_STREAM, new GiftResultAdView(this,nativeAdLayout,showButton,logo,titleView,descView), 1);
        // Fetching starts as soon as the views exist, and results may arrive after the dialog is
        // hidden, which renderAd checks for.
        mStreamPresenter.fetchIfNeeded(267, 240);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // The presenter is null if dismissal happens before the view was created, and it is torn
        // down before the caller's listener runs.
        if (mStreamPresenter != null) {
            mStreamPresenter.onDestroy();
        }
        if (mDismissListener != null) {
            mDismissListener.onDismiss(dialog);
        }
    }


    @Override
    public void onClick(View view) {
        // The close and get buttons act the same way: a click sound, then a dismissal that
        // tolerates already-saved state.
        if (view == ivClose) {
            SoundManager.getSoundManager(getContext()).playClickSound();
            dismissAllowingStateLoss();
        } else if (view == ivGet) {
            SoundManager.getSoundManager(getContext()).playClickSound();
            dismissAllowingStateLoss();
        }
    }

    /**
     * Setting a listener replaces the previous one.
     */
    public void setOnDismissListener(DialogInterface.OnDismissListener dismissListener) {
        this.mDismissListener = dismissListener;
    }
}
