/*
 * Base activity that runs an inactivity countdown. timeStart creates one CountTimer with a 100 ms
 * interval and starts it. Any touch action other than finger-up cancels it, finger-up restarts it
 * from its full length, and onPause cancels it. When it runs out, timerFinish is called; it is
 * empty here and open to subclasses.
 */
package com.daltedex.module_pixelpaint.puzzle;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.MotionEvent;

import com.daltedex.module_pixelpaint.framework.activity.BasicActivity;
import com.daltedex.module_pixelpaint.util.NotchUtils;

public class MonitorActionsActivity extends BasicActivity
{
    private CountTimer countTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        //更改布局至状态栏
        NotchUtils.fitsNotchScreen(this);
    }

    /**
     * Posted to the UI thread so the timer is created and started there. Because init only builds
     * the timer once, the time argument counts on the first call only; later calls restart it with
     * the first length.
     */
    public void timeStart(long time)
    {
        runOnUiThread(() ->
        {
            init(time);
            countTimer.cancel();
            countTimer.start();
        });
    }

    private void init(long time)
    {
        if (countTimer == null)
        {
            countTimer = new CountTimer(time, 100);
        }
    }
    
    public void timerFinish()
    {
    
    }
    
    public class CountTimer extends CountDownTimer
    {
        /**
         * 第一个参数是需要倒计时的总时间.
         * <p>
         * 第2个参数是间隔,比如每隔多少time走一步
         *
         * @param millisInFuture
         * @param countDownInterval
         */
         CountTimer(long millisInFuture, long countDownInterval)
        {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish()
        {
            timerFinish();
        }
        
        @Override
        public void onTick(long millisUntilFinished)
        {

        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev)
    {
        int action = ev.getAction();
        // start() on a CountDownTimer begins again from the full length. Lifting the finger
        // therefore restarts the countdown, while down, move and other actions hold it cancelled.
        if (action == MotionEvent.ACTION_UP)
        {
            if (countTimer != null)
            {
                countTimer.start();
            }
        } else
        {
            if (countTimer != null)
            {
                countTimer.cancel();
            }
        }

        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onPause()
    {
        super.onPause();

        // onResume does not restart the timer; the next finger-up or timeStart does.
        if (countTimer != null)
        {
            countTimer.cancel();
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }
}
