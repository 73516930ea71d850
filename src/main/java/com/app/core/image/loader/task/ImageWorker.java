/*
 * Turns downloaded image text, or an image already in memory, into an ImageData tagged with its
 * request and reports to listeners through EventDispatcher. The text form is decoded on a new
 * thread, so its events fire on that thread; the ImageData form runs on the caller's thread. On
 * success the result is stored before "processComplete" fires, so a listener can read it with
 * getResult.
 */
package com.app.core.image.loader.task;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.app.core.config.Configuration;
import com.app.core.image.loader.model.ImageData;
import com.app.core.image.loader.model.ImageRequest;
import com.app.core.util.event.Event;
import com.app.core.util.event.EventDispatcher;

/**
 * Decodes a downloaded image on a thread of the given priority and fires "processComplete" with
 * the result, or "processFailed".
 */
public class ImageWorker extends EventDispatcher {

	private final int priority;
	private final Configuration config;
	private ImageData result;

	public ImageWorker(int priority, Configuration config) {
		this.priority = priority;
		this.config = config;
	}

	public ImageData getResult() {
		return result;
	}

	/** The body of the image as text that keeps every byte (ISO-8859-1). */
	public void process(final String img, final ImageRequest request) {
		Thread thread = new Thread("ImageWorker") {
			@Override
			public void run() {
				try {
					// ISO-8859-1 maps each char from 0 to 255 back to one byte, which undoes the
					// text form HttpRequestTask builds, so the image bytes arrive unchanged.
					byte[] data = img.getBytes("ISO-8859-1");
					Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
					if (bitmap == null) {
						dispatchEvent("processFailed", new Event(ImageWorker.this));
						return;
					}
					ImageData imageData = new ImageData(bitmap);
					imageData.setRequest(request);
					finish(imageData);
				} catch (Exception e) {
					dispatchEvent("processFailed", new Event(ImageWorker.this));
				}
			}
		};
		// Clamps the priority to the range Thread accepts, since setPriority throws outside it: 0
		// becomes MIN_PRIORITY and 20 becomes MAX_PRIORITY.
		thread.setPriority(Math.max(Thread.MIN_PRIORITY, Math.min(Thread.MAX_PRIORITY, priority)));
		thread.start();
	}

	/** An image already in memory needs no decoding. */
	public void process(ImageData data, ImageRequest request) {
		if (data.getBitmap() == null) {
			dispatchEvent("processFailed", new Event(this));
			return;
		}
		data.setRequest(request);
		finish(data);
	}

	private void finish(ImageData data) {
		result = data;
		dispatchEvent("processComplete", new Event(this));
	}
}
