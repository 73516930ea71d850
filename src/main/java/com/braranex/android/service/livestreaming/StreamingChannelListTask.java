/*
 * Delivers the channel list to a callback. When a list is already cached and no refresh is asked
 * for, the callback runs at once inside the constructor, with no error and the precache flag
 * false, and no task is created. Otherwise a background task calls loadChannelList and reports its
 * list or its error.
 */
package com.braranex.android.service.livestreaming;

import com.braranex.android.util.async.BackgroundTask;
import com.braranex.android.util.async.TaskHandle;

import java.io.IOException;

public class StreamingChannelListTask extends TaskHandle {

	public StreamingChannelListTask(final boolean refresh, final StreamingChannelListCallback listener) {

		StreamingChannelList allChannels = LiveStreamingService.instance.get().getChannelList();
		if (allChannels != null && !refresh) {
			listener.onResult(allChannels, null, false);
			return;
		}

		task = new BackgroundTask() {

			@Override
			protected Object work() throws IOException, IllegalAccessException, InstantiationException {
				return fetchList();
			}

			@Override
			protected void deliverResult(Object result, Throwable throwable, boolean isPrecache) {
				onListResult((StreamingChannelList) result, throwable, isPrecache);
			}

			protected StreamingChannelList fetchList() throws IOException, IllegalAccessException, InstantiationException {
				// loadChannelList checks the cache again under its lock, so a list loaded in the
				// meantime is reused when refresh is false.
				return LiveStreamingService.instance.get().loadChannelList(refresh);
			}

			protected void onListResult(StreamingChannelList channelList, Throwable t, boolean isPrecache) {
				if (listener != null) {
					listener.onResult(channelList, t, isPrecache);
				}
			}
		};
		task.start();
	}

	public interface StreamingChannelListCallback {
		public void onResult(StreamingChannelList channels, Throwable t, boolean isPrecache);
	}
}
