/*
 * Fetches the categories root from VodManager in a BackgroundTask started by the constructor and
 * hands it to an optional callback.
 */
package com.braranex.android.service.vod;

import com.braranex.android.util.async.BackgroundTask;
import com.braranex.android.util.async.TaskHandle;

import rdvr.client.exception.RdvrConnectionException;
import rdvr.client.exception.RdvrServiceException;
import rdvr.client.exception.RdvrTimeoutException;

import java.io.IOException;

/**
 * Load the categories list asynchronously
 */
public class VodCategoriesTask extends TaskHandle {
	
	public interface CategoriesCallback {
		void onCategoriesLoaded(VodCategoriesRoot result, Throwable caught, boolean cancelled);
	}
	
	public VodCategoriesTask(final boolean setAsLocation, final CategoriesCallback callback) {
		task = new BackgroundTask<VodCategoriesRoot>() {
			@Override
			protected VodCategoriesRoot work() throws RdvrServiceException, RdvrConnectionException, RdvrTimeoutException, IOException, IllegalAccessException, InstantiationException {
				VodCategoriesRoot root = VodManager.instance.get().getCategoriesRoot();
				return root;
			}
			
			@Override
			protected void deliverResult(VodCategoriesRoot result, Throwable caught, boolean cancelled) {
				// Neither method checks isCancelled, so this callback still runs after
				// cancellation and must inspect the cancelled flag itself.
				if (callback != null) callback.onCategoriesLoaded(result, caught, cancelled);
			}
		};
		task.start();
	}
	
}
