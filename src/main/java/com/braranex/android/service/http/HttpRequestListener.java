/*
 * Callback notified with each HttpRequest once its constructor finishes setup.
 */
package com.braranex.android.service.http;

public interface HttpRequestListener {
    void onRequest(HttpRequest request);
}
