/*
 * A prize card built and bound the same way as BenefitPrizeItemView; only the background differs,
 * with the new-bee item drawable and a fixed color tint. render runs in every constructor and sets
 * the size from dimens, the background and the inflated child layout. bind loads imgUrl through
 * Glide with center crop and a default icon as placeholder and error image, then sets the title
 * and forwards info to the ExchangeProgressBar.
 */
package com.daltedex.module_pixelpaint.benefit.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.daltedex.module_pixelpaint.R;
import com.daltedex.module_pixelpaint.benefit.model.BenefitPrizeInfo;
import com.daltedex.module_pixelpaint.util.DimentionUtil;

public class BenefitPrizeItemView2 extends LinearLayout {

    private ImageView imgIv;
    private TextView titleTv;
    private ExchangeProgressBar progressBar;

    public BenefitPrizeItemView2(Context context) {
        super(context);
        render(context);
    }

    public BenefitPrizeItemView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        render(context);
    }

    public BenefitPrizeItemView2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        render(context);
    }

    private void render(Context context) {
        setOrientation(LinearLayout.VERTICAL);
        setLayoutParams(new ViewGroup.LayoutParams(
                DimentionUtil.getDimen(R.dimen.benefit_prize_item_width),
                DimentionUtil.getDimen(R.dimen.benefit_prize_item_height)));
        setGravity(Gravity.CENTER_HORIZONTAL);
        setBackgroundResource(R.drawable.benefit_new_bee_item_bg);
        // The tint overrides the drawable's own colors for every state, since
        // ColorStateList.valueOf gives a single color.
        setBackgroundTintList(ColorStateList.valueOf(0xFFFFECB7));

        inflate(context, R.layout.benefit_prize_item_view, this);

        imgIv = findViewById(R.id.img);
        titleTv = findViewById(R.id.title);
        progressBar = findViewById(R.id.progress_bar);
    }

    /**
     * Needs a non-null info; Glide fills the image later, while the title and progress bar change
     * right away.
     */
    public void bind(BenefitPrizeInfo info) {
        Glide.with(getContext())
                .load(info.imgUrl)
                .centerCrop()
                .placeholder(R.drawable.benefit_prize_default_ic)
                .error(R.drawable.benefit_prize_default_ic)
                .into(imgIv);

        titleTv.setText(info.title);
        progressBar.bind(info);
    }
}
