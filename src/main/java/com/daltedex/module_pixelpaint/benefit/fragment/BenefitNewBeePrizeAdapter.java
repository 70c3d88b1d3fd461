/*
 * Binds each ImageModel to a prize row showing icon, title, description, tag and an action button.
 * The button's label and background follow benefitStatus. The button is registered as a child
 * click target, so item child listeners receive its taps along with the row position.
 */
package com.daltedex.module_pixelpaint.benefit.fragment;

import android.net.Uri;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.daltedex.module_pixelpaint.R;
import com.daltedex.module_pixelpaint.datacenter.model.ImageModel;
import com.daltedex.module_pixelpaint.framework.imageloader.ImageLoader;
import com.daltedex.module_pixelpaint.util.StringUtils;

public class BenefitNewBeePrizeAdapter extends BaseQuickAdapter<ImageModel, BaseViewHolder> {
    public BenefitNewBeePrizeAdapter() {
        super(R.layout.layout_benefit_new_bee_item);
    }

    @Override
    protected void convert(BaseViewHolder helper, ImageModel item) {
        if (item == null) {
            return;
        }

        ImageView ivPhoto = helper.getView(R.id.ivPhoto);
        ImageLoader.get().uri(Uri.parse(item.imageIconUrl)).show(ivPhoto);

        TextView tvTitle = helper.getView(R.id.tvTitle);
        // A null city name becomes empty and an empty image name falls back to the make_name
        // string. Both are then joined with a hyphen in the title.
        String parentCityName = item.parentCityName == null ? "" : item.parentCityName;
        String name = StringUtils.isEmpty(item.name) ? mContext.getString(R.string.make_name) : item.name;
        tvTitle.setText(String.format("%1s-%2s", parentCityName, name));

        TextView tvDesc = helper.getView(R.id.tvDesc);
        tvDesc.setText(StringUtils.isEmpty(item.desc) ? "" : item.desc);


        TextView tvTag = helper.getView(R.id.tvTag);
        tvTag.setText(StringUtils.isEmpty(item.tagName) ? "" : item.tagName);

        helper.addOnClickListener(R.id.btn);

        // Statuses 0, 1 and 2 each set their own text and background; any other value leaves the
        // button as the recycled view had it.
        switch (item.benefitStatus) {
            case 0:
                ((TextView) helper.getView(R.id.btn)).setText(R.string.puzzle_benefit_none);
                ((TextView) helper.getView(R.id.btn)).setBackgroundResource(R.drawable.benefit_button_bg_1);
                break;
            case 1:
                ((TextView) helper.getView(R.id.btn)).setText(R.string.puzzle_benefit_got);
                ((TextView) helper.getView(R.id.btn)).setBackgroundResource(R.drawable.benefit_button_bg);
                break;
            case 2:
                ((TextView) helper.getView(R.id.btn)).setText(R.string.puzzle_benefit_received);
                ((TextView) helper.getView(R.id.btn)).setBackgroundResource(R.drawable.benefit_button_bg_2);
                break;
        }
    }
}
