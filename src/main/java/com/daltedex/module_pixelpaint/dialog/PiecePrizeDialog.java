/*
 * Shows a grid of collected prizes: getInstance copies the given list into the dialog, and
 * initView hands that copy to a HomePrizeAdapter on a three-column grid; the close button
 * dismisses.
 */
package com.daltedex.module_pixelpaint.dialog;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.daltedex.module_pixelpaint.R;
import com.daltedex.module_pixelpaint.benefit.HomePrizeAdapter;
import com.daltedex.module_pixelpaint.benefit.model.BenefitPrizeInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the prize pieces collected so far (picture and count of each prize), three to a row.
 */
public class PiecePrizeDialog extends CommonDialog {
    /**
     * Starts empty, so a null list passed to getInstance gives an empty grid rather than a null
     * adapter list.
     */
    private List<BenefitPrizeInfo> mPrizeList = new ArrayList<>();

    public static PiecePrizeDialog getInstance(List<BenefitPrizeInfo> prizeList) {
        PiecePrizeDialog dialog = new PiecePrizeDialog();
        if (prizeList != null) {
            // Copied, so later changes to the caller's list do not reach the grid.
            dialog.mPrizeList = new ArrayList<>(prizeList);
        }
        return dialog;
    }

    @Override
    protected int getLayout() {
        return R.layout.dialog_piece_prize;
    }

    @Override
    protected void initView(View rootView, Bundle savedInstanceState) {
        rootView.findViewById(R.id.close).setOnClickListener(this);
        RecyclerView recyclerView = rootView.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3));
        HomePrizeAdapter adapter = new HomePrizeAdapter(R.layout.view_home_prize_item);
        recyclerView.setAdapter(adapter);
        // Set after the adapter is attached, binding the copy made in getInstance.
        adapter.setNewData(mPrizeList);
    }

    @Override
    protected void init() {
    }

    @Override
    public void onClick(View v) {
        dismissAllowingStateLoss();
    }
}
