package com.daltedex.module_pixelpaint.common;

import java.util.HashMap;
import java.util.Map;

/**
 * Stat paths and keys of the game module.
 */
public class StatConst {
    public static final String MATRIX_PATH = "path_matrix_puzzle";

    public static class CHECKIN_KEYS {
        public static final String KEY_NOTIFICATION_CLK = "key_notification_clk";
        public static final String KEY_OPEN_NOTIFICATION_DIALOG_CLOSE_CLK = "key_open_notification_dialog_close_clk";
        public static final String KEY_CHECKIN_BTN_CLK = "key_checkin_btn_clk";
    }

    /**
     * A new map {"event": event, "value": value}; the recorder may add its own keys to it.
     */
    public static Map<String, Object> createEventMap(String event, Object value) {
        Map<String, Object> map = new HashMap<>();
        map.put("event", event);
        map.put("value", value);
        return map;
    }
}
