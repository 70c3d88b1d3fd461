/*
 * Applies a bundled bold rounded font to a plain TextView. The font is loaded lazily in a static
 * cache shared by every instance, so only the first view to be built reads the asset file.
 */
package com.daltedex.module_pixelpaint.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView in the rounded CJK font of the game. The font is read once from the assets; without
 * the file the default typeface stays.
 */
public class HanRoundedTextView extends TextView {
    private static final String FONT_PATH = "font/ResourceHanRoundedCN-Bold.ttf";
    /**
     * Shared by all instances. It stays null until the first load succeeds.
     */
    private static Typeface sTypeface;

    public HanRoundedTextView(Context context) {
        this(context, null);
    }

    public HanRoundedTextView(Context context, AttributeSet attrs) {
        // Passes the platform textViewStyle so the theme's usual TextView styling still applies.
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public HanRoundedTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        Typeface typeface = getHanRoundedTypeface(context);
        // Null means the font could not be loaded, so the inherited typeface is kept.
        if (typeface != null) {
            setTypeface(typeface);
        }
    }

    /**
     * Synchronized so that views built on different threads do not both create the font.
     */
    private static synchronized Typeface getHanRoundedTypeface(Context context) {
        if (sTypeface == null) {
            try {
                // Uses the application context because the cached font outlives any single
                // activity.
                sTypeface = Typeface.createFromAsset(context.getApplicationContext().getAssets(), FONT_PATH);
            } catch (RuntimeException e) {
                // A failure is not cached, so each later view retries reading the asset.
                return null;
            }
        }
        return sTypeface;
    }
}
