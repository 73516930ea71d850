/*
 * Pairs a decoded Bitmap, fixed at construction, with the ImageRequest it answers. The request is
 * set afterwards, as ImageWorker does before reporting, and is null until then.
 */
package com.app.core.image.loader.model;

import android.graphics.Bitmap;

/**
 * A loaded image and the request it answers.
 */
public class ImageData {

	private final Bitmap bitmap;
	private ImageRequest request;

	public ImageData(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public ImageRequest getRequest() {
		return request;
	}

	public void setRequest(ImageRequest request) {
		this.request = request;
	}
}
