/*
 * Runs a VOD title search for one term through the shared VodManager and passes the matches to a
 * Callback together with the term. The constructor builds the inherited task as a BackgroundTask
 * whose work() calls fetch() and whose deliverResult() casts the result for deliver(), and it
 * starts the task immediately. searchNmd records the term in search history before it makes the
 * request.
 */
package com.braranex.android.service.vod;

import com.braranex.android.util.async.BackgroundTask;
import com.braranex.android.util.async.TaskHandle;

import rdvr.client.exception.RdvrConnectionException;
import rdvr.client.exception.RdvrServiceException;
import rdvr.client.exception.RdvrTimeoutException;

import java.io.IOException;

public class VodNmdSearchLoader extends TaskHandle {
	public interface Callback {
		void onResult(String searchStr, VodMinorCategoryList vodNmdSearch, Throwable t, boolean cancelled);
	}

	public VodNmdSearchLoader(final String searchStr, boolean createFresh, final Callback callback) {
		task = new BackgroundTask() {
			protected VodMinorCategoryList fetch() throws RdvrServiceException, RdvrConnectionException, RdvrTimeoutException, IOException,
					IllegalAccessException, InstantiationException {
				VodMinorCategoryList result = VodManager.instance.get().searchNmd(searchStr);
				// A result that arrives after cancellation is dropped. deliver() checks
				// cancellation again, so a cancelled task does not reach the callback.
				if (task.isCancelled())
					result = null;
				return result;
			}

			protected void deliver(VodMinorCategoryList vodNmdSearch, Throwable t, boolean cancelled) {
				if (!task.isCancelled() && callback != null) {
					callback.onResult(searchStr, vodNmdSearch, t, cancelled);
				}
			}

			@Override
			protected Object work() throws RdvrServiceException, RdvrConnectionException, RdvrTimeoutException, IOException, IllegalAccessException, InstantiationException {
				return fetch();
			}

			@Override
			protected void deliverResult(Object result, Throwable error, boolean cancelled) {
				deliver((VodMinorCategoryList)result, error, cancelled);
			}
		};

		task.start();
	}
}
