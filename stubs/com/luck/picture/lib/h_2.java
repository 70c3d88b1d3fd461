// Stand-in for PictureSelector of PictureSelector 2 (com.github.LuckSiege.PictureSelector, not
// served), under the shrunk name the code calls: opens the system gallery or camera for one image.
package com.luck.picture.lib;

import android.app.Activity;

public class h_2 {
    private final Activity mActivity;

    private h_2(Activity activity) {
        mActivity = activity;
    }

    /**
     * (create)
     */
    public static h_2 a(Activity activity) {
        return new h_2(activity);
    }

    /**
     * Picks from the gallery. Only images are offered ({@link com.luck.picture.lib.e.a#b()}).
     * (openGallery)
     */
    public PictureSelectionModel a(int chooseMode) {
        return new PictureSelectionModel(mActivity, false);
    }

    /**
     * Takes a photo with the camera. (openCamera)
     */
    public PictureSelectionModel b(int chooseMode) {
        return new PictureSelectionModel(mActivity, true);
    }
}
