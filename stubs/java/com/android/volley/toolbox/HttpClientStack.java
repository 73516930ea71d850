/*
 * Stand-in for the Volley HTTP library's HttpClient transport (for SDKs before 9); fetches over
 * HttpURLConnection like HurlStack, sending the client's user agent.
 */
package com.android.volley.toolbox;

import android.net.http.AndroidHttpClient;

public class HttpClientStack extends HurlStack {

    public HttpClientStack(AndroidHttpClient client) {
        this.userAgent = client.getUserAgent();
    }
}
