/*
 * Loads the category list at a given URL through VodManager in a BackgroundTask started on
 * construction. The URL is passed back with the result so the caller can match replies to
 * requests.
 */
package com.braranex.android.service.vod;

import com.braranex.android.util.async.BackgroundTask;
import com.braranex.android.util.async.TaskHandle;

import rdvr.client.exception.RdvrConnectionException;
import rdvr.client.exception.RdvrServiceException;
import rdvr.client.exception.RdvrTimeoutException;

import java.io.IOException;

/**
 * Load the category list asynchronously
 */
public class VodCategoryListTask extends TaskHandle {
	
	public interface CategoryListCallback {
		void onCategoryListLoaded(String url, VodCategoryList result, Throwable caught, boolean cancelled);
	}
	
	public VodCategoryListTask(final String url, final boolean setAsLocation, final CategoryListCallback callback) {
		task = new BackgroundTask<VodCategoryList>() {
			@Override
			protected VodCategoryList work() throws RdvrServiceException, RdvrConnectionException, RdvrTimeoutException, IOException, IllegalAccessException, InstantiationException {
				VodCategoryList list = VodManager.instance.get().getCategoryList(url);
				// Checked after getCategoryList returns, so a cancelled task yields null;
				// deliverResult then returns without calling back.
				if (task.isCancelled()) return null;
				return list;
			}
			
			@Override
			protected void deliverResult(VodCategoryList result, Throwable caught, boolean cancelled) {
				if (task.isCancelled()) return;
				if (callback != null) callback.onCategoryListLoaded(url, result, caught, cancelled);
			}
		};
		task.start();
	}
	
}
