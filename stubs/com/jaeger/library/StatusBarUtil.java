// Stand-in for StatusBarUtil (com.jaeger.statusbarutil:library, not served): status-bar colour
// and transparency, set on the window only.
package com.jaeger.library;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public class StatusBarUtil {
    /**
     * Alpha of the dark status bar over a page drawn under it.
     */
    private static final int DEFAULT_STATUS_BAR_ALPHA = 112;

    /**
     * Status bar in the given colour, the page below it.
     */
    public static void setColor(Activity activity, int color) {
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);
    }

    /**
     * Page drawn under a translucent dark status bar. The only caller offsets no view (null).
     */
    public static void setTranslucentForImageView(Activity activity, View needOffsetView) {
        layOutUnderStatusBar(activity, Color.argb(DEFAULT_STATUS_BAR_ALPHA, 0, 0, 0));
    }

    /**
     * Page drawn under a fully transparent status bar.
     */
    public static void setTransparent(Activity activity) {
        layOutUnderStatusBar(activity, Color.TRANSPARENT);
    }

    private static void layOutUnderStatusBar(Activity activity, int statusBarColor) {
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // Flags set before, such as dark status-bar icons, are kept.
        View decorView = window.getDecorView();
        decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        window.setStatusBarColor(statusBarColor);
    }
}
