// Stand-in for PictureSelector of PictureSelector 2 (com.github.LuckSiege.PictureSelector, not
// served): opens the system gallery or camera for one image.
package com.luck.picture.lib;

import android.app.Activity;

public class PictureSelector {
    private final Activity mActivity;

    private PictureSelector(Activity activity) {
        mActivity = activity;
    }

    public static PictureSelector create(Activity activity) {
        return new PictureSelector(activity);
    }

    /**
     * Picks from the gallery. Only images are offered
     * ({@link com.luck.picture.lib.config.PictureMimeType#ofImage()}).
     */
    public PictureSelectionModel openGallery(int chooseMode) {
        return new PictureSelectionModel(mActivity, false);
    }

    /**
     * Takes a photo with the camera.
     */
    public PictureSelectionModel openCamera(int chooseMode) {
        return new PictureSelectionModel(mActivity, true);
    }
}
