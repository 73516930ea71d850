/* Stand-in for the browser engine that WebView lacks under Robolectric (see the class comment). */
package com.BHTV.stub;

import android.os.Handler;
import android.os.Looper;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the browser engine that WebView lacks under Robolectric: loadUrl fetches the page
 * (postUrl posts its form data) over HTTP on a worker thread, following redirects and keeping
 * cookies in CookieManager, then calls the WebViewClient's onPageStarted / onPageFinished on the
 * main thread with the final URL, as a device's WebView would. It renders nothing.
 */
@Implements(WebView.class)
public class HttpWebViewShadow extends ShadowWebView {

    @RealObject
    private WebView webView;

    @Implementation
    protected void loadUrl(String url) {
        loadUrl(url, null);
    }

    @Implementation
    protected void loadUrl(final String url, Map<String, String> headers) {
        super.loadUrl(url, headers);
        load(url, null);
    }

    @Implementation
    protected void postUrl(String url, byte[] postData) {
        super.loadUrl(url, null);
        load(url, postData);
    }

    private void load(final String url, final byte[] postData) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String finalUrl = fetch(url, postData);
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        pushEntryToHistory(finalUrl);
                        WebViewClient client = getWebViewClient();
                        if (client != null) {
                            client.onPageStarted(webView, finalUrl, null);
                            client.onPageFinished(webView, finalUrl);
                        }
                    }
                });
            }
        }, "HttpWebViewShadow").start();
    }

    /**
     * Loads url (a form POST when postData is given) and its redirects with GET, storing each
     * Set-Cookie; returns the last URL reached.
     */
    private static String fetch(String url, byte[] postData) {
        CookieManager cookies = CookieManager.getInstance();
        for (int hop = 0; hop < 10 && url.startsWith("http"); hop++) {
            try {
                HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                conn.setInstanceFollowRedirects(false);
                String cookie = cookies.getCookie(url);
                if (cookie != null) {
                    conn.setRequestProperty("Cookie", cookie);
                }
                if (postData != null) {
                    conn.setDoOutput(true);
                    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    conn.getOutputStream().write(postData);
                    postData = null;
                }
                int code = conn.getResponseCode();
                for (Map.Entry<String, List<String>> header : conn.getHeaderFields().entrySet()) {
                    if ("Set-Cookie".equalsIgnoreCase(header.getKey())) {
                        for (String c : header.getValue()) {
                            cookies.setCookie(url, c);
                        }
                    }
                }
                String location = conn.getHeaderField("Location");
                conn.getInputStream().close();
                conn.disconnect();
                if (code / 100 != 3 || location == null) {
                    break;
                }
                url = new URL(new URL(url), location).toString();
            } catch (Exception e) {
                break;
            }
        }
        return url;
    }
}
