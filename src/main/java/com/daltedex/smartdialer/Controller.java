package com.daltedex.smartdialer;

import com.daltedex.base.tplog.TLog;
import com.daltedex.dialer.base.pref.PrefUtil;

/**
 * The host's experiment switches. Each value is a host setting under "controller_" + key, read on
 * every call, so a changed setting takes effect at once.
 */
public class Controller {
    private static final String TAG = "Controller";
    private static final String PREFIX = "controller_";

    /**
     * "1" hosts the first home version (HomeFragment) in the main tab; anything else hosts HomeFragment2.
     */
    public static final String KEY_HOME_VERSION = "home_version";
    public static final String KEY_AD_OPEN = "ad_open";

    private static final Controller sInst = new Controller();

    public static Controller getInst() {
        return sInst;
    }

    public String getValue(String key, String defaultValue) {
        return PrefUtil.getKeyString(PREFIX + key, defaultValue);
    }

    public void forceUpdateExperimentResult() {
        TLog.i(TAG, "experiment values are read from the settings on each use");
    }
}
