/*
 * Loads one VOD category list for a URL through the shared VodManager and hands it to a Callback
 * along with the URL, the error and the cancelled flag. The constructor builds the inherited task
 * as a BackgroundTask whose work() calls fetch() and whose deliverResult() casts the result for
 * deliver(). It starts the task immediately, so callers never call start themselves. The list
 * comes from getCategoryListByUrl, which neither caches nor adds a recently watched row.
 */
package com.braranex.android.service.vod;

import com.braranex.android.util.async.BackgroundTask;
import com.braranex.android.util.async.TaskHandle;

import rdvr.client.exception.RdvrConnectionException;
import rdvr.client.exception.RdvrServiceException;
import rdvr.client.exception.RdvrTimeoutException;

import java.io.IOException;

public class VodCategoryListLoader extends TaskHandle {
	public interface Callback {
		void onResult(String url, VodCategoryList list, Throwable error, boolean cancelled);
	}

	public VodCategoryListLoader(final String url, boolean createFresh, final Callback callback) {
		task = new BackgroundTask() {
			protected VodCategoryList fetch() throws RdvrServiceException, RdvrConnectionException, RdvrTimeoutException, IOException,
					IllegalAccessException, InstantiationException {
				VodCategoryList result = VodManager.instance.get().getCategoryListByUrl(url);
				// A result that arrives after cancellation is dropped here. deliver() checks
				// cancellation again, so a cancelled task does not reach the callback.
				if (task.isCancelled())
					result = null;
				return result;
			}

			protected void deliver(VodCategoryList result, Throwable error, boolean cancelled) {
				if (!task.isCancelled() && callback != null) {
					callback.onResult(url, result, error, cancelled);
				}
			}

			@Override
			protected Object work() throws RdvrServiceException, RdvrConnectionException, RdvrTimeoutException, IOException, IllegalAccessException, InstantiationException {
				return fetch();
			}

			@Override
			protected void deliverResult(Object result, Throwable error, boolean cancelled) {
				deliver((VodCategoryList) result, error, cancelled);
			}
		};

		task.start();
	}
}
