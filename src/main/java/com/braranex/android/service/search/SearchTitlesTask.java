/*
 * Runs a title search in the background as soon as it is built, and reports to a callback with the
 * original query. Because the worker calls SearchManager.searchTitles, the query enters search
 * history before the request goes out. The result, exception and cancel flag are passed to
 * onResult unchanged.
 */
package com.braranex.android.service.search;

import com.braranex.android.util.async.BackgroundTask;
import com.braranex.android.util.async.TaskHandle;

import java.io.IOException;

public class SearchTitlesTask extends TaskHandle 
{
	public interface SearchTitlesCallback{
		void onResult(final String query, SearchTitlesResult searchTitlesResult, Throwable exception, boolean cancelled);
	}
	
	public SearchTitlesTask (final String query,  final SearchTitlesCallback callback) 
	{
		super();
		BackgroundTask bkTask = new BackgroundTask() {

			@Override
			protected Object work() throws IOException, IllegalAccessException,
			InstantiationException {
				return search();
			}

			protected SearchTitlesResult search() throws IOException, IllegalAccessException, InstantiationException {
				return SearchManager.manager.get().searchTitles(query);
			}

			@Override
			protected void deliverResult(Object result, Throwable exception,
					boolean cancelled) {
				notifyCallback((SearchTitlesResult) result, exception, cancelled);
			}

			protected void notifyCallback(SearchTitlesResult searchTitlesResult, Throwable exception, boolean cancelled) {
				callback.onResult(query, searchTitlesResult, exception, cancelled);
			}
			
		};
		this.task = bkTask;
		bkTask.start();
	}
}
