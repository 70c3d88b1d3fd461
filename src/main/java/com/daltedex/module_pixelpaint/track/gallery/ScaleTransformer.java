package com.daltedex.module_pixelpaint.track.gallery;

import android.view.View;

/**
 * Shrinks the gallery items with their distance from the centre: full size in the middle, 80 %
 * one item away.
 */
public class ScaleTransformer implements GalleryLayoutManager.ItemTransformer {

    @Override
    public void transformItem(GalleryLayoutManager layoutManager, View item, float fraction) {
        float scale = 1f - 0.2f * Math.abs(fraction);
        item.setPivotX(item.getWidth() / 2f);
        item.setPivotY(item.getHeight() / 2f);
        item.setScaleX(scale);
        item.setScaleY(scale);
    }
}
