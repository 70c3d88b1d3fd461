/*
 * A fixed-size vertical card with a prize image, title and ExchangeProgressBar. render builds it
 * in every constructor from dimen sizes, the center-item background and an inflated layout. bind
 * then fills the image through Glide with a default icon while loading and on error, sets the
 * title, and passes the same info to the progress bar.
 */
package com.daltedex.module_pixelpaint.benefit.view;

import android.content.Context;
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

public class BenefitPrizeItemView extends LinearLayout {

    private ImageView imgIv;
    private TextView titleTv;
    private ExchangeProgressBar progressBar;

    public BenefitPrizeItemView(Context context) {
        super(context);
        render(context);
    }

    public BenefitPrizeItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        render(context);
    }

    public BenefitPrizeItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        render(context);
    }

    private void render(Context context) {
        setOrientation(LinearLayout.VERTICAL);
        // Sets this card's own width and height from dimens, so a parent that adds it without
        // explicit layout params uses these sizes.
        setLayoutParams(new ViewGroup.LayoutParams(
                DimentionUtil.getDimen(R.dimen.benefit_prize_item_width),
                DimentionUtil.getDimen(R.dimen.benefit_prize_item_height)));
        setGravity(Gravity.CENTER_HORIZONTAL);
        setBackgroundResource(R.drawable.benefit_prize_center_item_bg);

        inflate(context, R.layout.benefit_prize_item_view, this);

        imgIv = findViewById(R.id.img);
        titleTv = findViewById(R.id.title);
        progressBar = findViewById(R.id.progress_bar);
    }

    /**
     * Needs a non-null info, and render must have run; the image load is asynchronous, while the
     * title and progress bar update at once.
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
