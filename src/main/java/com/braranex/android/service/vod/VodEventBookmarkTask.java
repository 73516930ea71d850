/*
 * Runs a hide request through the playback tracker in a BackgroundTask started from either
 * constructor. One constructor hides a single event; the other applies one flag to every tracked
 * event. The VodBookmarkResponse is computed but no caller is notified.
 */
package com.braranex.android.service.vod;

import com.braranex.android.util.async.BackgroundTask;
import com.braranex.android.util.async.TaskHandle;

/**
 * Hide recently watched events asynchronously
 */
public class VodEventBookmarkTask extends TaskHandle {

	public VodEventBookmarkTask(final VodEvent event) {
		task = new BackgroundTask<VodBookmarkResponse>() {
			@Override
			protected VodBookmarkResponse work() {
				// hideEvent changes the local visibility flags before posting, so the local list
				// changes even when the server request fails and the response is null.
				VodBookmarkResponse response = VodManager.instance.get().getPlaybackTracker().hideEvent(event);
				if (task.isCancelled()) return null;
				return response;
			}
			
			@Override
			protected void deliverResult(VodBookmarkResponse result, Throwable caught, boolean cancelled) {
				if (task.isCancelled()) return;
			}
		};
		task.start();
	}
	
	// applies the flag to every in-progress event and sends the hide request for all of them
	public VodEventBookmarkTask(final boolean flag) {
		task = new BackgroundTask<VodBookmarkResponse>() {
			@Override
			protected VodBookmarkResponse work() {
				// setAllHidden posts even when the tracker list is empty, sending an empty
				// assetIds array.
				VodBookmarkResponse response = VodManager.instance.get().getPlaybackTracker().setAllHidden(flag);
				if (task.isCancelled()) return null;
				return response;
			}
			
			@Override
			protected void deliverResult(VodBookmarkResponse result, Throwable caught, boolean cancelled) {
				if (task.isCancelled()) return;
			}
		};
		task.start();
	}
	

}
