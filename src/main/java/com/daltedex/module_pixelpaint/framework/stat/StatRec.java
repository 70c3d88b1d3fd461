/*
 * Builds event maps from varargs key/value pairs and hands them to StatRecorder under a path, and
 * keeps a static key-to-SoftReference cache that holdData fills and getHold reads back.
 */
package com.daltedex.module_pixelpaint.framework.stat;

import android.util.Pair;

import com.daltedex.smartdialer.usage.StatRecorder;
import com.daltedex.module_pixelpaint.util.ValueOf;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

public class StatRec {
    /**
     * Puts the event under "event", using an empty string when it is null. Each pair's key then
     * goes in via ValueOf.toString, and a later pair with the same key overwrites an earlier one.
     */
    public static void record(String path, String event, Pair... datas) {
        Map<String, Object> recordData = new HashMap<>();
        recordData.put("event", (event == null ? "" : event));

        for (Pair pair : datas) {
            // A null key or value in any pair drops the whole record, because the method returns
            // before StatRecorder.record is reached.
            if (pair.first == null || pair.second == null)
                return;
            recordData.put(ValueOf.toString(pair.first), pair.second);
        }

        StatRecorder.record(path, recordData);
    }

    public static void record(String path, Pair... datas) {
        Map<String, Object> recordData = new HashMap<>();

        for (Pair pair : datas) {
            if (pair.first == null || pair.second == null)
                return;
            recordData.put(ValueOf.toString(pair.first), pair.second);
        }

        StatRecorder.record(path, recordData);
    }


    /**
     * The garbage collector may clear soft references under memory pressure, so getHold can return
     * null for a key that was held.
     */
    private static HashMap<String, SoftReference<Object>> dataHolder = new HashMap<>();

    public static <T> T getHold(String key) {
        SoftReference<Object> objectSoftReference = dataHolder.get(key);
        if (objectSoftReference == null) return null;
        Object o = objectSoftReference.get();
        if (o == null) return null;
        // This cast is unchecked, so a type mismatch shows up as a ClassCastException at the
        // caller's assignment rather than here.
        return (T) o;
    }

    public static void holdData(String key, Object value) {
        dataHolder.put(key, new SoftReference<>(value));
    }
}
