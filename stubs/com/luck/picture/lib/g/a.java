// Stand-in for LocalMedia of PictureSelector 2 (not served), under the shrunk names the code
// calls: one picked image.
package com.luck.picture.lib.g;

public class a {
    private final String mCutPath;

    public a(String cutPath) {
        mCutPath = cutPath;
    }

    /**
     * Path of the cropped image file. (getCutPath)
     */
    public String c() {
        return mCutPath;
    }
}
