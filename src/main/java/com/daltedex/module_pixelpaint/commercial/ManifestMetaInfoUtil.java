package com.daltedex.module_pixelpaint.commercial;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * Values of the application's manifest meta-data; defaults when one is absent.
 */
public class ManifestMetaInfoUtil {
    private static final String KEY_TU_PREFIX = "MATRIX_TU_PREFIX";
    private static final String KEY_AD_GATE_VERSION = "AD_GATE_VERSION";

    /**
     * The number every ad tu of the module starts from; 0 when absent.
     */
    public static int getTuPrefix(Context context) {
        Bundle metaData = getMetaData(context);
        return metaData == null ? 0 : metaData.getInt(KEY_TU_PREFIX, 0);
    }

    /**
     * Version of the ad gate configuration; "" when absent.
     */
    public static String getAdGateVersion(Context context) {
        Bundle metaData = getMetaData(context);
        Object version = metaData == null ? null : metaData.get(KEY_AD_GATE_VERSION);
        return version == null ? "" : String.valueOf(version);
    }

    private static Bundle getMetaData(Context context) {
        if (context == null) {
            return null;
        }
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            return info.metaData;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
