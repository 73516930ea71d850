/*
 * Static helpers that tidy an image URL and wrap it with headers as an HttpRequestTask.Request.
 */
package com.app.core.util;

import com.app.core.util.net.HttpRequestTask;

import java.util.Map;

/**
 * Builds the HTTP requests of the image loader.
 */
public final class ImageLoader {

	private ImageLoader() {
	}

	/** Spaces are not allowed in a request URL. */
	public static String toRequestUrl(String url) {
		// Trims the ends, then encodes the inner spaces only: " a b.png " becomes "a%20b.png".
		return url.trim().replace(" ", "%20");
	}

	public static HttpRequestTask.Request buildRequest(String url, Map<String, String> requestOptions) {
		return new HttpRequestTask.Request(url, requestOptions);
	}
}
