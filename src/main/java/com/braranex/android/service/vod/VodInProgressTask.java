/*
 * Fetches the bookmark list through VodManager in a BackgroundTask started by the constructor. It
 * installs the items in the playback tracker, then tells an optional callback.
 */
package com.braranex.android.service.vod;

import com.braranex.android.util.async.BackgroundTask;
import com.braranex.android.util.async.TaskHandle;

/**
 * Load the in progress events from the server asynchronously
 */
public class VodInProgressTask extends TaskHandle {

	public interface InProgressCallback {
		void onInProgressLoaded(VodInProgressResponse result, Throwable caught);
	}

	public VodInProgressTask(final InProgressCallback callback) {
		task = new BackgroundTask<VodInProgressResponse>() {
			@Override
			protected VodInProgressResponse work() {
				VodInProgressResponse response = VodManager.instance.get().getBookmarks();
				if (task.isCancelled()) return null;
				return response;
			}
			
			@Override
			protected void deliverResult(VodInProgressResponse result, Throwable caught, boolean cancelled) {
				if (task.isCancelled()) return;
				if (result != null && result.getItems() != null) {
					// This runs before the callback, so a callback that reads the tracker sees the
					// new list. A null response or item list leaves the previous list in place.
					VodManager.instance.get().getPlaybackTracker().setInProgressEvents(result.getItems());
				}
				if (callback != null) callback.onInProgressLoaded(result, caught);
			}
		};
		task.start();
	}

}
