/*
 * Fetches a channel's playback URL away from the calling thread. The constructor builds a
 * BackgroundTask whose work calls getLiveStreamingUrl on the shared service and whose delivery
 * hands the channel, the URL or the error, and the precache flag to the callback. The task is
 * executed inside the constructor, so creating the object starts the request.
 */
package com.braranex.android.service.livestreaming;

import com.braranex.android.util.async.BackgroundTask;
import com.braranex.android.util.async.TaskHandle;

import java.io.IOException;

public class LiveStreamingUrlTask extends TaskHandle {

	public LiveStreamingUrlTask(final StreamingChannel channel, final LiveStreamingUrlCallback callback) {

		task = new BackgroundTask() {

			@Override
			protected Object work() throws IOException, IllegalAccessException, InstantiationException {
				return fetchUrl();
			}

			@Override
			protected void deliverResult(Object result, Throwable throwable, boolean isPrecache) {
				onUrlResult((LiveStreamingUrl) result, throwable, isPrecache);
			}

			protected LiveStreamingUrl fetchUrl() throws IOException, IllegalAccessException, InstantiationException {
				LiveStreamingUrl liveStreamingUrl = LiveStreamingService.instance.get().getLiveStreamingUrl(channel);
				return liveStreamingUrl;
			}

			protected void onUrlResult(LiveStreamingUrl streamingChannel, Throwable t, boolean isPrecache) {
				callback.onResult(channel, streamingChannel, t, isPrecache);
			}
		};
		task.execute();
	}

	public interface LiveStreamingUrlCallback {
		public void onResult(final StreamingChannel channel, LiveStreamingUrl result, Throwable t, boolean isPrecache);
	}
}
