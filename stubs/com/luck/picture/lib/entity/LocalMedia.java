// Stand-in for LocalMedia of PictureSelector 2 (not served): one picked image.
package com.luck.picture.lib.entity;

public class LocalMedia {
    private final String mCutPath;

    public LocalMedia(String cutPath) {
        mCutPath = cutPath;
    }

    /**
     * Path of the cropped image file.
     */
    public String getCutPath() {
        return mCutPath;
    }
}
