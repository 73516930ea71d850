/*
 * Applies one fixed set of WebView settings: scripts and DOM storage on, pages fitted to the
 * screen width, pinch zoom without on-screen buttons, and link loads kept inside the view.
 */
package com.braranex.android.util;

import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Settings for the WebViews that show served pages (EULA, privacy) inside the app.
 */
public final class WebViewSetup {

    private WebViewSetup() {
    }

    public static void configure(WebView webView) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        // A plain WebViewClient makes clicked links load in this view rather than being handed to
        // a browser app.
        webView.setWebViewClient(new WebViewClient());
    }
}
