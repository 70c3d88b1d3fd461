/*
 * Static facade that packs usage events into maps and hands them to UsageRecorder. The static
 * initializer sets up UsageRecorder with UsageAssist and caches once whether the build is a Google
 * channel. When it is, record, recordAD, recordWithType and realTimeSend return without doing
 * anything. The convenience methods all build a map and go through record, which stamps a
 * timestamp and common fields into the map before passing it on.
 */
package com.daltedex.smartdialer.usage;

import android.os.Build;
import android.text.TextUtils;

import com.cloud.autotrack.tracer.e;
import com.daltedex.base.tplog.TLog;
import com.daltedex.dialer.base.baseutil.BaseUtil;
import com.daltedex.dialer.base.ubt.TracerWrapper;
import com.daltedex.module_pixelpaint.commercial.ManifestMetaInfoUtil;
import com.daltedex.smartdialer.utils.ChannelCodeUtils;
import com.daltedex.usage.UsageRecorder;

import java.util.HashMap;
import java.util.Map;

public class StatRecorder {

    private static final String TAG = StatRecorder.class.getSimpleName();

    private static boolean sIsGoogleChannel = false;

    static {
        // Runs once when the class loads, before any record call. The channel result is cached, so
        // it is never re-read later.
        UsageRecorder.initialize(new UsageAssist());
        sIsGoogleChannel = ChannelCodeUtils.isGoogleChannel();
    }
    
    public static void record(String path, String key, Object value) {
        Map<String, Object> details = new HashMap<String, Object>();
        details.put(key, value);
        record(path, details);
    }

    /**
     * The trigger value and a timestamp go into a nested map stored under key. That map is
     * recorded twice: through record under USAGE_ACTIVE_TYPE, and directly to "usage_eden", which
     * skips the channel check.
     */
    public static void recordActive(String key, String triger, Object value) {
        Map<String, Object> data = new HashMap<>();
        data.put(triger, value);
        data.put("timestamp", System.currentTimeMillis());
        StatRecorder.record(StatConst.USAGE_ACTIVE_TYPE, key, data);
        UsageRecorder.record("usage_eden", key, data);
    }

    public static void recordEvent(String path, String value) {
        Map<String, Object> details = new HashMap<String, Object>();
        details.put("event", value);
        record(path, details);
    }

    private static final String EVENT = "event";

    /**
     * Writes into the caller's map, adding timestamp, os_version, js_version and possibly the
     * tracer fields. The map therefore must be mutable, and it is changed after the call.
     */
    public static void record(String to, Map<String, Object> details) {
        if (sIsGoogleChannel) {
            return;
        }
        details.put("timestamp", System.currentTimeMillis());
        putAdditionalValue(details);
        UsageRecorder.record(StatConst.USAGE_TYPE, to, details);
    }

    public static void recordAD(String to, Map<String, Object> details) {
        if (sIsGoogleChannel) {
            return;
        }
        details.put("timestamp", System.currentTimeMillis());
        putAdditionalValue(details);
        UsageRecorder.record("dialer_news_ad", to, details);
    }

    /**
     * Unlike record and recordAD, this adds only the timestamp, not os_version, js_version or the
     * tracer fields.
     */
    public static void recordWithType(String type, String to, Map<String, Object> details) {
        if (sIsGoogleChannel) {
            return;
        }
        details.put("timestamp", System.currentTimeMillis());
        UsageRecorder.record(type, to, details);
    }

    public static void realTimeSend() {
        if (sIsGoogleChannel) {
            return;
        }
        UsageRecorder.send(true);
    }

    public static void recordData(String key, String path, Object value) {
        Map<String, Object> data = new HashMap<String, Object>();
        data.put(key, value);
        record(path, data);
    }

    /**
     * Records the current time in milliseconds as the value under key.
     */
    public static void recordData(String key, String path) {
        Map<String, Object> data = new HashMap<String, Object>();
        data.put(key, System.currentTimeMillis());
        record(path, data);
    }

    public static void recordInvitePage(int from) {
        Map<String, Object> data = new HashMap<String, Object>();
        data.put("invite_page_from", from);
        record("path_invite_page", data);
    }

    public static void recordRateData(String pathKey) {
        Map<String, Object> data = new HashMap<>();
        data.put(pathKey, 1);
        StatRecorder.record("path_rate_new", data);
    }

    public static void recordCustomEvent(String eventName) {
        recordCustomEvent(eventName, null, null);
    }

    public static void recordCustomEvent(String eventName, Number eventValue) {
        recordCustomEvent(eventName, eventValue, null);
    }

    public static void recordCustomEvent(String eventName, Map<String, Object> extra) {
        recordCustomEvent(eventName, null, extra);
    }

    /**
     * The name is trimmed, and a null or blank name is dropped with a warning. For example, "
     * level_up " becomes "level_up", while "   " is ignored. Each accepted event is recorded and
     * then sent at once through realTimeSend.
     */
    public static void recordCustomEvent(String eventName, Number eventValue, Map<String, Object> extra) {
        String sanitizedName = eventName == null ? "" : eventName.trim();
        if (sanitizedName.isEmpty()) {
            TLog.w(TAG, "ignored empty event name");
            return;
        }
        TLog.d(TAG, "packing event data: " + sanitizedName);
        Map<String, Object> data = new HashMap<>();
        data.put("event_name", sanitizedName);
        if (eventValue != null) {
            data.put("event_value", eventValue);
        }
        if (extra != null) {
            // Removes these keys from the caller's own extra map, so extra cannot replace the name
            // or value set above.
            extra.remove("event_name"); // prevent being overwritten
            extra.remove("event_value"); // prevent being overwritten
            data.putAll(extra);
        }
        TLog.d(TAG, "sending event data: (" + sanitizedName + ", " + eventValue + ", " + extra + ")");
        StatRecorder.record("path_custom_event", data);
        StatRecorder.realTimeSend();
    }

    /**
     * Filled lazily on first use. If the lookup returns empty, it is retried on the next record
     * call.
     */
    private static String sJsVersion = "";

    private static void putAdditionalValue(Map<String, Object> details) {
        details.put("os_version", "" + Build.VERSION.SDK_INT);
        if (TextUtils.isEmpty(sJsVersion)) {
            sJsVersion = ManifestMetaInfoUtil.getAdGateVersion(BaseUtil.getAppContext());
        }
        details.put("js_version", sJsVersion);
        try {
            // The tracer fields are added only when the caller did not supply gesid and e.b()
            // returns true. If gesid is already present, ubt_page_id and app_sid are not added
            // either. Any exception here is dropped, so the event is still recorded.
            if (!details.containsKey("gesid") && e.b()) {
                details.put("gesid", String.valueOf(e.a().l()));
                details.put("ubt_page_id", String.valueOf(e.a().m()));
                details.put("app_sid", TracerWrapper.getAppSession());
            }
        } catch (Exception ex) {
        }
    }
}
