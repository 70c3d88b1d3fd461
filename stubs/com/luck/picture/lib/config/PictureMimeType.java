// Stand-in for PictureMimeType of PictureSelector 2 (not served): the media type to pick.
package com.luck.picture.lib.config;

public class PictureMimeType {
    private static final int TYPE_IMAGE = 1;

    public static int ofImage() {
        return TYPE_IMAGE;
    }
}
