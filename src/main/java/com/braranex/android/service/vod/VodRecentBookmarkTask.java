/*
 * Saves one in-progress event into the playback tracker and posts its bookmark from a
 * BackgroundTask started by the constructor. The response is not delivered anywhere.
 */
package com.braranex.android.service.vod;

import com.braranex.android.util.async.BackgroundTask;
import com.braranex.android.util.async.TaskHandle;

/**
 * Save an in-progress event and send its bookmark asynchronously
 */
public class VodRecentBookmarkTask extends TaskHandle {

	public VodRecentBookmarkTask(final VodInProgressEvent event) {
		task = new BackgroundTask<VodBookmarkResponse>() {
			@Override
			protected VodBookmarkResponse work() {
				// Below the bookmark threshold this returns null without saving or posting
				// anything.
				VodBookmarkResponse response = VodManager.instance.get().getPlaybackTracker().saveInProgressEvent(event);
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
