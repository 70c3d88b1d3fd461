// Stand-in for AdsUtils of the maker's ad library: splash, banner and interstitial ads show one
// placeholder ad (its title over its image); clicks go to the log.
package com.daltedex.dialer.commercial;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.daltedex.ads.platform.AD;
import com.daltedex.ads.platform.ADListener;
import com.daltedex.android.http.HttpConfig;
import com.daltedex.base.tplog.TLog;
import com.daltedex.dialer.base.baseutil.thread.UiThreadExecutor;

/**
 * The ad events are posted to the main thread after the call returns, as a real fetch would
 * answer later.
 */
public class AdsUtils {
    private static final String TAG = "AdsUtils";
    private static final String PLACEHOLDER_IMAGE_PATH = "img/ad_placeholder.png";
    private static final long SPLASH_MILLIS = 3000;

    /**
     * The one ad every fetch answers: a title, a description and a placeholder image that the
     * stand-in server serves.
     */
    public static AD createPlaceholderAd() {
        return new AD("广告", "广告位", HttpConfig.getBaseUrl() + PLACEHOLDER_IMAGE_PATH);
    }

    /**
     * Shows the placeholder in the container for the splash time, then reports the time over and
     * the dismissal.
     */
    public static void splash(Context context, ViewGroup container, int platform, String requestId, String placementId,
                              final ADListener listener) {
        TLog.i(TAG, "splash platform=%d placement=%s request=%s", platform, placementId, requestId);
        container.addView(createPlaceholderView(context, listener), ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        reportShown(listener);
        UiThreadExecutor.execute(() -> {
            listener.onADTimeOver();
            listener.onADDismissed();
        }, SPLASH_MILLIS);
    }

    /**
     * Puts the placeholder, widthDp by heightDp, into the container in place of any earlier banner.
     */
    public static void showBannerAd(Activity activity, ViewGroup container, int platform, String placementId,
                                    String extra, int widthDp, int heightDp, ADListener listener) {
        TLog.i(TAG, "banner platform=%d placement=%s", platform, placementId);
        float density = activity.getResources().getDisplayMetrics().density;
        container.removeAllViews();
        container.addView(createPlaceholderView(activity, listener), Math.round(widthDp * density),
                Math.round(heightDp * density));
        reportShown(listener);
    }

    /**
     * Shows the placeholder in a dialog; closing it (the close mark, back or a touch outside)
     * reports the dismissal.
     */
    public static void showInteractionAd(Activity activity, int platform, String placementId, String extra,
                                         int width, int height, final ADListener listener) {
        TLog.i(TAG, "interaction platform=%d placement=%s", platform, placementId);
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        FrameLayout content = new FrameLayout(activity);
        content.addView(createPlaceholderView(activity, listener), ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        TextView close = new TextView(activity);
        close.setText("×");
        close.setTextSize(24);
        close.setTextColor(Color.BLACK);
        close.setPadding(24, 0, 24, 0);
        close.setOnClickListener(v -> dialog.dismiss());
        content.addView(close, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        int side = Math.round(activity.getResources().getDisplayMetrics().widthPixels * 0.8f);
        dialog.setContentView(content, new ViewGroup.LayoutParams(side, side));
        dialog.setCanceledOnTouchOutside(true);
        dialog.setOnDismissListener(d -> listener.onADDismissed());
        dialog.show();
        reportShown(listener);
    }

    /**
     * No platform, so no platform logo.
     */
    public static String getAdIcon(ImageView logoView, AD ad) {
        return "";
    }

    private static void reportShown(final ADListener listener) {
        UiThreadExecutor.execute(() -> {
            listener.onADReady();
            listener.onADPresent();
        });
    }

    private static View createPlaceholderView(Context context, final ADListener listener) {
        AD ad = createPlaceholderAd();
        FrameLayout view = new FrameLayout(context);
        view.setBackgroundColor(Color.LTGRAY);
        ImageView image = new ImageView(context);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        view.addView(image, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        TextView title = new TextView(context);
        title.setText(ad.getTitle());
        title.setTextColor(Color.BLACK);
        view.addView(title, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        Glide.with(context.getApplicationContext()).load(ad.getImageUrl()).into(image);
        view.setOnClickListener(v -> {
            TLog.i(TAG, "ad clicked");
            listener.onADClicked();
        });
        return view;
    }
}
