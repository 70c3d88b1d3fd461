// Stand-in for PictureSelectionModel of PictureSelector 2 (not served): the options of one pick,
// set through the shrunk names the code calls.
package com.luck.picture.lib;

import android.app.Activity;

import com.luck.picture.lib.engine.ImageEngine;
import com.luck.picture.lib.j.j;

public class PictureSelectionModel {
    private final Activity mActivity;
    private final boolean mCamera;
    private boolean mEnableCrop;
    private int mAspectRatioX = 1;
    private int mAspectRatioY = 1;

    PictureSelectionModel(Activity activity, boolean camera) {
        mActivity = activity;
        mCamera = camera;
    }

    /**
     * (loadImageEngine) The system gallery and camera load their own images.
     */
    public PictureSelectionModel a(ImageEngine engine) {
        return this;
    }

    /**
     * Crops the image to the aspect ratio. (enableCrop)
     */
    public PictureSelectionModel a(boolean enableCrop) {
        mEnableCrop = enableCrop;
        return this;
    }

    /**
     * (isCamera) A switch of the library's own picker screen, which the system gallery has not.
     */
    public PictureSelectionModel b(boolean enable) {
        return this;
    }

    /**
     * (compress) The image is always written as a JPEG scaled to at most
     * {@link PictureSelectorFragment#MAX_SIDE} pixels.
     */
    public PictureSelectionModel c(boolean enable) {
        return this;
    }

    /**
     * (selectionMode) One image is picked.
     */
    public PictureSelectionModel a(int selectionMode) {
        return this;
    }

    /**
     * (withAspectRatio)
     */
    public PictureSelectionModel a(int aspectRatioX, int aspectRatioY) {
        mAspectRatioX = aspectRatioX;
        mAspectRatioY = aspectRatioY;
        return this;
    }

    /**
     * Opens the gallery or camera; the listener gets the picked image on the main thread, or
     * onCancel. (forResult)
     */
    public void a(j<com.luck.picture.lib.g.a> listener) {
        PictureSelectorFragment fragment = new PictureSelectorFragment();
        fragment.setRequest(mCamera, mEnableCrop, mAspectRatioX, mAspectRatioY, listener);
        mActivity.getFragmentManager().beginTransaction().add(fragment, PictureSelectorFragment.TAG).commitAllowingStateLoss();
    }
}
