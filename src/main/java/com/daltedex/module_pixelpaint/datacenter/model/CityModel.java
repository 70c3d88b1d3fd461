package com.daltedex.module_pixelpaint.datacenter.model;

import java.util.List;

/**
 * One city (page) of pictures, read from the home config. The field names are the config keys.
 */
public class CityModel {
    public String cityName;
    public String preCityName;
    /**
     * Next city of the route; empty or null for the last one.
     */
    public String afterCityName;
    public String cityBackground;
    public String cityTitleUrl;
    public String cityTrackIcon;
    public String cityIconUrl;
    /**
     * 0 = open; any other value is locked until unlocked by ticket or video.
     */
    public int cityLockType;
    public boolean isSelected;
    public List<ImageModel> imageModelList;

    /**
     * Centre of the city marker on the track, in design pixels of the 1080-wide track.
     */
    public float x;
    public float y;
    /**
     * Set by the track view before it lays the marker out.
     */
    public float width;
    public float height;
    public float animationWidth;
    public float animationHeight;
    public float scale;

    public boolean isCityUnlock() {
        return cityLockType == 0;
    }

    public float getRealWidth() {
        return width * scale;
    }

    public float getRealHeight() {
        return height * scale;
    }

    public float getRealX() {
        return x * scale - getRealWidth() / 2;
    }

    public float getRealY() {
        return y * scale - getRealHeight() / 2;
    }

    public float getAnimationRealWidth() {
        return animationWidth * scale;
    }

    public float getAnimationRealHeight() {
        return animationHeight * scale;
    }

    public float getAnimationRealX() {
        return x * scale - getAnimationRealWidth() / 2;
    }

    public float getAnimationRealY() {
        return y * scale - getAnimationRealHeight() / 2;
    }
}
