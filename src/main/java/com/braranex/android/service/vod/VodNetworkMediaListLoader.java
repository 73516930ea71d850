/*
 * Loads a network media list for a URL through the shared VodManager and passes it to a Callback
 * with the URL, the error and the cancelled flag. The constructor builds the inherited task as a
 * BackgroundTask whose work() calls fetch() and whose deliverResult() casts the result for
 * deliver(). It starts the task immediately. The paging constructor only extends the URL and then
 * delegates, so both constructors reach the same task.
 */
package com.braranex.android.service.vod;

import com.braranex.android.util.UrlUtils;
import com.braranex.android.util.async.BackgroundTask;
import com.braranex.android.util.async.TaskHandle;

import rdvr.client.exception.RdvrConnectionException;
import rdvr.client.exception.RdvrServiceException;
import rdvr.client.exception.RdvrTimeoutException;

import java.io.IOException;

public class VodNetworkMediaListLoader extends TaskHandle
{
	public interface Callback {
		void onResult(String url, VodNetworkMediaList list, Throwable error, boolean cancelled);
	}

	public VodNetworkMediaListLoader(String url, boolean createFresh, Callback callback,int startIndex,int maxResults) {
		// The paging values are appended as a query through UrlUtils.appendQuery. startIndex 0 and
		// maxResults 20 add "start-index=0&max-results=20", and the callback later receives this
		// extended URL.
		this(UrlUtils.appendQuery(url, "start-index="+startIndex+"&max-results="+maxResults),createFresh,callback);
	}
	
	public VodNetworkMediaListLoader(final String url, boolean createFresh, final Callback callback) {
		task = new BackgroundTask() {
			protected VodNetworkMediaList fetch() throws RdvrServiceException, RdvrConnectionException, RdvrTimeoutException, IOException,
					IllegalAccessException, InstantiationException {
				VodNetworkMediaList result = VodManager.instance.get().getNetworkMediaList(url);
				// A result that arrives after cancellation is dropped. deliver() checks
				// cancellation again, so a cancelled task does not reach the callback.
				if (task.isCancelled())
					result = null;
				return result;
			}

			protected void deliver(VodNetworkMediaList result, Throwable error, boolean cancelled) {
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
				deliver((VodNetworkMediaList)result, error, cancelled);
			}
		};

		task.start();
	}
}
