package com.daltedex.module_pixelpaint.view.widget.intro;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.daltedex.dialer.base.baseutil.BaseUtil;
import com.daltedex.dialer.base.pref.PrefUtil;

import java.lang.ref.WeakReference;

/**
 * One step of the first-run guide: a dark cover with a hole over the target view. A tap on the
 * cover is the step's click. Once done, the step is stored under its task name, which IntroManager
 * also reads.
 */
public abstract class BaseIntroElement {
    private final WeakReference<View> mTarget;
    private final String mTaskName;
    private IntroCoverView mCoverView;
    private OnClickListener mOnClickListener;

    public BaseIntroElement(WeakReference<View> target, String taskName) {
        mTarget = target;
        mTaskName = taskName;
    }

    /**
     * Built on the first call; every later call returns the same cover, so it can be removed from
     * the window it was added to.
     */
    public IntroCoverView getCoverView(WeakReference<Activity> activityReference) {
        if (mCoverView == null) {
            Activity activity = activityReference != null ? activityReference.get() : null;
            Context context = activity != null ? activity : BaseUtil.getAppContext();
            mCoverView = new IntroCoverView(context);
            View target = mTarget != null ? mTarget.get() : null;
            if (target != null) {
                int[] location = new int[2];
                target.getLocationOnScreen(location);
                bindHole(mCoverView, new Rect(location[0], location[1],
                        location[0] + target.getWidth(), location[1] + target.getHeight()));
            }
            TextView hint = new TextView(context);
            hint.setText("点击继续");
            hint.setTextColor(0xFFFFFFFF);
            hint.setTextSize(16);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
            params.bottomMargin = (int) (96 * context.getResources().getDisplayMetrics().density);
            mCoverView.addView(hint, params);
            mCoverView.setOnClickListener(v -> onClick());
        }
        return mCoverView;
    }

    /**
     * Cuts the hole over the target's rect on the screen.
     */
    protected void bindHole(IntroCoverView coverView, Rect targetRect) {
        coverView.setRect(targetRect);
    }

    public String getTaskName() {
        return mTaskName;
    }

    public void setOnClickListener(OnClickListener listener) {
        mOnClickListener = listener;
    }

    protected void onClick() {
        if (mOnClickListener != null) {
            mOnClickListener.onClick();
        }
    }

    public void terminal() {
        PrefUtil.setKey(mTaskName, true);
    }

    public boolean hasWorked() {
        return PrefUtil.getKeyBoolean(mTaskName, false);
    }

    public interface OnClickListener {
        void onClick();
    }
}
