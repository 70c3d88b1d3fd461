// Stand-in for PictureSelectionModel of PictureSelector 2 (not served): the options of one pick.
package com.luck.picture.lib;

import android.app.Activity;

import com.luck.picture.lib.engine.ImageEngine;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.listener.OnResultCallbackListener;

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
     * The system gallery and camera load their own images.
     */
    public PictureSelectionModel loadImageEngine(ImageEngine engine) {
        return this;
    }

    /**
     * Crops the image to the aspect ratio.
     */
    public PictureSelectionModel enableCrop(boolean enableCrop) {
        mEnableCrop = enableCrop;
        return this;
    }

    /**
     * A switch of the library's own picker screen, which the system gallery has not.
     */
    public PictureSelectionModel isCamera(boolean enable) {
        return this;
    }

    /**
     * The image is always written as a JPEG scaled to at most
     * {@link PictureSelectorFragment#MAX_SIDE} pixels.
     */
    public PictureSelectionModel compress(boolean enable) {
        return this;
    }

    /**
     * One image is picked.
     */
    public PictureSelectionModel selectionMode(int selectionMode) {
        return this;
    }

    public PictureSelectionModel withAspectRatio(int aspectRatioX, int aspectRatioY) {
        mAspectRatioX = aspectRatioX;
        mAspectRatioY = aspectRatioY;
        return this;
    }

    /**
     * Opens the gallery or camera; the listener gets the picked image on the main thread, or
     * onCancel.
     */
    public void forResult(OnResultCallbackListener<LocalMedia> listener) {
        PictureSelectorFragment fragment = new PictureSelectorFragment();
        fragment.setRequest(mCamera, mEnableCrop, mAspectRatioX, mAspectRatioY, listener);
        mActivity.getFragmentManager().beginTransaction().add(fragment, PictureSelectorFragment.TAG).commitAllowingStateLoss();
    }
}
