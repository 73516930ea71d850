/*
 * Pure string helpers for URLs. normalize collapses repeated slashes in the part between the
 * scheme and the query. The query helpers add or replace parameters by plain text splitting.
 * rewriteUrl turns any image reference into an absolute URL, going through normalize and using
 * ImageService's base for relative paths.
 */
package com.braranex.android.util;

import com.braranex.android.service.image.ImageService;

/**
 * Small helpers for building service URLs.
 */
public final class UrlUtils {

    private UrlUtils() {
    }

    /**
     * Collapses repeated '/' in the path, keeping the "scheme://"; null stays null.
     */
    public static String normalize(String url) {
        if (url == null) {
            return null;
        }
        // Everything up to and including "://" is kept untouched; with no scheme the path starts
        // at index 0.
        int start = url.indexOf("://");
        start = start < 0 ? 0 : start + 3;
        int queryStart = url.indexOf('?');
        if (queryStart < 0) {
            queryStart = url.length();
        }
        String path = url.substring(start, queryStart);
        // A single replace is not enough, because "///" only becomes "//", so the loop repeats
        // until no pair is left, for example "a///b" ends as "a/b".
        while (path.contains("//")) {
            path = path.replace("//", "/");
        }
        return url.substring(0, start) + path + url.substring(queryStart);
    }

    /**
     * Appends "key=value" (or several joined by '&') to the query.
     */
    public static String appendQuery(String url, String keyValue) {
        return url + (url.indexOf('?') < 0 ? "?" : "&") + keyValue;
    }

    /**
     * Replaces the value of the parameter named in "key=value", or appends it when absent.
     */
    public static String setQueryParameter(String url, String keyValue) {
        if (url == null) {
            return null;
        }
        // The key keeps its '=', so "id=" matches "id=5" but not "idx=5".
        String key = keyValue.substring(0, keyValue.indexOf('=') + 1);
        int queryStart = url.indexOf('?');
        if (queryStart >= 0) {
            String[] params = url.substring(queryStart + 1).split("&");
            StringBuilder query = new StringBuilder();
            boolean found = false;
            for (String param : params) {
                if (param.startsWith(key)) {
                    param = keyValue;
                    found = true;
                }
                query.append(query.length() == 0 ? "" : "&").append(param);
            }
            // Without a match the rebuilt query is thrown away and the pair is appended instead,
            // through appendQuery's '?' or '&' choice.
            if (found) {
                return url.substring(0, queryStart + 1) + query;
            }
        }
        return appendQuery(url, keyValue);
    }

    /**
     * An image URL the image loader can fetch: relative paths are served by the image server.
     */
    public static String rewriteUrl(String imageUrl) {
        if (imageUrl == null) {
            return null;
        }
        if (imageUrl.startsWith("//")) {
            return "https:" + imageUrl;
        }
        if (!imageUrl.startsWith("http://") && !imageUrl.startsWith("https://")) {
            // The joining '/' may double a slash already at the end of the service URL or the
            // start of the path; normalize collapses it.
            return normalize(ImageService.getServiceUrl() + "/" + imageUrl);
        }
        return normalize(imageUrl);
    }
}
