/*
 * Starts a background show search for one title as soon as it is built, and hands the outcome to a
 * callback together with that title. The worker calls SearchManager.searchShows. The result, any
 * thrown exception and the cancel flag go to onResult, and the handle keeps the task in its
 * inherited field.
 */
package com.braranex.android.service.search;

import com.braranex.android.util.async.BackgroundTask;
import com.braranex.android.util.async.TaskHandle;

import java.io.IOException;

public class SearchShowsTask extends TaskHandle {

	public interface SearchShowsCallback{
		void onResult(final SearchTitle searchTitle, SearchShowsResult searchShowsResult, Throwable exception, boolean cancelled);
	}

	public SearchShowsTask (final SearchTitle searchTitle,  final SearchShowsCallback callback) {
		super();
		BackgroundTask bkTask = new BackgroundTask() {

			@Override
			protected Object work() throws IOException, IllegalAccessException,
			InstantiationException {

				return search();
			}

			protected SearchShowsResult search() throws IOException, IllegalAccessException, InstantiationException {
				return SearchManager.manager.get().searchShows(searchTitle);
			}

			@Override
			protected void deliverResult(Object result, Throwable exception,
					boolean cancelled) {
				notifyCallback((SearchShowsResult) result, exception, cancelled);
			}

			protected void notifyCallback(SearchShowsResult searchShowsResult, Throwable exception, boolean cancelled) {
				callback.onResult(searchTitle, searchShowsResult, exception, cancelled);
			}
		};
		this.task = bkTask;
		bkTask.execute(new Void[0]);
	}
}
