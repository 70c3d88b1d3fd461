/*
 * Runs a lottery panel in which a highlight steps around eight prize cells until it lands on a
 * chosen cell. The start button only reports the tap to a LotteryPanelStateListener. Outside code
 * then calls startGame to begin stepping and tryToStop with the target cell once the result is
 * known. A Handler on the view's looper moves the highlight one cell per message. getInterruptTime
 * sets the delay between steps, speeding up after a full lap and slowing down once a stop is
 * requested. The listener's onPanelStateStop fires when the slowed highlight reaches the target,
 * and while idle the button plays a repeating breathing scale animation.
 */
package com.daltedex.module_pixelpaint.view.lottery;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.daltedex.base.tplog.TLog;
import com.daltedex.module_pixelpaint.R;
import com.daltedex.module_pixelpaint.data.LotteryHelper;

import java.lang.ref.WeakReference;

public class LuckyMonkeyPanelView extends FrameLayout {
    private static final String TAG = "LuckyMonkeyPanelView";
    private Context mContext;
    private LotteryPanelItemView itemView1;
    private LotteryPanelItemView itemView2;
    private LotteryPanelItemView itemView3;
    private LotteryPanelItemView itemView4;
    private LotteryPanelItemView itemView6;
    private LotteryPanelItemView itemView7;
    private LotteryPanelItemView itemView8;
    private LotteryPanelItemView itemView9;
    /**
     * Cells in the order the highlight visits them; currentIndex and the stayIndex given to
     * tryToStop are positions in this array, not item id numbers.
     */
    private ItemView[] itemViewArr = new ItemView[8];
    private View mBtnAction;
    /**
     * Position in itemViewArr that currently has the focus; it wraps from 7 back to 0.
     */
    private int currentIndex = 0;

    /**
     * Steps taken since the view was created; startGame does not reset it, so the speed-up that
     * starts after the first lap carries into later games.
     */
    private int currentTotal = 0;

    /**
     * Target position in itemViewArr where the highlight must come to rest.
     */
    private int stayIndex = 0;

    /**
     * Step delays in milliseconds: 150 is the slowest and is also the speed a stop needs, 50 is
     * the fastest.
     */
    private static final int DEFAULT_SPEED = 150;

    private static final int MIN_SPEED = 50;
    /**
     * Keeps the START_MARQUEE message loop alive; stopMarquee clears it, and the loop ends on its
     * next tick.
     */
    private boolean isMarqueeRunning = false;


    public static final int START_MARQUEE = 1001;
    public static final int START_GAME = 1002;
    public static final int RECOVER_IMG = 1003;

    private TextView mTextAwardCount;
    private MarqueeRunningHandler mHandler;
    LotteryPanelStateListener panelStateListener;

    boolean isGameRunning = false;
    private boolean isTryToStop = false;

    private boolean mReady = true;

    private boolean canWatchVideo = false;
    private int currentSpeed = DEFAULT_SPEED;

    /**
     * One set shared by the breathing animation; cancelAnimation and startGame stop it, and
     * changeStartBtnStatus(true) starts it again.
     */
    private AnimatorSet mAnimatorSet = new AnimatorSet();

