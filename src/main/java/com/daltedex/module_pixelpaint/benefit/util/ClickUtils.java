/*
 * Debounces clicks with one static timestamp shared by all callers. A click within the interval
 * after the last accepted click counts as fast and is not recorded, so the window always runs from
 * the last accepted click.
 */
package com.daltedex.module_pixelpaint.benefit.util;

public class ClickUtils {

    private static long sLastClickTime = 0;

    private static final int DEFAULT_INTERNAL = 300; /* ms */

    public static boolean isFastClick(long internal) {
        long time = System.currentTimeMillis();
        // A clock that moved backwards fails time > sLastClickTime, so the click is accepted and
        // resets the timestamp.
        if ((time > sLastClickTime && time - sLastClickTime <= internal)) {
            // click too fast. ignore
            return true;
        } else {
            sLastClickTime = time;
            return false;
        }
    }

    public static boolean isFastClick() {
        long time = System.currentTimeMillis();
        if ((time > sLastClickTime && time - sLastClickTime <= DEFAULT_INTERNAL)) {
            // click too fast. ignore
            return true;
        } else {
            sLastClickTime = time;
            return false;
        }
    }
}
