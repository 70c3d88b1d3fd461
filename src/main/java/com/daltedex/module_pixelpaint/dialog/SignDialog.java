/*
 * Builds a full-width, non-cancellable daily check-in dialog. On construction it counts the stored
 * check-in entries and clears them once a full week of seven is reached. It shows the reward for
 * the current day and how many days remain until the gift, then starts a check-in. The result of
 * that check-in and both button taps go to an optional OnActionListener.
 */
package com.daltedex.module_pixelpaint.dialog;

import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.daltedex.smartdialer.usage.StatRecorder;
import com.daltedex.module_pixelpaint.R;
import com.daltedex.module_pixelpaint.bean.CheckInInfo;
import com.daltedex.module_pixelpaint.util.CheckInUtil;
import com.daltedex.module_pixelpaint.util.FastClickUtils;

public class SignDialog extends BaseDialog {
    public static String SIGN_NUM = "sign_num";
    /**
     * Optional; every use checks it for null, and it is read when a click or check-in callback
     * runs, not when the handlers are built.
     */
    private OnActionListener mOnActionListner;

    public void setmOnActionListner(OnActionListener mOnActionListner) {
        this.mOnActionListner = mOnActionListner;
    }

    public SignDialog(Context context) {
        super(context, R.style.dialog_scale);
        // init() runs inside the constructor, so the views, handlers and check-in request all
        // exist before setmOnActionListner can be called.
        init();
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Window window = getWindow();
        if (window == null) {
            return;
        }
        // Window sizing waits for onCreate because the window attributes are applied only once the
        // dialog is being created.
        window.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams params = window.getAttributes();
        DisplayMetrics displayMetrics = getContext().getResources().getDisplayMetrics();
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // Spans the full screen width while the height wraps the content.
        params.width = displayMetrics.widthPixels;
        window.setAttributes(params);
    }

    protected void init() {
        int signNum = 0;
        CheckInInfo checkInInfo = CheckInUtil.getCheckInInfo();
        if(checkInInfo!=null) {
            // The day index is the number of stored check-in entries, 0 when nothing is stored.
            signNum = checkInInfo.getcheckin_info().size();
        }
        // A completed seven-day cycle is wiped so the count starts again from day 0.
        if(signNum==7){
            CheckInUtil.clearCheckInfo();
            signNum = 0;
        }

        View rootView = LayoutInflater.from(ctx).inflate(R.layout.dialog_sign, null);
        setContentView(rootView);
        setCanceledOnTouchOutside(false);
        setCancelable(false);

        TextView tvReward = rootView.findViewById(R.id.tv_reward);
        TextView tvTip = rootView.findViewById(R.id.tv_tip);

        String reward = "抽奖机会*1";

        // Only index 6, the last day before a reset, gets a different label; any value outside 0
        // to 6 keeps the default set above.
        switch (signNum){
            case 0:
                reward = "抽奖机会*1";
                break;
            case 1:
                reward = "抽奖机会*1";
                break;
            case 2:
                reward = "抽奖机会*1";
                break;
            case 3:
                reward = "抽奖机会*1";
                break;
            case 4:
                reward = "抽奖机会*1";
                break;
            case 5:
                reward = "抽奖机会*1";
                break;
            case 6:
                reward = "神秘礼物";
                break;
        }

        tvReward.setText(reward);

        // For example, 2 stored check-ins give 6 - 2 = 4 days left; with 6 stored the result would
        // be 0, which is shown as 7 instead.
        int daysLeft = 6 - signNum;
        if(daysLeft==0){//已签到7天,重新计算
            daysLeft = 7;
        }
        String tip = String.format("再签到 %d 天即可获得惊喜礼包",daysLeft);
        tvTip.setText(tip);

        TextView tvAction = rootView.findViewById(R.id.tv_action);
        tvAction.setOnClickListener(v -> {
            // Taps that come too quickly after a previous one are ignored, so the listener fires
            // and the dialog dismisses only once.
            if (FastClickUtils.getInstance().isFastDoubleClick()) {
                return;
            }
            if(mOnActionListner!=null)
                mOnActionListner.onActionClick();
            dismiss();
        });

        View ivClose = rootView.findViewById(R.id.iv_close);
        ivClose.setOnClickListener(v -> {
            if (FastClickUtils.getInstance().isFastDoubleClick()) {
                return;
            }
            if(mOnActionListner!=null)
                mOnActionListner.onCloseClick();
            dismiss();
        });

        // A check-in request is made every time the dialog is constructed, whether or not the user
        // taps anything.
        CheckInUtil.checkInForDialog(isCheckInSuccess -> {
            if(mOnActionListner!=null)
                mOnActionListner.onCheckInResult(isCheckInSuccess);
        });

        StatRecorder.recordEvent("path_signin", "key_lottery_sign_dialog_show");
    }

    public interface OnActionListener {
        void onActionClick();

        void onCloseClick();

        void onCheckInResult(boolean isCheckInSuccess);
    }
}