    public LuckyMonkeyPanelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The handler must exist before the view is attached, because onAttachedToWindow posts to
        // it at once.
        mHandler = new MarqueeRunningHandler(this);
        mContext = context;
        inflate(context, R.layout.view_lucky_mokey_panel, this);
        setupView();
        setAwardAllConfig();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        startMarquee();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Clearing the flags stops both message loops from rescheduling themselves after the view
        // leaves the window.
        stopMarquee();
        cancelAnimation();
        super.onDetachedFromWindow();
    }

    private void setupView() {
        itemView1 = findViewById(R.id.item1);
        itemView2 = findViewById(R.id.item2);
        itemView3 = findViewById(R.id.item3);
        itemView4 = findViewById(R.id.item4);
        itemView6 = findViewById(R.id.item6);
        itemView7 = findViewById(R.id.item7);
        itemView8 = findViewById(R.id.item8);
        itemView9 = findViewById(R.id.item9);
        mBtnAction = findViewById(R.id.btn_action);
        mTextAwardCount = findViewById(R.id.txt_award_count);

        //这里不要随意调整执行顺序，会影响游戏内容
        itemViewArr[0] = itemView1;
        itemViewArr[1] = itemView2;
        itemViewArr[2] = itemView3;
        itemViewArr[3] = itemView6;
        itemViewArr[4] = itemView9;
        itemViewArr[5] = itemView8;
        itemViewArr[6] = itemView7;
        itemViewArr[7] = itemView4;

        mBtnAction.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Taps while the highlight is moving are ignored; performAction goes through this
                // same check.
                if (isGameRunning) {
                    return;
                }
                if (panelStateListener != null) {
                    TLog.i(TAG, "on click action button and onPanelStateStart");
                    panelStateListener.onPanelStateStart(v);
                }
            }
        });
        runScaleAnimation();
    }

    public void performAction() {
        mBtnAction.performClick();
    }

    private void runScaleAnimation() {
        // Each 800 ms cycle grows the button to 105% and then shrinks it to 90%.
        ObjectAnimator scaleXObjectAnimator = ObjectAnimator.ofFloat(mBtnAction, "scaleX", 1f, 1.05f, 0.9f);
        ObjectAnimator scaleYObjectAnimator = ObjectAnimator.ofFloat(mBtnAction, "scaleY", 1f, 1.05f, 0.9f);
        // Repeats without end; it runs until cancelAnimation.
        scaleXObjectAnimator.setRepeatCount(ValueAnimator.INFINITE);
        scaleYObjectAnimator.setRepeatCount(ValueAnimator.INFINITE);
        mAnimatorSet.playTogether(scaleXObjectAnimator, scaleYObjectAnimator);
        mAnimatorSet.setDuration(800);
        mAnimatorSet.setInterpolator(new BreatheInterpolator());
        mAnimatorSet.start();
    }


    public void cancelAnimation(){
        if(mAnimatorSet!=null && mAnimatorSet.isRunning()){
            mAnimatorSet.cancel();
        }
    }


    private void stopMarquee() {
        isMarqueeRunning = false;
        isGameRunning = false;
        isTryToStop = false;
    }

    /**
     * Fills all eight cells with their icon and label; itemView9 gets -1 in place of a drawable
     * id. The count label starts at 30 chances until a caller sets the real number.
     */
    public void setAwardAllConfig() {
        itemView1.bind(R.drawable.huodong_shoujisuipian_icon, "P40手机碎片*1");
        itemView2.bind(R.drawable.huodong_shoujisuipian_icon, "P40手机碎片*2");
        itemView3.bind(R.drawable.huodong_shoujisuipian_icon, "P40手机碎片*0.5");
        itemView4.bind(R.drawable.huodong_shoujisuipian_icon, "P40手机碎片*0.2");
        itemView6.bind(R.drawable.huodong_shoujisuipian_icon, "P40手机碎片*0.1");
        itemView7.bind(R.drawable.lottery_puzzle_tishi, "道具-提示");
        itemView8.bind(R.drawable.lottery_puzzle_toushi, "道具-透视");
        itemView9.bind(-1, "谢谢参与");
        updateActionButton(30);
    }

    public void updateActionButton(int count) {
        updateActionButton(count, false);
    }

    /**
     * count -1 means no free chance is left: the label reads "watch a video to draw once", or
     * "complete other tasks to draw" when completed is true. Zero shows either "0 chances left" or
     * "not enough chances, go do tasks", depending on whether every task is done.
     */
    public void updateActionButton(int count, boolean completed) {
        mTextAwardCount.setVisibility(View.VISIBLE);
        if (count == -1) {
            if (completed) {
                mTextAwardCount.setText("完成其他任务可抽奖");
            } else {
                mTextAwardCount.setText("看视频抽1次");
            }
        } else if (count == 0) {
            if (LotteryHelper.get().isCompleteAllTask()) {
                mTextAwardCount.setText("当前剩余0次机会");
            } else {
                mTextAwardCount.setText("机会不足,去做任务");
            }
        } else {
            mTextAwardCount.setText("当前剩余" + count + "次机会");
        }
        findViewById(R.id.choujiangbtn).setVisibility(View.VISIBLE);
    }

    public void updateActionButton(int count, String tip) {
        mTextAwardCount.setVisibility(View.VISIBLE);
        if (count == -1) {
            // The tip "-1" selects the video text; any other tip is shown as given.
            if ("-1".equals(tip)) {
                mTextAwardCount.setText("看视频抽1次");
            } else {
                mTextAwardCount.setText(tip);
            }

        } else if (count == 0) {
            if (LotteryHelper.get().isCompleteAllTask()) {
                mTextAwardCount.setText("当前剩余0次机会");
            } else {
                mTextAwardCount.setText("机会不足,去做任务");
            }
        } else {
            mTextAwardCount.setText("当前剩余" + count + "次机会");
        }
        findViewById(R.id.choujiangbtn).setVisibility(View.VISIBLE);
    }

    private void setActionButtonText(boolean needVideo) {
    }

    public void changeStartBtnStatus(boolean enable) {
        // Disabling only blocks clicks and leaves the animation alone; enabling restarts the
        // breathing animation.
        mBtnAction.setClickable(enable);
        if (enable) {
            runScaleAnimation();
        }
    }

    private void startMarquee() {
        isMarqueeRunning = true;
        // This loop only reschedules itself every 250 ms and does not move the focus.
        mHandler.sendEmptyMessageDelayed(START_MARQUEE, 250);
    }

    /**
     * Returns the delay before the next step and counts the step. While running, each call from
     * step 8 on takes 10 ms off, so 150 falls to 50 after ten more steps. After tryToStop, each
     * call adds 10 ms back up to 150, which takes ten steps from 50.
     */
    private long getInterruptTime() {
        currentTotal++;
        if (isTryToStop) {
            currentSpeed += 10;
            if (currentSpeed > DEFAULT_SPEED) {
                currentSpeed = DEFAULT_SPEED;
            }
        } else {
            // Integer division turns positive once the step count reaches one full lap of eight
            // cells.
            if (currentTotal / itemViewArr.length > 0) {
                currentSpeed -= 10;
            }
            if (currentSpeed < MIN_SPEED) {
                currentSpeed = MIN_SPEED;
            }
        }
        return currentSpeed;
    }

    /**
     * Resets the stop request and speed, then schedules the first step; the loop stops itself only
     * after tryToStop.
     */
    public void startGame() {
        cancelAnimation();
        mHandler.sendEmptyMessage(RECOVER_IMG);
        isGameRunning = true;
        isTryToStop = false;
        currentSpeed = DEFAULT_SPEED;
        mHandler.sendEmptyMessageDelayed(START_GAME, getInterruptTime());
    }

    /**
     * Only records the target and starts the slow-down; the highlight keeps stepping until the
     * speed is back at 150 and it reaches this index.
     */
    public void tryToStop(int stayIndex) {
        this.stayIndex = stayIndex;
        Log.e(TAG, "====stayIndex===" + stayIndex);
        isTryToStop = true;
    }

    private static class MarqueeRunningHandler extends Handler {
        /**
         * A weak reference lets the view be collected even while delayed messages are still
         * queued.
         */
        private WeakReference<LuckyMonkeyPanelView> panelView;

        public MarqueeRunningHandler(LuckyMonkeyPanelView panelView) {
            this.panelView = new WeakReference<>(panelView);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case START_MARQUEE:
                    LuckyMonkeyPanelView marqueePanel = panelView.get();
                    if (marqueePanel != null && marqueePanel.isMarqueeRunning) {
                        marqueePanel.mHandler.sendEmptyMessageDelayed(START_MARQUEE, 250);
                    }
                    break;
                case START_GAME:
                    LuckyMonkeyPanelView gamePanel = panelView.get();
                    if (gamePanel != null) {
                        // Moves the focus one cell forward, wrapping 7 to 0, and takes it off the
                        // previous cell.
                        int oldFocusIndex = gamePanel.currentIndex;
                        gamePanel.currentIndex++;
                        if (gamePanel.currentIndex >= gamePanel.itemViewArr.length) {
                            gamePanel.currentIndex = 0;
                        }
                        gamePanel.itemViewArr[oldFocusIndex].setFocus(false);
                        gamePanel.itemViewArr[gamePanel.currentIndex].setFocus(true);
                        // The stop needs both full slow-down and the target cell, so the highlight
                        // can pass the target several times while it decelerates.
                        if (gamePanel.isTryToStop && gamePanel.currentSpeed == DEFAULT_SPEED) {
                            if (gamePanel.stayIndex == gamePanel.currentIndex) {
                                gamePanel.isGameRunning = false;
                                if (gamePanel.panelStateListener != null) {
                                    gamePanel.panelStateListener.onPanelStateStop();
                                }
                            }
                        }
                        // Ends the loop when the game has stopped here or when stopMarquee cleared
                        // the flag.
                        if (gamePanel.isGameRunning) {
                            gamePanel.mHandler.sendEmptyMessageDelayed(START_GAME, gamePanel.getInterruptTime());
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    public void setPanelStateListener(LotteryPanelStateListener panelStateListener) {
        this.panelStateListener = panelStateListener;
    }
}
