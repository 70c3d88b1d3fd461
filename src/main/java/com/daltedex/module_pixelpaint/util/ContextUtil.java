package com.daltedex.module_pixelpaint.util;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

/**
 * Finds the Activity behind a context, unwrapping ContextWrappers such as the ones views and
 * dialogs get. Every method accepts null.
 */
public class ContextUtil {

    /**
     * True while the Activity behind the context exists and is neither finishing nor destroyed.
     */
    public static boolean activityIsAlive(Context context) {
        Activity activity = findActivity(context);
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }

    public static Activity getActivityFromView(View view) {
        return view == null ? null : findActivity(view.getContext());
    }

    /**
     * Null when the context does not belong to an AppCompatActivity.
     */
    public static AppCompatActivity getAppCompActivity(Context context) {
        Activity activity = findActivity(context);
        return activity instanceof AppCompatActivity ? (AppCompatActivity) activity : null;
    }

    private static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
