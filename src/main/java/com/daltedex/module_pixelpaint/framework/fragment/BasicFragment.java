package com.daltedex.module_pixelpaint.framework.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Base of the module's plain fragments. onCreateView inflates getLayoutResId, reads the
 * arguments (which may be null) through getExtras, then calls initWidget.
 */
public abstract class BasicFragment extends Fragment {
    private View mRootView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mRootView = inflater.inflate(getLayoutResId(), container, false);
        getExtras(getArguments());
        initWidget();
        return mRootView;
    }

    protected boolean getExtras(@Nullable Bundle arguments) {
        return true;
    }

    protected abstract int getLayoutResId();

    protected void initWidget() {
    }

    /**
     * A view of this fragment's layout; null before onCreateView.
     */
    public <T extends View> T getView(int id) {
        return mRootView == null ? null : mRootView.findViewById(id);
    }
}
