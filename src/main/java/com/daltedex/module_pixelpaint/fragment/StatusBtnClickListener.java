/*
 * Handles the buttons on the expanded card overlay of CityFragment. Close shrinks the card, but
 * only once the overlay is enabled. The status button with type 1 unlocks the image, through a
 * rewarded video when ads are on or directly otherwise. With type 2 it opens the puzzle and
 * shrinks the card two seconds later.
 */
package com.daltedex.module_pixelpaint.fragment;

import com.daltedex.dialer.base.baseutil.thread.UiThreadExecutor;
import com.daltedex.smartdialer.usage.StatRecorder;
import com.daltedex.module_pixelpaint.PixelPaintExpEntry;
import com.daltedex.module_pixelpaint.datacenter.model.ImageModel;
import com.daltedex.module_pixelpaint.view.FancyCard;

class StatusBtnClickListener implements FancyCard.OnStatusBtnClickListener {
    /**
     * Package-private state of this fragment (mBlankView, mFocusImageModel, the ad helpers) is
     * read and written directly.
     */
    final CityFragment fragment;

    StatusBtnClickListener(CityFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClosebtn() {
        // The same enabled guard as BlankClickListener ignores the close button while the card is
        // still expanding or shrinking.
        if (!fragment.mBlankView.isEnabled()) {
            return;
        }
        fragment.shrunkCard(CityFragment.DEFAULT_ANIMATION_DURATION);
    }


    @Override
    public boolean onStatusBtnClick(int type, ImageModel imageModel) {
        if (type == 1) {
            // Logged before the next line replaces mFocusImageModel, so the id comes from the
            // image that was focused before this click.
            StatRecorder.record("path_homepage", "home_unlock_dialog_open", fragment.mFocusImageModel.imageId);

            fragment.mFocusImageModel = imageModel;
            if (PixelPaintExpEntry.shouldShowAd()) {
                // First-level images use the image unlock ad, all others the level ad; closing
                // either video runs unlockAdComplete.
                if (fragment.mFocusImageModel.isFirstLevel()) {
                    StatRecorder.recordEvent("path_homepage", "unlock_image");
                    fragment.mUnlockImageAdHelper.startRewardAD(fragment.mBlankView, null);

                } else {
                    StatRecorder.recordEvent("path_homepage", "unlock_level");
                    fragment.mUnlockLevelAdHelper.startRewardAD(fragment.mBlankView, null);
                }
            } else {
                // With ads off the unlock, save, puzzle launch and delayed shrink happen at once.
                fragment.unlockAdComplete();
            }
        } else if (type == 2) {
            fragment.gotoPuzzle(fragment.mBlankView, imageModel);
            // The shrink waits 2000 ms on the UI queue after the puzzle is started.
            UiThreadExecutor.execute(() -> fragment.shrunkCard(CityFragment.DEFAULT_ANIMATION_DURATION), 2000);
        }

        // Returns false for every type; types other than 1 and 2 do nothing.
        return false;
    }

    @Override
    public void onRewardClick() {

    }

}
