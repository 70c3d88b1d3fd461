/*
 * Shows a seven-day check-in strip for the lottery page and turns a successful check-in into extra
 * lottery chances. The constructor inflates the layout and binds the seven day slots in order.
 * initData then loads the saved check-in days asynchronously, marks the checked days and picks the
 * slot for today. A button click posts the check-in, and a successful result runs
 * onCheckInResponse, which credits the reward through the listener and locks the button until the
 * view is rebuilt. todayChecked, mCheckInfo and waitToCheckItem carry the state between these
 * steps.
 */
package com.daltedex.module_pixelpaint.view.lottery;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.daltedex.base.tplog.TLog;
import com.daltedex.dialer.base.pref.PrefUtil;
import com.daltedex.smartdialer.usage.StatRecorder;
import com.daltedex.module_pixelpaint.R;
import com.daltedex.module_pixelpaint.bean.CheckInInfo;
import com.daltedex.module_pixelpaint.common.StatConst;
import com.daltedex.module_pixelpaint.dialog.SignDialog;
import com.daltedex.module_pixelpaint.framework.stat.StatRec;
import com.daltedex.module_pixelpaint.util.CheckInUtil;
import com.daltedex.module_pixelpaint.util.FastClickUtils;
import com.daltedex.module_pixelpaint.util.LotteryCheckInUtil;

import java.util.ArrayList;
import java.util.List;

public class CheckinView extends FrameLayout {

    private static final String TAG = "CheckinView";
    private Context mContext;

    private CheckinItemView itemView1;

    private CheckinItemView itemView2;

    private CheckinItemView itemView3;

    private CheckinItemView itemView4;

    private CheckinItemView itemView5;

    private CheckinItemView itemView6;

    private CheckinItemView itemView7;

    private ProgressBar mCheckinProgress;

    /**
     * Day slots in display order, day 1 at index 0; an index below the checked-day count is drawn
     * as checked.
     */
    private CheckinItemView[] mCheckinItemViews = new CheckinItemView[7];

    private ImageView mCheckinBtn;

    private TextView mCheckinTips;

    /**
     * One entry per day already checked in the current cycle; its size is the checked-day count
     * that drives the slots and the progress bar.
     */
    private List<CheckInInfo.DailyCheckInInfo> mCheckInfo;
    private boolean todayChecked;
    /**
     * Slot that today's check-in will fill; it is set only in initData when today is not yet
     * checked, and null means nothing is pending.
     */
    ICheckinItemView waitToCheckItem;
    private LinearLayout mCheckinView;

    /**
     * Receives the reward amount and a success notice; it can be null, in which case the two- and
     * one-chance rewards are not credited.
     */
    LotteryCheckInUtil.IOnCheckInSuccess mIOnCheckInSuccess;

