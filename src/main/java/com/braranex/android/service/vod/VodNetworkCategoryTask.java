/*
 * Loads the network category list at a URL through VodManager in a BackgroundTask started by the
 * constructor. It hands the list, the URL, any error and the cancel flag to an optional callback.
 */
package com.braranex.android.service.vod;

import com.braranex.android.util.async.BackgroundTask;
import com.braranex.android.util.async.TaskHandle;

import rdvr.client.exception.RdvrConnectionException;
import rdvr.client.exception.RdvrServiceException;
import rdvr.client.exception.RdvrTimeoutException;

import java.io.IOException;

/**
 * Load the network category list asynchronously
 */
public class VodNetworkCategoryTask extends TaskHandle {
	
	public interface NetworkCategoryCallback {
		void onNetworkCategoryLoaded(String url, VodNetworkCategoryList result, Throwable caught, boolean cancelled);
	}
	
	public VodNetworkCategoryTask(final String url, final boolean setAsLocation, final NetworkCategoryCallback callback) {
		task = new BackgroundTask<VodNetworkCategoryList>() {
			@Override
			protected VodNetworkCategoryList work() throws RdvrServiceException, RdvrConnectionException, RdvrTimeoutException, IOException, IllegalAccessException, InstantiationException {
				VodNetworkCategoryList list = VodManager.instance.get().getNetworkCategoryList(url);
				// Checking after the fetch means a task cancelled while getNetworkCategoryList ran
				// yields null instead of the list.
				if (task.isCancelled()) return null;
				return list;
			}
			
			@Override
			protected void deliverResult(VodNetworkCategoryList result, Throwable caught, boolean cancelled) {
				// When the task is cancelled the callback is skipped entirely, so callers never
				// receive cancelled=true from this path.
				if (task.isCancelled()) return;
				if (callback != null) callback.onNetworkCategoryLoaded(url, result, caught, cancelled);
			}
		};
		task.start();
	}
	
}
