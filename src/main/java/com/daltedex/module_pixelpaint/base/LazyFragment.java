package com.daltedex.module_pixelpaint.base;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Base of the home and the city pages. onCreateView inflates mRootView, sets canNext from
 * getExtras(getArguments()), then calls initWidget and loadData, all before a subclass's
 * onViewCreated. lazyLoad runs once per view, the first time the fragment is visible with its
 * view (a pager's current page, or a fragment outside a pager); onFragmentVisible runs each time
 * it becomes visible with its view.
 */
public abstract class LazyFragment extends Fragment {
    protected View mRootView;
    protected Context mContext;
    /**
     * True while the fragment is the visible one (user-visible hint set and not hidden).
     */
    protected boolean isVisible;
    /**
     * Result of getExtras: whether the arguments let the page work.
     */
    protected boolean canNext;
    /**
     * Time of the last onResume, in ms.
     */
    protected long onResumeTime;

    private boolean mLazyLoaded;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mRootView = inflater.inflate(getLayoutResId(), container, false);
        canNext = getExtras(getArguments());
        initWidget();
        loadData();
        return mRootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        updateVisible();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        updateVisible();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        updateVisible();
    }

    @Override
    public void onResume() {
        super.onResume();
        onResumeTime = System.currentTimeMillis();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A new view gets its own lazyLoad.
        mLazyLoaded = false;
        isVisible = false;
    }

    /**
     * The fragment counts as visible once its view exists, while its user-visible hint is set and
     * it is not hidden.
     */
    private void updateVisible() {
        boolean visible = getUserVisibleHint() && !isHidden() && isAdded() && getView() != null;
        if (visible == isVisible) {
            return;
        }
        isVisible = visible;
        if (!visible) {
            return;
        }
        if (!mLazyLoaded) {
            mLazyLoaded = true;
            lazyLoad();
        }
        onFragmentVisible();
    }

    protected abstract int getLayoutResId();

    protected abstract void lazyLoad();

    protected boolean getExtras(Bundle arguments) {
        return true;
    }

    protected void initWidget() {
    }

    protected void loadData() {
    }

    public void onFragmentVisible() {
    }

    /**
     * A view of this fragment's layout; null before onCreateView.
     */
    public <T extends View> T getView(int id) {
        return mRootView == null ? null : mRootView.findViewById(id);
    }
}
