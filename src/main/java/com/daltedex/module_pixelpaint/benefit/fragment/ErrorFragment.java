/*
 * Error page of either benefit centre activity. Its retry button calls the host's fetchData, and
 * what replaces the page is up to the host.
 */
package com.daltedex.module_pixelpaint.benefit.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.daltedex.module_pixelpaint.R;
import com.daltedex.module_pixelpaint.benefit.BenefitCenterActivity;
import com.daltedex.module_pixelpaint.benefit.BenefitCenterActivity2;
import com.daltedex.module_pixelpaint.benefit.util.ClickUtils;

/**
 * Network error page of the benefit centre. Retry asks the hosting centre to load again; a
 * success replaces this page.
 */
public class ErrorFragment extends Fragment {

    public static ErrorFragment newInstance() {
        return new ErrorFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_benefit_error, container, false);
        view.findViewById(R.id.btn_retry).setOnClickListener(v -> {
            // Repeated fast taps are dropped, so only one reload starts.
            if (ClickUtils.isFastClick()) {
                return;
            }
            Activity activity = getActivity();
            // Hosts other than the two centre activities make retry do nothing.
            if (activity instanceof BenefitCenterActivity2) {
                ((BenefitCenterActivity2) activity).fetchData();
            } else if (activity instanceof BenefitCenterActivity) {
                ((BenefitCenterActivity) activity).fetchData();
            }
        });
        return view;
    }
}
