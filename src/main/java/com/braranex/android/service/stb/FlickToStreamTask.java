/*
 * Sends an asset, with a start offset in seconds, to a set-top box as soon as the handle is
 * constructed. The background work calls the shared StbManager's flickToStream. The response, an
 * exception or a cancel is then handed to the listener.
 */
package com.braranex.android.service.stb;

import java.io.IOException;

public class FlickToStreamTask extends com.braranex.android.util.async.TaskHandle {
	public interface FlickCompletedListener {
		void flickToSTBCompleted(FlickToSTBResponse tuneResponse, Throwable thrown, boolean hasCanceled);
	}
	
	/**
	 * The listener may be null; the request is still sent, but its outcome is dropped.
	 */
	public FlickToStreamTask(final Stb stb, final long assetId, long offsetInSeconds, final FlickCompletedListener listener) {

		task = new com.braranex.android.util.async.BackgroundTask() {
			
			@Override
			protected void deliverResult(Object result, Throwable thrown, boolean hasCanceled) {
				onFlickCompleted((FlickToSTBResponse) result, thrown, hasCanceled);
			}
			
			@Override
			protected Object work() throws IOException, IllegalAccessException, InstantiationException {
				return fetchFlickToStb();
			}
			
			protected com.braranex.android.service.stb.FlickToSTBResponse fetchFlickToStb() throws IOException, IllegalAccessException, InstantiationException {
				return com.braranex.android.service.stb.StbManager.holder.get().flickToStream(stb, assetId, offsetInSeconds);
			}
	
			protected void onFlickCompleted(FlickToSTBResponse FlickToSTBResponse, Throwable thrown, boolean hasCanceled) {
				if (listener != null) {
					listener.flickToSTBCompleted(FlickToSTBResponse, thrown, hasCanceled);
				}
			}
		};
		// Starting here means that constructing the handle is enough to send the request; no
		// separate call is needed.
		task.execute();
	}
}
