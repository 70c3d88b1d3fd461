/*
 * Binds each prize entry to a recycled list row: loads its image with Glide, passes the entry to
 * the row's exchange progress bar with clicks turned off, and enlarges and highlights the row when
 * the entry is selected.
 */
package com.daltedex.module_pixelpaint.benefit;

import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.daltedex.module_pixelpaint.R;
import com.daltedex.module_pixelpaint.benefit.model.BenefitPrizeInfo;
import com.daltedex.module_pixelpaint.benefit.view.ExchangeProgressBar;

/**
 * <p>
 * 首页奖品列表adapter
 */
public class HomePrizeAdapter extends BaseQuickAdapter<BenefitPrizeInfo, BaseViewHolder> {

    public HomePrizeAdapter(int layoutResId) {
        super(layoutResId);
    }

    @Override
    protected void convert(BaseViewHolder helper, BenefitPrizeInfo item) {
        if (item == null) {
            return;
        }
        // The same default drawable shows while loading and when the load fails, so an empty or
        // broken imgUrl still leaves a picture in the slot.
        Glide.with(mContext)
                .load(item.imgUrl)
                .centerCrop()
                .placeholder(R.drawable.benefit_prize_default_ic)
                .error(R.drawable.benefit_prize_default_ic)
                .into((ImageView) helper.getView(R.id.img));
        ((ExchangeProgressBar) helper.getView(R.id.progress_bar)).bind(item);
        ((ExchangeProgressBar) helper.getView(R.id.progress_bar)).setCanClick(false);
        updateItemScale(helper.itemView, item);
    }

    /**
     * Rows are reused, so both branches set scale and background; without the else, a row that
     * once showed a selected prize would keep the 1.1 scale and the selected background.
     */
    private void updateItemScale(View view, BenefitPrizeInfo item) {
        if (item.isSelected) {
            view.setScaleX(1.1f);
            view.setScaleY(1.1f);
            view.setBackgroundResource(R.drawable.home_prize_item_selected_bg);
        } else {
            view.setScaleX(1.0f);
            view.setScaleY(1.0f);
            view.setBackgroundResource(R.drawable.home_prize_item_bg);
        }
    }

}