    public CheckinView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        // Inflation must come before initView, because the findViewById calls there look up views
        // from this layout.
        inflate(context, R.layout.view_lottery_checkin, this);
        initView();
        initData();
    }


    private void initView() {
        itemView1 = findViewById(R.id.checkin1);
        itemView2 = findViewById(R.id.checkin2);
        itemView3 = findViewById(R.id.checkin3);
        itemView4 = findViewById(R.id.checkin4);
        itemView5 = findViewById(R.id.checkin5);
        itemView6 = findViewById(R.id.checkin6);
        itemView7 = findViewById(R.id.checkin7);

        mCheckinProgress = findViewById(R.id.checkin_progress);
        mCheckinBtn = findViewById(R.id.iv_checkin_btn);
        mCheckinTips = findViewById(R.id.tv_tips);

        mCheckinItemViews[0] = itemView1;
        mCheckinItemViews[1] = itemView2;
        mCheckinItemViews[2] = itemView3;
        mCheckinItemViews[3] = itemView4;
        mCheckinItemViews[4] = itemView5;
        mCheckinItemViews[5] = itemView6;
        mCheckinItemViews[6] = itemView7;

        mCheckinBtn.setOnClickListener(checkinClickListener);

        mCheckinView = findViewById(R.id.ll_checkin_view);
    }

    private OnClickListener checkinClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Rapid repeat taps are dropped here before anything is recorded or sent.
            if (FastClickUtils.getInstance().isFastDoubleClick()) return;
            StatRecorder.recordEvent("path_lottery", StatConst.CHECKIN_KEYS.KEY_CHECKIN_BTN_CLK);
            // The stored sign counter grows on every accepted tap, before the server answers, and
            // its new value is logged as the "day" parameter.
            int sign_num = PrefUtil.getKeyInt(SignDialog.SIGN_NUM, 0) + 1;
            PrefUtil.setKey(SignDialog.SIGN_NUM, sign_num);
            StatRec.record("path_lottery", "event", new Pair("day", sign_num));
            LotteryCheckInUtil.checkIn(res -> {
                TLog.i("checkin", "checkin result: " + res);
                // A failed check-in, or one with no pending slot, changes nothing and skips the
                // onSuccess callback.
                if (!res || waitToCheckItem == null) {
                    return;
                }
                onCheckInResponse();
                if (mIOnCheckInSuccess != null) {
                    mIOnCheckInSuccess.onSuccess();
                }
            });
        }
    };

    /**
     * Credits the reward of the pending slot, marks it checked, disables the button and redraws
     * the progress; it returns at once when no slot is pending.
     */
    public void onCheckInResponse() {
        if (waitToCheckItem == null) {
            Log.d(TAG, "onCheckInResponse() called,waitToCheckItem == null,return");
            return;
        }

        // Reward type comes from initData: day 1 is type 0, days 2 to 6 are type 1, day 7 is type
        // 2, so only the seventh day adds two chances.
        if (waitToCheckItem.getRewardType() == 0) {
            Toast.makeText(mContext, "恭喜获得抽奖机会 +1", Toast.LENGTH_SHORT).show();
            if (mIOnCheckInSuccess != null) {
                mIOnCheckInSuccess.addReward(1);
            }
        } else if (waitToCheckItem.getRewardType() == 1) {
            if (mIOnCheckInSuccess != null) {
                mIOnCheckInSuccess.addReward(1);
                Toast.makeText(mContext, "恭喜获得抽奖机会 +1", Toast.LENGTH_SHORT).show();
            }
        } else if (waitToCheckItem.getRewardType() == 2) {
            if (mIOnCheckInSuccess != null) {
                mIOnCheckInSuccess.addReward(2);
                Toast.makeText(mContext, "恭喜获得抽奖机会 +2", Toast.LENGTH_SHORT).show();
            }
        }

        setCheckBtnEnable(false);
        todayChecked = true;
        // The count is re-read after the check-in, so with three days checked before, the list
        // should now hold four and the progress becomes 3.
        mCheckInfo = CheckInUtil.getCheckInInfo().getcheckin_info();
        int checkedDayCount = (mCheckInfo != null ? mCheckInfo.size() : 0);
        waitToCheckItem.setChecked();
        setCheckTips(checkedDayCount);
        // Clearing the pending slot makes a second response for the same day a no-op.
        waitToCheckItem = null;
    }

    /**
     * The callback runs after the check-in dates are loaded; all slot, button and progress state
     * is set there.
     */
    public void initData() {
        LotteryCheckInUtil.getCheckInDate((res)->{

            if(!res){
                // When loading fails, the whole check-in strip is hidden and no slot becomes
                // pending.
                mCheckinView.setVisibility(GONE);
                return;
            }

            if (LotteryCheckInUtil.getCheckInInfo() != null) {
                mCheckInfo = LotteryCheckInUtil.getCheckInInfo().getcheckin_info();
            } else {
                mCheckInfo = new ArrayList<>();
            }
            todayChecked = LotteryCheckInUtil.hasCheckedIn(LotteryCheckInUtil.getTodayDateString());
            // A full week with today unchecked starts a new cycle: the stored days are cleared, so
            // today becomes day 1 again.
            if (!todayChecked && mCheckInfo.size() == 7) {
                LotteryCheckInUtil.clearCheckInfo();
                mCheckInfo = new ArrayList<>();
            }
            int checkedDayCount = 0;
            if (mCheckInfo != null) {
                checkedDayCount = mCheckInfo.size();
            }
            TLog.i("Rdy", "getCheckInfo: mCheckInfo = " + mCheckInfo + ", todayChecked = " + todayChecked + ", checkedDayCount = " + checkedDayCount);
            setCheckBtnEnable(!todayChecked);
            setCheckTips(checkedDayCount);
            for (int i = 0; i < mCheckinItemViews.length; i++) {
                ICheckinItemView itemView = mCheckinItemViews[i];
                // Prize type by slot: index 0 gets 0, indexes 1 to 5 get 1, index 6 gets 2;
                // onCheckInResponse maps these to chances.
                if (i == 0) {
                    itemView.setPrize(0, i);
                } else if (i < 6) {
                    itemView.setPrize(1, i);
                } else if (i == 6) {
                    itemView.setPrize(2, i);
                }


                //如果是已签到的，则设置为已签到状态
                if (i < checkedDayCount) {
                    itemView.setChecked();
                }


                // Example: with three days checked and today open, slot index 3 becomes pending
                // and gets the today title; if today is already checked, the title goes on index 2
                // instead.
                if (!todayChecked && (i == checkedDayCount)) {
                    waitToCheckItem = itemView;
                    itemView.setTodayTitle();
                } else if (todayChecked && (i == checkedDayCount - 1)) {
                    itemView.setTodayTitle();
                }
            }
        });
    }

    public void setIOnCheckInSuccess(LotteryCheckInUtil.IOnCheckInSuccess iOnCheckInSuccess) {
        mIOnCheckInSuccess = iOnCheckInSuccess;
    }

    /**
     * The bar is zero-based on days, so one checked day sets progress 0 and seven set 6.
     */
    private void setCheckTips(int checkedDayCount) {
        mCheckinProgress.setProgress(checkedDayCount - 1);
    }

    private void setCheckBtnEnable(boolean enable) {
        if (mCheckinBtn == null) return;
        if (enable) {
            mCheckinBtn.setImageResource(R.drawable.btn_checkin);
            mCheckinBtn.setOnClickListener(checkinClickListener);
        } else {
            mCheckinBtn.setImageResource(R.drawable.btn_uncheckin);
            // A no-op listener replaces the check-in listener so taps on the disabled image do
            // nothing; setCheckBtnEnable(true) restores it.
            mCheckinBtn.setOnClickListener(v -> {
            });
        }
    }

}
