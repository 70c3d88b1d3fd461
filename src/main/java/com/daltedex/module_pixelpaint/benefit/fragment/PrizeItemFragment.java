/*
 * Displays one pager page of up to two prize entries in BenefitPrizeItemView slots. newInstance or
 * bindData copies the entries into mList. onViewCreated binds the first slot when there is at
 * least one entry, and shows and binds the second slot only when there are two or more.
 */
package com.daltedex.module_pixelpaint.benefit.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.daltedex.module_pixelpaint.R;
import com.daltedex.module_pixelpaint.benefit.model.BenefitPrizeInfo;
import com.daltedex.module_pixelpaint.benefit.view.BenefitPrizeItemView;

import java.util.ArrayList;
import java.util.List;

/**
 * 碎片列表 pageItem
 */
public class PrizeItemFragment extends Fragment {
    /**
     * Never null, and owned by this page, so later additions or removals in the caller's list do
     * not reach it.
     */
    private List<BenefitPrizeInfo> mList = new ArrayList<>();

    public static PrizeItemFragment newInstance(List<BenefitPrizeInfo> lists) {
        PrizeItemFragment fragment = new PrizeItemFragment();
        if (lists != null && lists.size() > 0) {
            fragment.mList.addAll(lists);
        }
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_prize_item, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        BenefitPrizeItemView firstItem = view.findViewById(R.id.container_1);
        if (mList.size() > 0) {
            firstItem.bind(mList.get(0));
        }
        // The second slot is made visible only here, so a page with one entry leaves it at the
        // visibility set in the layout.
        if (mList.size() > 1) {
            BenefitPrizeItemView secondItem = view.findViewById(R.id.container_2);
            secondItem.setVisibility(View.VISIBLE);
            secondItem.bind(mList.get(1));
        }
    }

    /**
     * Replaces the stored entries but does not touch a view that already exists; the new entries
     * show when onViewCreated next runs.
     */
    public void bindData(List<BenefitPrizeInfo> lists) {
        mList.clear();
        if (lists != null && lists.size() > 0) {
            mList.addAll(lists);
        }
    }
}
