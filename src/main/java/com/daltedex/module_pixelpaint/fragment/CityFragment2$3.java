/*
 * Handles the buttons on the expanded card overlay. Close collapses the card. A status 1 button
 * unlocks the image, through a reward video when ads are on, and unlockAdComplete finishes the
 * unlock either directly or from the video's close callback. Status 2 opens the puzzle, then
 * collapses the card two seconds later.
 */
package com.daltedex.module_pixelpaint.fragment;

import com.daltedex.dialer.base.baseutil.thread.UiThreadExecutor;
import com.daltedex.smartdialer.usage.StatRecorder;
import com.daltedex.module_pixelpaint.PixelPaintExpEntry;
import com.daltedex.module_pixelpaint.datacenter.model.ImageModel;
import com.daltedex.module_pixelpaint.view.FancyCard2;

class CityFragment2$3 implements FancyCard2.OnStatusBtnClickListener {
    final CityFragment2 fragment;

    CityFragment2$3(CityFragment2 cityFrag) {
        this.fragment = cityFrag;
    }

    @Override
    public void onClosebtn() {
        if (!this.fragment.mBlankView.isEnabled()) {
            return;
        }
        this.fragment.shrunkCard(CityFragment2.DEFAULT_ANIMATION_DURATION);
    }

    @Override
    public void onRewardClick() {
    }

    @Override
    public boolean onStatusBtnClick(int cardStatus, ImageModel image) {
        if (cardStatus == 1) {
            // The stat logs the previously focused image's id, since the focus is replaced with
            // the clicked image only on the next line.
            StatRecorder.record("path_homepage", "home_unlock_dialog_open", this.fragment.mFocusImageModel.imageId);
            this.fragment.mFocusImageModel = image;
            if (PixelPaintExpEntry.shouldShowAd()) {
                // First-level images and other levels use separate reward ad helpers; a failed
                // video calls nothing, so the image stays locked.
                if (this.fragment.mFocusImageModel.isFirstLevel()) {
                    StatRecorder.recordEvent("path_homepage", "unlock_image");
                    this.fragment.mUnlockImageAdHelper.startRewardAD(this.fragment.mBlankView, null);
                } else {
                    StatRecorder.recordEvent("path_homepage", "unlock_level");
                    this.fragment.mUnlockLevelAdHelper.startRewardAD(this.fragment.mBlankView, null);
                }
            } else {
                this.fragment.unlockAdComplete();
            }
        } else if (cardStatus == 2) {
            this.fragment.gotoPuzzle(this.fragment.mBlankView, image);
            // Collapse is delayed 2000 ms, the same delay unlockAdComplete uses after opening the
            // puzzle.
            UiThreadExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    CityFragment2$3.this.fragment.shrunkCard(CityFragment2.DEFAULT_ANIMATION_DURATION);
                }
            }, 2000L);
        }
        return false;
    }
}
