/*
 * Binds each BenefitCityModel to a city row showing how many of the city's benefit pieces have
 * been received. The total is looked up from ModelManager for each city at bind time. It drives
 * the progress text, the description, the bar and the button state. Each bind of a fully received
 * row also records a stat event.
 */
package com.daltedex.module_pixelpaint.benefit.fragment;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.util.Pair;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.daltedex.module_pixelpaint.R;
import com.daltedex.module_pixelpaint.benefit.model.BenefitCityModel;
import com.daltedex.module_pixelpaint.datacenter.ModelManager;
import com.daltedex.module_pixelpaint.framework.imageloader.ImageLoader;
import com.daltedex.module_pixelpaint.framework.stat.StatRec;
import com.daltedex.module_pixelpaint.util.MathExtend;
import com.daltedex.module_pixelpaint.util.ValueOf;
import com.daltedex.module_pixelpaint.util.ResUtils;

public class BenefitNewBeePrizeCityAdapter extends BaseQuickAdapter<BenefitCityModel, BaseViewHolder> {
    public BenefitNewBeePrizeCityAdapter() {
        super(R.layout.layout_benefit_new_bee_city_item);
    }

    @SuppressLint("DefaultLocale")
    @Override
    protected void convert(BaseViewHolder helper, BenefitCityModel item) {
        if (item == null) {
            return;
        }

        ImageView ivPhoto = helper.getView(R.id.ivPhoto);
        ImageLoader.get().uri(Uri.parse(item.cityIconUrl)).show(ivPhoto);

        // Counted on every bind rather than read from the model, so it follows ModelManager's data
        // when the row is shown. A city with 0 pieces and 0 received matches the equality below
        // and gets the received label.
        int count = ModelManager.getInstance().getBenefitPiecesImageModelCountByCity(item.cityName);
        TextView tvProgress = helper.getView(R.id.tvProgress);
        tvProgress.setText(String.format("%d/%s", item.benefitReceived, count));

        TextView tvDesc = helper.getView(R.id.tvDesc);
        tvDesc.setText(ResUtils.getString(R.string.puzzle_pieces_get_num, count));

        TextView tvTitle = helper.getView(R.id.tvTitle);
        tvTitle.setText(item.cityName == null ? "" : item.cityName);

        ProgressBar progressBar = helper.getView(R.id.progressBar);
        // Fraction received as a percent: 3 received of 4 gives 0.75, passed to the bar as 75.
        double progress = MathExtend.divide(item.benefitReceived, count);
        progressBar.setProgress(ValueOf.toInt(progress * 100));

        helper.addOnClickListener(R.id.btn);

        // The received state is tied to the city's total, so any city whose pieces are all
        // received shows the received label.
        if (item.benefitReceived == count) {
            ((TextView) helper.getView(R.id.btn)).setText(R.string.puzzle_benefit_received);
            ((TextView) helper.getView(R.id.btn)).setBackgroundResource(R.drawable.benefit_button_bg_2);
            // Recorded on every bind, so a received row that is bound again records the event
            // again.
            StatRec.record("path_benefit", "benefit_pieces_received_show", new Pair<>("city", item.cityName));
        } else {
            ((TextView) helper.getView(R.id.btn)).setText(R.string.puzzle_benefit_pieces);
            ((TextView) helper.getView(R.id.btn)).setBackgroundResource(R.drawable.benefit_button_bg);
        }
    }
}
