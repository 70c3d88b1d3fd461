package com.daltedex.module_pixelpaint.dialog;

import android.content.Context;

import com.daltedex.module_pixelpaint.R;

/**
 * Asks how to spend a draw: a normal draw, or a VIP draw after a reward video. Each choice is
 * offered twice, as the whole card and as the button on it; closing counts as a normal draw.
 */
public class LotteryVipDialog extends BaseDialog {
    OnLotteryClickListener mListener;

    public interface OnLotteryClickListener {
        void onLotteryNormal();

        void onLotteryVip();
    }

    public LotteryVipDialog(Context context) {
        super(context, R.style.dialog_scale);
        setContentView(R.layout.dialog_lottery_vip);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        findViewById(R.id.card_normal).setOnClickListener(new LotteryVipDialog$2(this));
        findViewById(R.id.card_vip).setOnClickListener(new LotteryVipDialog$3(this));
        findViewById(R.id.close).setOnClickListener(new LotteryVipDialog$4(this));
        findViewById(R.id.btn_normal).setOnClickListener(new LotteryVipDialog$6(this));
        findViewById(R.id.btn_vip).setOnClickListener(new LotteryVipDialog$7(this));
        findViewById(R.id.btn_skip).setOnClickListener(new LotteryVipDialog$8(this));
    }

    /**
     * May be set after show(): the buttons read the listener when clicked.
     */
    public void setOnLotteryClickListener(OnLotteryClickListener listener) {
        mListener = listener;
    }
}
