/*
 * A screen whose layout is built in code: a padded title taken from the "target_forward_title"
 * extra, above a WebView filling the rest, which loads the "target_forward_url" extra.
 */
package com.daltedex.smartdialer.assist;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * In-app web page: shows the title and loads the URL of its two extras.
 */
public class BrowserActivity extends Activity {
    public static final String EXTRA_TITLE = "target_forward_title";
    public static final String EXTRA_URL = "target_forward_url";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(this);
        // With no title extra, getStringExtra returns null and the title shows empty.
        title.setText(getIntent().getStringExtra(EXTRA_TITLE));
        title.setTextSize(18);
        title.setPadding(32, 32, 32, 32);
        WebView webView = new WebView(this);
        // A plain WebViewClient keeps followed links inside this WebView instead of handing them
        // to another app.
        webView.setWebViewClient(new WebViewClient());
        root.addView(title);
        root.addView(webView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        setContentView(root);
        webView.loadUrl(getIntent().getStringExtra(EXTRA_URL));
    }
}
