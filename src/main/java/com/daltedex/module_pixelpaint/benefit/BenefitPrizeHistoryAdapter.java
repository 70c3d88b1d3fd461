/*
 * Binds the claim history list to RecyclerView rows. Each row inflates item_benefit_prize_history.
 * The holder looks up its three text views once. Binding then copies one HistoryList entry's
 * description, count and time into them.
 */
package com.daltedex.module_pixelpaint.benefit;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.daltedex.module_pixelpaint.R;
import com.daltedex.module_pixelpaint.benefit.model.BenefitPrizeHistory;

import java.util.List;

/**
 * One row per past claim: what was claimed, how many, and when.
 */
public class BenefitPrizeHistoryAdapter extends RecyclerView.Adapter<BenefitPrizeHistoryAdapter.HistoryHolder> {
    private Context mContext;
    /**
     * The caller's list is kept as it is given. If the caller changes it later, the adapter must
     * be notified before the rows follow.
     */
    private List<BenefitPrizeHistory.HistoryList> mHistoryList;

    public BenefitPrizeHistoryAdapter(Context context, List<BenefitPrizeHistory.HistoryList> historyList) {
        mContext = context;
        mHistoryList = historyList;
    }

    @Override
    public HistoryHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false: the parent only supplies layout params, and the RecyclerView adds
        // the row itself.
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_benefit_prize_history, parent, false);
        return new HistoryHolder(view);
    }

    @Override
    public void onBindViewHolder(HistoryHolder holder, int position) {
        BenefitPrizeHistory.HistoryList history = mHistoryList.get(position);
        holder.desc.setText(history.desc);
        // The count is shown as a gain. For example, a count of 3 reads "+3".
        holder.count.setText("+" + history.count);
        holder.time.setText(history.create_time);
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows instead of failing.
        return mHistoryList == null ? 0 : mHistoryList.size();
    }

    /**
     * Views are found once per holder, not on every bind.
     */
    static class HistoryHolder extends RecyclerView.ViewHolder {
        TextView desc;
        TextView count;
        TextView time;

        HistoryHolder(View itemView) {
            super(itemView);
            desc = itemView.findViewById(R.id.tv_desc);
            count = itemView.findViewById(R.id.tv_count);
            time = itemView.findViewById(R.id.tv_time);
        }
    }
}
