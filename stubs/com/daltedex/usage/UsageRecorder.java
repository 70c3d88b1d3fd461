// Stand-in for UsageRecorder of the maker's usage library. The tree names no upload server, so the
// records go to the log.
package com.daltedex.usage;

import android.util.Log;

import java.util.Map;

public class UsageRecorder {
    private static final String TAG = "UsageRecorder";

    public static void initialize(IUsageAssist assist) {
        Log.i(TAG, "initialize: " + assist.getClass().getName());
    }

    public static void record(String type, String path, Map<String, Object> values) {
        Log.i(TAG, type + " " + path + " " + values);
    }

    /**
     * Nothing is queued, so there is nothing to send.
     */
    public static void send(boolean realTime) {
        Log.i(TAG, "send realTime: " + realTime);
    }
}
