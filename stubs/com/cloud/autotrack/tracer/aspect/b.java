// Stand-in for the click-tracking aspect of the autotrack SDK (no public artifact), under the
// shrunk name the woven listeners call: it logs each click and runs the click body.
package com.cloud.autotrack.tracer.aspect;

import android.util.Log;

import org.aspectj.lang.ProceedingJoinPoint;

public class b {
    private static final String TAG = "autotrack";
    private static final b INSTANCE = new b();

    /**
     * The aspect instance.
     */
    public static b a() {
        return INSTANCE;
    }

    /**
     * Around advice of a woven onClick: logs the click, then proceeds, which runs the listener's
     * click body through its closure.
     */
    public Object a(ProceedingJoinPoint joinPoint) {
        Log.d(TAG, "click " + joinPoint.getSignature().getDeclaringTypeName() + " (" + joinPoint.getSourceLocation() + ")");
        try {
            return joinPoint.proceed();
        } catch (RuntimeException | Error e) {
            throw e;
        } catch (Throwable t) {
            throw new RuntimeException(t);
        }
    }
}
