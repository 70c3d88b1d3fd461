/*
 * A base DialogFragment that subclasses fill in through getLayout, initView and init. onAttach
 * stores the context. onCreateView inflates getLayout() and starts a fresh view cache, and
 * onViewCreated passes the view to initView. onActivityCreated styles the window as a full-screen,
 * transparent, dimmed dialog with no title, then creates the optional reward video helper and
 * finally calls init. Subclasses can return a nonzero getTu() to get the ad helper, and override
 * the onAd hooks to react to its callbacks.
 */
package com.daltedex.module_pixelpaint.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.daltedex.module_pixelpaint.commercial.RewardVideoAdHelper;
import com.daltedex.module_pixelpaint.commercial.listener.IVideoRewardCallback;

import java.util.List;

public abstract class CommonDialog extends DialogFragment implements View.OnClickListener {
    protected Context mContext;
    protected RewardVideoAdHelper mAdHelper;
    private SparseArray<View> views;
    protected View mRootView;
    private DialogInterface.OnDismissListener mOnDismissListener;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The dialog is not cancelable, so the back key and outside touches do not dismiss it.
        // Only code calls close it.
        setCancelable(false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(getLayout(), container, false);
        // The cache is rebuilt each time the view is inflated, so ids found in an earlier view are
        // not reused.
        views = new SparseArray();
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // requestFeature must come before super.onActivityCreated, because DialogFragment sets the
        // dialog's content view there, and a window feature cannot be requested after content is
        // set.
        Window window = getDialog().getWindow();
        if (window != null) {
            window.requestFeature(Window.FEATURE_NO_TITLE);
        }

        super.onActivityCreated(savedInstanceState);

        // With no window, the styling, initAd and init are all skipped, so subclass init never
        // runs in that case.
        if ( window == null) return;

        // 设置背景透明，这步骤不能少
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // 设置背景透明度；0.0f到1.0f对应透明到不透明；这个值越小，背景越透明，周围越亮
        window.setDimAmount(0.79f);
        //去掉白边
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        // A translucent status bar lets the MATCH_PARENT layout extend under the status bar area.
        window.addFlags( WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS );

        // initAd runs before init, so subclasses can use mAdHelper inside init when getTu() is
        // nonzero.
        initAd();
        init();
    }

    /**
     * The helper is created only when getTu() is nonzero, and the default is 0. Its closed and
     * failed callbacks go to onAdClosed and onAdFailed. onAdFull is never called from here.
     */
    private void initAd() {
        int tu = getTu();
        if (tu != 0) {
            mAdHelper = new RewardVideoAdHelper(mContext, tu);
            mAdHelper.setCallback(new IVideoRewardCallback() {
                @Override
                public void onVideoClosed(View view, List<String> rewardList) {
                    onAdClosed(view, rewardList);

                }

                @Override
                public void onVideoFailed(View view, List<String> rewardList) {
                    onAdFailed(view, rewardList);
                }
            });
        }
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // The fragment is added with commitAllowingStateLoss, so showing after the host saved its
        // state does not throw. Any exception is only printed, and the dialog then stays unshown.
        try {
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.add(this, tag);
            transaction.commitAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The context is cleared when the view is destroyed, and the ad helper is released.
        mContext = null;
        if (mAdHelper!=null) {
            mAdHelper.onDestroy();
        }
    }


    protected abstract int getLayout();

    protected abstract void initView(View rootView, @Nullable Bundle savedInstanceState);

    protected abstract void init();

    /**
     * Lazy lookup. A cache miss searches mRootView and stores the result. Because SparseArray.get
     * returns null for a stored null, missing ids are searched again on every call. It must be
     * called after onCreateView has set mRootView and views. The unchecked cast fails with
     * ClassCastException at the caller if T does not match the view.
     */
    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int id) {
        View view = views.get(id);
        if (view == null) {
            view = mRootView.findViewById(id);
            views.put(id, view);
        }
        return (T) view;
    }

    @Nullable
    public <T extends View> T getViewNullable(int id) {
        View view = views.get(id);
        if (view == null) {
            view = mRootView.findViewById(id);
            views.put(id, view);
        }
        if (view == null) {
            return null;
        }
        return (T) view;
    }

    /**
     * Same cached lookup as getView, returning a plain View without a cast.
     */
    public View view(int id) {
        View view = views.get(id);
        if (view == null) {
            view = mRootView.findViewById(id);
            views.put(id, view);
        }
        return view;
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        mOnDismissListener = listener;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // The external listener runs after DialogFragment's own dismiss handling.
        if (mOnDismissListener != null) {
            mOnDismissListener.onDismiss(dialog);
        }
    }

    /**
     * The ad placement id for the reward video helper. 0 means no ad helper is created.
     */
    protected int getTu() {
        return 0;
    }

    //视频广告关闭回调
    protected void onAdClosed(View view, List<String> rewardList) {

    }

    //视频广告填充成功回调
    protected void onAdFull(View view, List<String> rewardList) {

    }

    //视频广告展现失败回调
    protected void onAdFailed(View view, List<String> rewardList) {

    }
}
