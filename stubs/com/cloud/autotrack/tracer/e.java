// Stand-in for the tracer of the autotrack SDK (no public artifact), under the shrunk name the
// stat recorder calls. No tracer session runs here.
package com.cloud.autotrack.tracer;

public class e {
    private static final e INSTANCE = new e();

    /**
     * Whether a tracer session runs. None does, so callers skip the session fields.
     */
    public static boolean b() {
        return false;
    }

    public static e a() {
        return INSTANCE;
    }

    /**
     * Session id: empty without a session.
     */
    public String l() {
        return "";
    }

    /**
     * Page id: empty without a session.
     */
    public String m() {
        return "";
    }
}
