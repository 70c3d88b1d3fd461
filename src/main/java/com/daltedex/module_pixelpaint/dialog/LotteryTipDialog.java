/*
 * Shows a full-screen, non-cancelable lottery tip with a message, an action button whose label
 * follows an action code, a close icon and an ad area. The constructor builds all of this and
 * starts an ad fetch through InfoFlowAdHelper, whose callback fills the ad area when an ad
 * arrives. Both buttons dismiss the dialog before notifying the callback given to setCallBack.
 * Dismissing also destroys the ad helper.
 */
package com.daltedex.module_pixelpaint.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daltedex.module_pixelpaint.R;
import com.daltedex.module_pixelpaint.commercial.InfoFlowAdHelper;
import com.daltedex.module_pixelpaint.common.Constants;
import com.daltedex.module_pixelpaint.data.LotteryHelper;

public class LotteryTipDialog extends Dialog {

    private Context mContext;
    private View btn;
    private String mContent;
    private String mAct;
    private TextView mTextView;
    private View mVideoIcon;
    /**
     * May stay null. Both click handlers check it, and they do so only after dismissing.
     */
    callback mCallback;
    InfoFlowAdHelper mInfoFlowAdHelper;
    ImageView mInfoFlowView;
    RelativeLayout mAdView;
    ConstraintLayout mInfoFlowContainer;


    public interface callback {
        void onAction();
        void onClose();
    }

    public LotteryTipDialog(Context context, String content, String act, int action) {
        this(context, 0, content, act, action);
    }


    public LotteryTipDialog(Context context, int themeId, String content, String act, int action) {
        super(context, R.style.dialog_ad);
        mContent = content;
        mAct = act;
        mContext = context;
        // Created before initDialog, because initDialog ends by registering the helper's callback
        // and starting the fetch.
        mInfoFlowAdHelper = new InfoFlowAdHelper(context, Constants.AD_LOTTERY_PRIZE_DIALOG_TU);
        initDialog(context, action);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setGravity(Gravity.CENTER);
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(layoutParams);
    }

    /**
     * Code -2 shows mAct without the video icon, and -1 shows a fixed prompt with the icon. Code 0
     * shows the icon and picks between two fixed labels by LotteryHelper.isCompleteAllTask. Any
     * other value shows the label that code 0 uses while tasks remain, without the icon. Reads
     * mAct, so it must run after the constructor assigns that field.
     */
    public void updateActionButton(int action) {
        if (action == -2) {
            mTextView.setText(mAct);
            mVideoIcon.setVisibility(View.GONE);
        } else if (action == -1) {
            mTextView.setText("看视频抽1次");
            mVideoIcon.setVisibility(View.VISIBLE);
        } else if (action == 0) {
            if (LotteryHelper.get().isCompleteAllTask()) {
                mTextView.setText("当前剩余0次机会");
            } else {
                mTextView.setText("再试一次");
            }
            mVideoIcon.setVisibility(View.VISIBLE);
        } else {
            mTextView.setText("再试一次");
            mVideoIcon.setVisibility(View.GONE);
        }
    }

    private void initDialog(Context context, int action) {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_lottery_tip, null);
        setContentView(view);
        // With back and outside taps disabled, the close icon and the action button are the only
        // ways shown here to dismiss the dialog.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        ImageView close = view.findViewById(R.id.close);
        TextView text = view.findViewById(R.id.text);

        btn = view.findViewById(R.id.btn_act);
        mVideoIcon = view.findViewById(R.id.video_icon);
        mTextView = view.findViewById(R.id.text_view);
        mInfoFlowView = view.findViewById(R.id.lottery_ad);

        mInfoFlowContainer = view.findViewById(R.id.ad_container);
        mAdView = view.findViewById(R.id.adview);
        updateActionButton(action);

        text.setText(mContent);
        btn.setOnClickListener(new LotteryTipDialog$1(this));
        close.setOnClickListener(new LotteryTipDialog$2(this));

        showInfoFlowAd();
    }

    private void showInfoFlowAd() {
        mInfoFlowAdHelper.setCallback(new LotteryTipDialog$3(this));

        mInfoFlowAdHelper.fetchAd(266, 150);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // The click handlers call dismiss before the callback, so the helper is already destroyed
        // by the time onAction or onClose runs.
        if (mInfoFlowAdHelper != null) {
            mInfoFlowAdHelper.onDestroy();
        }
    }

    public void setCallBack(callback callBack) {
        mCallback = callBack;
    }


}
