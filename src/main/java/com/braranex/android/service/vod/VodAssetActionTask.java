/*
 * Sends one GET to a URI from a BackgroundTask that the constructor starts at once. It reports
 * only success or failure to an optional callback, and the response body is not kept.
 */
package com.braranex.android.service.vod;

import com.braranex.android.service.http.HttpRequest;
import com.braranex.android.util.async.BackgroundTask;
import com.braranex.android.util.async.TaskHandle;

import rdvr.client.exception.RdvrConnectionException;
import rdvr.client.exception.RdvrServiceException;
import rdvr.client.exception.RdvrTimeoutException;

import java.io.IOException;

/**
 * Performs requests to a uri that only need to be called once (i.e. add watched history).
 */
public class VodAssetActionTask extends TaskHandle
{
	public interface ActionCallback
	{
		void onComplete(String uri, Throwable caught, boolean cancelled);
	}

	public VodAssetActionTask(final String uri, final ActionCallback callback)
	{
		task =
			new BackgroundTask<Void>()
			{
				@Override
				protected Void work() throws RdvrServiceException, RdvrConnectionException, RdvrTimeoutException, IOException
				{
					// expectOk turns a non-OK reply into the Throwable that is later passed to
					// onComplete; work returns no value in either case.
					new HttpRequest(uri).get().acceptJson().addOAuthHeader().expectOk();
					if (task.isCancelled()) return null;
                    return null;
				}

				@Override
				protected void deliverResult(Void result, Throwable caught, boolean cancelled)
				{
					// A cancelled task never reaches the callback, so a caller that cancels gets
					// no notification at all.
					if (task.isCancelled()) return;
					if (callback != null) callback.onComplete(uri, caught, cancelled);
				}
			};
		task.start();

	}
}
