/*
 * Inflates one place-card layout and fills it from an ImageModel: the card view gets the model and
 * its position, and two rounded text views show the tag name and the name, with a null name shown
 * as empty text. updateData replaces the whole-item click listener on every call, so taps report
 * the latest position and model. A null model leaves the previous content and listener in place.
 * The item listener is read at tap time, so it can be set before or after updateData.
 */
package com.daltedex.module_pixelpaint.view.widget;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.view.View;

import com.daltedex.module_pixelpaint.R;
import com.daltedex.module_pixelpaint.datacenter.model.ImageModel;
import com.daltedex.module_pixelpaint.view.FancyCard;
import com.daltedex.module_pixelpaint.view.HanRoundedTextView;

public class FancyCardItem extends ConstraintLayout {
    FancyCard mFancyCard;
    HanRoundedTextView mTag, mTagDesc;
    private OnCardItemClickListener onCardItemClickListener;

    public FancyCardItem(Context context) {
        this(context, null);
    }

    public FancyCardItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FancyCardItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(getContext(), R.layout.item_place_card_new, this);
        setClipChildren(false);
        setClipToPadding(false);
        mFancyCard = findViewById(R.id.fancy_card);
        mTag = findViewById(R.id.tv_tag);
        mTagDesc = findViewById(R.id.tv_tag_desc);
    }

    public void updateData(int position, ImageModel bean) {
        if (bean == null)
            return;
        mFancyCard.bind(bean, position);
        mTag.setText(bean.tagName);
        mTagDesc.setText((bean.name == null ? "" : bean.name));
        this.setOnClickListener(v -> {
            if (onCardItemClickListener != null) {
                onCardItemClickListener.onCardClick(position, this, bean);
            }
        });
    }

    public void setOnCardClickListener(OnCardItemClickListener onCardItemClickListener) {
        this.onCardItemClickListener = onCardItemClickListener;
    }

    public interface OnCardItemClickListener {
        void onCardClick(int pos, View cardItem, ImageModel bean);
    }
}
