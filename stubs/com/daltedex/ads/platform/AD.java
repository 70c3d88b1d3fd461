// Stand-in for AD of the maker's ad SDK: the one placeholder ad the ad stand-in answers every fetch with.
package com.daltedex.ads.platform;

/**
 * A native, non-express image ad: the app draws its title, description and image itself.
 */
public class AD {
    /**
     * Type 1 is an ad without an image; this one has an image.
     */
    private static final int TYPE_IMAGE = 2;

    private final String mTitle;
    private final String mDesc;
    private final String mImageUrl;

    public AD(String title, String desc, String imageUrl) {
        mTitle = title;
        mDesc = desc;
        mImageUrl = imageUrl;
    }

    public boolean isExpress() {
        return false;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getDesc() {
        return mDesc;
    }

    public int getType() {
        return TYPE_IMAGE;
    }

    public String getImageUrl() {
        return mImageUrl;
    }

    public String getIconUrl() {
        return mImageUrl;
    }

    /**
     * The platform SDK's own ad object. There is no platform SDK here.
     */
    public Object getRaw() {
        return null;
    }
}
