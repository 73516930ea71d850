/*
 * Loads a network tier media list for a URL through the shared VodManager and passes it to a
 * Callback together with the URL. The constructor builds the inherited task as a BackgroundTask
 * whose work() calls fetch() and whose deliverResult() casts the result for deliver(), and it
 * starts the task immediately. No entitlement lists are loaded on this path and nothing is cached.
 */
package com.braranex.android.service.vod;

import com.braranex.android.util.async.BackgroundTask;
import com.braranex.android.util.async.TaskHandle;

import rdvr.client.exception.RdvrConnectionException;
import rdvr.client.exception.RdvrServiceException;
import rdvr.client.exception.RdvrTimeoutException;

import java.io.IOException;

public class VodNetworkTierMediaListLoader extends TaskHandle
{
	public interface Callback {
		void onResult(String url, VodNetworkTierMediaList list, Throwable error, boolean cancelled);
	}

	public VodNetworkTierMediaListLoader(final String url, boolean createFresh, final Callback callback) {
		task = new BackgroundTask() {
			protected VodNetworkTierMediaList fetch() throws RdvrServiceException, RdvrConnectionException, RdvrTimeoutException, IOException,
					IllegalAccessException, InstantiationException {
				VodNetworkTierMediaList result = VodManager.instance.get().getNetworkTierMediaList(url);
				// A result that arrives after cancellation is dropped. deliver() checks
				// cancellation again, so a cancelled task does not reach the callback.
				if (task.isCancelled())
					result = null;
				return result;
			}

			protected void deliver(VodNetworkTierMediaList result, Throwable error, boolean cancelled) {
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
				deliver((VodNetworkTierMediaList)result, error, cancelled);
			}
		};

		task.start();
	}
}
