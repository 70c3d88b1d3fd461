// Stand-in for PictureMimeType of PictureSelector 2 (not served), under the shrunk names the code
// calls.
package com.luck.picture.lib.e;

public class a {
    private static final int TYPE_IMAGE = 1;

    /**
     * (ofImage)
     */
    public static int b() {
        return TYPE_IMAGE;
    }
}
