/*
 * Reports network failures as "Error.serviceError" events. Each request URL is split into path and
 * query so they land in separate fields. Both tracking methods build an AnalyticsEvent and send it
 * through the event sender from Analytics.holder.
 */
package com.braranex.android.service.analytics;

import lombok.val;

import java.net.HttpURLConnection;

public class ErrorEventTracker extends BaseEventTracker {

    // part of the url before the query string
    public String getPath(String url) {
        String path = url;
        // Only the first '?' counts, so "/api/list?a=1&b=2" gives the path "/api/list". A URL
        // without '?' is returned whole.
        val queryIndex = url.indexOf('?');
        if (queryIndex != -1) {
            path = url.substring(0, queryIndex);
        }

        return path;
    }

    // query string of the url, or "N/A" if there is none
    public String getQuery(String url) {
        String query = "N/A";
        val queryIndex = url.indexOf('?');
        // With "/api/list?a=1&b=2" this returns "a=1&b=2". A trailing '?' yields an empty string
        // rather than "N/A".
        if (queryIndex != -1) {
            query = url.substring(queryIndex + 1);
        }

        return query;
    }

    public void trackTimeout(String url) {

        val evt = AnalyticsEvent.create();

        evt.functionName = "Error.serviceError";
        evt.uri = "Error/timeout";
        evt.serviceUrl = getPath(url);
        evt.query = getQuery(url);
        // 408 is the HTTP request-timeout status, used because a timeout has no server response
        // code of its own.
        evt.responseCode = HttpURLConnection.HTTP_CLIENT_TIMEOUT;

        Analytics.holder.get().getEventSender().send(evt);
    }

    public void trackServiceError(int error, String url, String message, String serviceName) {

        val evt = AnalyticsEvent.create();

        evt.functionName = "Error.serviceError";
        evt.uri = "Error/serviceError";

        evt.serviceUrl = getPath(url);
        evt.serviceName = serviceName;
        evt.query = getQuery(url);
        // A zero error is left out of the JSON, because AnalyticsEvent.writeTo treats a
        // responseCode of 0 as unset.
        evt.responseCode = error;
        evt.responseMessage = message;

        Analytics.holder.get().getEventSender().send(evt);
    }
}
