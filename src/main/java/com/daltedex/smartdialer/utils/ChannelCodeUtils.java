/*
 * Reads the install channel from the manifest meta-data CHANNEL_CODE. Any channel other than
 * "google" counts as a market channel.
 */
package com.daltedex.smartdialer.utils;

import android.content.pm.PackageManager;

import com.daltedex.dialer.base.baseutil.BaseUtil;

/**
 * The install channel, from the manifest meta-data "CHANNEL_CODE".
 */
public class ChannelCodeUtils {
    private static final String GOOGLE_CHANNEL = "google";

    public static String getChannelCode() {
        try {
            return BaseUtil.getAppContext().getPackageManager()
                    .getApplicationInfo(BaseUtil.getAppContext().getPackageName(), PackageManager.GET_META_DATA)
                    .metaData.getString("CHANNEL_CODE", "");
        } catch (Exception e) {
            // Any failure gives "", including a package lookup error or a manifest without
            // meta-data, where metaData is null. An empty code then counts as a market channel.
            return "";
        }
    }

    public static boolean isGoogleChannel() {
        return GOOGLE_CHANNEL.equals(getChannelCode());
    }

    public static boolean isMarketChannel() {
        return !isGoogleChannel();
    }
}
