/*
 * Carries the URL of one image request; the URL is fixed at construction.
 */
package com.app.core.image.loader.model;

/**
 * The image asked for.
 */
public class ImageRequest {

	private final String url;

	public ImageRequest(String url) {
		this.url = url;
	}

	public String getUrl() {
		return url;
	}
}
