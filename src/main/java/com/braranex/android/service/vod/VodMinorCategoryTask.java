/*
 * Loads a minor category list for a URL through VodManager in a BackgroundTask started at
 * construction. It can optionally request just one page of the list.
 */
package com.braranex.android.service.vod;

import com.braranex.android.util.UrlUtils;
import com.braranex.android.util.async.BackgroundTask;
import com.braranex.android.util.async.TaskHandle;

import rdvr.client.exception.RdvrConnectionException;
import rdvr.client.exception.RdvrServiceException;
import rdvr.client.exception.RdvrTimeoutException;

import java.io.IOException;

/**
 * Load the minor category list asynchronously
 */
public class VodMinorCategoryTask extends TaskHandle {
	
	public interface MinorCategoryCallback {
		void onMinorCategoryLoaded(String url, VodMinorCategoryList result, Throwable caught, boolean cancelled);
	}
	
	public VodMinorCategoryTask(final String url, final boolean setAsLocation, final MinorCategoryCallback callback, int startIndex, int maxResults) {
		// Paging adds query parameters before delegating. startIndex 20 and maxResults 10 add
		// "start-index=20&max-results=10", and that extended URL is the one echoed to the
		// callback.
		this(UrlUtils.appendQuery(url, "start-index=" + startIndex + "&max-results=" + maxResults), setAsLocation, callback);
	}
	
	public VodMinorCategoryTask(final String url, final boolean setAsLocation, final MinorCategoryCallback callback) {
		task = new BackgroundTask<VodMinorCategoryList>() {
			@Override
			protected VodMinorCategoryList work() throws RdvrServiceException, RdvrConnectionException, RdvrTimeoutException, IOException, IllegalAccessException, InstantiationException {
				VodMinorCategoryList list = VodManager.instance.get().getMinorCategoryList(url);
				// A task cancelled during the fetch returns null here, and deliverResult then
				// skips the callback.
				if (task.isCancelled()) return null;
				return list;
			}
			
			@Override
			protected void deliverResult(VodMinorCategoryList result, Throwable caught, boolean cancelled) {
				if (task.isCancelled()) return;
				if (callback != null) callback.onMinorCategoryLoaded(url, result, caught, cancelled);
			}
		};
		task.start();
	}
	
}
