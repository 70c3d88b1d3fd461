package com.daltedex.smartdialer.utils;

import com.daltedex.base.tplog.TLog;

/**
 * The game module is built into the app, so there is no plug-in to prepare.
 */
public class PluginUtil {
    public static void prepare() {
        TLog.i("PluginUtil", "prepare: module built in");
    }
}
