// Stand-in for BaseUtil of the maker's base library: holds the Application context.
package com.daltedex.dialer.base.baseutil;

import android.content.Context;
import android.content.pm.ApplicationInfo;

/**
 * The Application hands its context over once, in Application.onCreate, before any class that
 * reads it in a static initialiser is loaded.
 */
public class BaseUtil {
    private static Context sAppContext;

    public static void setAppContext(Context context) {
        Context appContext = context.getApplicationContext();
        sAppContext = appContext != null ? appContext : context;
    }

    public static Context getAppContext() {
        return sAppContext;
    }

    /**
     * True when the app is built debuggable.
     */
    public static boolean isDebugMode() {
        return sAppContext != null
                && (sAppContext.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
