/*
 * Placeholder page that only inflates fragment_benefit_loading. It has no state and no callbacks,
 * and the host swaps it out.
 */
package com.daltedex.module_pixelpaint.benefit.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.daltedex.module_pixelpaint.R;

/**
 * Loading page of the benefit centre, shown until the prize list arrives.
 */
public class LoadingFragment extends Fragment {

    public static LoadingFragment newInstance() {
        return new LoadingFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the view.
        return inflater.inflate(R.layout.fragment_benefit_loading, container, false);
    }
}
