/*
 * Hands a filtered channel list to a callback. When ChannelService already holds that list and no
 * reload is forced, the list goes straight to the callback. Otherwise loadChannels runs on a
 * BackgroundTask, and its result or exception is passed to the callback.
 */
package com.braranex.android.service.channels;

import java.io.IOException;
import java.util.ArrayList;

import com.braranex.android.util.async.BackgroundTask;
import com.braranex.android.util.async.TaskHandle;

/**
 * Client class, an intermediate step between the external objects and the service instances.
 */
public class ChannelListLoader extends TaskHandle {
    public ChannelListLoader(final ChannelService.ChannelFilter filter, final boolean forceReload, final ChannelsCallback callback) {

        // Lists are null until a fetch has run, so a first request takes the background path.
        final ArrayList<TvChannel> channels = ChannelService.SERVICE.get().getChannels2(filter);
        if (channels != null && !forceReload) {
            // Runs on the caller's thread before the constructor returns; task stays unset in this
            // case.
            callback.onLoaded(channels, null, false);
        } else {
            task = new BackgroundTask() {
                @Override
                protected void deliverResult(Object data, Throwable exception, boolean more) {
                    // Unchecked cast of the work result back to the list type that
                    // loadInBackground produced.
                    deliverResult((ArrayList<TvChannel>) data, exception, more);
                }

                @Override
                protected Object work() throws IllegalAccessException, InstantiationException, IOException {
                    return loadInBackground();
                }

                protected ArrayList<TvChannel> loadInBackground() throws IOException, IllegalAccessException, InstantiationException {
                    // The same filter and forceReload pass through, so a forced request refetches
                    // every list, not just this one.
                    return ChannelService.SERVICE.get().loadChannels(filter, forceReload);
                }

                protected void deliverResult(ArrayList<TvChannel> stbRoot, Throwable exception, boolean more) {
                    if (callback != null) {
                        callback.onLoaded(stbRoot, exception, more);
                    }
                }
            };
            task.start();
        }
    }

	public static interface ChannelsCallback {
		public void onLoaded(ArrayList<TvChannel> channels, Throwable exception, boolean restarted);
	}
}
