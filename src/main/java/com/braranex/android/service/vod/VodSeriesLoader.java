/*
 * Loads one VOD series by its service path through the shared VodManager and passes it to a
 * Callback together with that path. The constructor builds the inherited task as a BackgroundTask
 * whose work() calls fetch() and whose deliverResult() casts the result for deliver(), and it
 * starts the task immediately. getSeries throws IllegalStateException for a series with no seasons
 * instead of returning it.
 */
package com.braranex.android.service.vod;

import com.braranex.android.util.async.BackgroundTask;
import com.braranex.android.util.async.TaskHandle;

import rdvr.client.exception.RdvrConnectionException;
import rdvr.client.exception.RdvrServiceException;
import rdvr.client.exception.RdvrTimeoutException;

import java.io.IOException;

public class VodSeriesLoader extends TaskHandle {
	public interface Callback {
		void onResult(String seriesUri, VodSeries series, Throwable error, boolean cancelled);
	}

	public VodSeriesLoader(final String seriesUri, boolean createFresh, final Callback callback) {
		task = new BackgroundTask() {
			protected VodSeries fetch() throws RdvrServiceException, RdvrConnectionException, RdvrTimeoutException, IOException,
					IllegalAccessException, InstantiationException {
				VodSeries target = VodManager.instance.get().getSeries(seriesUri);
				// A result that arrives after cancellation is dropped. deliver() checks
				// cancellation again, so a cancelled task does not reach the callback.
				if (task.isCancelled()) target = null;
				return target;
			}

			protected void deliver(VodSeries series, Throwable error, boolean cancelled) {
				if (!task.isCancelled() && callback != null) {
					callback.onResult(seriesUri, series, error, cancelled);
				}
			}

			@Override
			protected Object work() throws RdvrServiceException, RdvrConnectionException, RdvrTimeoutException, IOException, IllegalAccessException, InstantiationException {
				return fetch();
			}

			@Override
			protected void deliverResult(Object result, Throwable error, boolean cancelled) {
				deliver((VodSeries)result, error, cancelled);
			}
		};

		task.start();
	}
}
