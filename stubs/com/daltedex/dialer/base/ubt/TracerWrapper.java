// Stand-in for TracerWrapper of the maker's behaviour-tracking library: no tracer session runs here.
package com.daltedex.dialer.base.ubt;

public class TracerWrapper {

    /**
     * The tracer's session id. No tracer runs, so there is none.
     */
    public static Object getAppSession() {
        return "";
    }
}
