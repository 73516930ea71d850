package com.braranex.android.service.vod;

import java.io.IOException;

import com.braranex.android.util.async.BackgroundTask;
import com.braranex.android.util.async.TaskHandle;

import rdvr.client.exception.RdvrConnectionException;
import rdvr.client.exception.RdvrServiceException;
import rdvr.client.exception.RdvrTimeoutException;

/**
 * Wraps a BackgroundTask that fetches a VOD streaming URL and hands it to a UrlCallback, unless
 * the task has been cancelled.
 */
public class VodUrlTask extends TaskHandle
{
	public interface UrlCallback
	{
		/** Callback given a URL once it has been retrieved from the server.
		 * @param url A streaming URL.  This parameter is null if no streaming URL was obtained.
		 * @param urlObject The streaming URL object, or null if none was obtained.
		 * @param error Any error which occurred.
		 */
		void onUrlResolved(String url, VodStreamingUrl urlObject, Throwable error, boolean fromCache);
	}
	
	/**
	 * Resolves the URL for a stream through the non-IPVS lookup; forExport is accepted but not
	 * used by this path.
	 */
	public VodUrlTask(final VodStream stream, final String accountId, boolean forExport, final String token, final UrlCallback callback)
	{
		task = new BackgroundTask()
		{
			@Override
			protected void deliverResult(Object resultObj, Throwable error, boolean fromCache)
			{
				deliverUrl((VodStreamingUrl) resultObj, error, fromCache);
			}
			
			@Override
			protected Object work() throws RdvrServiceException, RdvrConnectionException,
				RdvrTimeoutException, IOException, IllegalAccessException, InstantiationException {
				return fetchStreamingUrl();
			}
			
			protected VodStreamingUrl fetchStreamingUrl() throws RdvrServiceException, RdvrConnectionException, RdvrTimeoutException, IOException, IllegalAccessException, InstantiationException
			{
				// The lookup blocks, so cancellation is checked after it returns rather than
				// before.
				// Bound as (type, streamUri, recordingId): the stream's uri fills the template's "%@".
				VodStreamingUrl urlObj = VodManager.instance.get().getStreamUrlNonIpvs(accountId, stream.getUri(), token);
				// A task cancelled while the lookup was running yields null instead of a stale
				// URL.
				if(task.isCancelled())
				{
					urlObj = null;
				}
				
				return urlObj;
			}
			
			protected void deliverUrl(VodStreamingUrl urlObj, Throwable error, boolean fromCache)
			{
				// Cancellation is checked again at delivery, since cancel can happen between
				// work() and the result being posted.
				if(!task.isCancelled())
				{
					// A null result object gives a null URL string, so the callback sees null for
					// both on failure.
					String result = urlObj == null ? null : urlObj.getUrl();
					if(callback != null)
					{
						callback.onUrlResolved(result, urlObj, error, fromCache);
					}
				}
			}
		};
		
		// Start the background operation that retrieves the streaming URL
		task.start();
	}
	
	/**
	 * Resolves the URL for an event through the IPVS lookup; no account or token is passed on this
	 * path.
	 */
	public VodUrlTask(final VodEvent event, final String accountId, final UrlCallback callback)
	{
		task = new BackgroundTask()
		{
			@Override
			protected void deliverResult(Object resultObj, Throwable error, boolean fromCache)
			{
				deliverUrl((VodStreamingUrl) resultObj, error, fromCache);
			}
			
			@Override
			protected Object work() throws RdvrServiceException, RdvrConnectionException,
				RdvrTimeoutException, IOException, IllegalAccessException, InstantiationException {
				return fetchStreamingUrl();
			}
			
			protected VodStreamingUrl fetchStreamingUrl() throws RdvrServiceException, RdvrConnectionException, RdvrTimeoutException, IOException, IllegalAccessException, InstantiationException
			{
				VodStreamingUrl urlObj = VodManager.instance.get().getStreamUrlIpvs(event);
				
				// Same rule as the stream path: a task cancelled during the lookup delivers no
				// URL.
				if(task.isCancelled())
				{
					urlObj = null;
				}
				
				return urlObj;
			}
			
			protected void deliverUrl(VodStreamingUrl urlObj, Throwable error, boolean fromCache)
			{
				// No callback runs at all once cancelled, not even with the error.
				if(!task.isCancelled())
				{
					String result = urlObj == null ? null : urlObj.getUrl();
					if(callback != null)
					{
						callback.onUrlResolved(result, urlObj, error, fromCache);
					}
				}
			}
		};
		
		// Start the background operation that retrieves the streaming URL
		task.start();
	}
}
