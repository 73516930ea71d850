/*
 * Supplies the box list to a listener, either at once from StbManager's cache or through a
 * background fetch. When a root is cached and no refresh is forced, the listener is called on the
 * calling thread before the constructor returns, and no background task is created.
 */
package com.braranex.android.service.stb;

import java.io.IOException;

public class StbRootTask extends com.braranex.android.util.async.TaskHandle {
	public interface StbRootListener {
		void onStbRootLoaded(StbRoot stbRoot, Throwable thrown, boolean hasCanceled);	
	}
	
	public StbRootTask(final boolean forceRefresh, final StbRootListener listener) {
		StbRoot stbRoot = StbManager.holder.get().getStbRoot();
		// On this path the listener is called without a null check, so it must be non-null.
		if (stbRoot != null && !forceRefresh) {
			listener.onStbRootLoaded(stbRoot, null, false);
		} else {
		
			task = new com.braranex.android.util.async.BackgroundTask() {
				
				@Override
				protected void deliverResult(Object result, Throwable thrown, boolean hasCanceled) {
					onStbRootLoaded((StbRoot) result, thrown, hasCanceled);
				}
				
				@Override
				protected Object work() throws IOException, IllegalAccessException, InstantiationException {
					return fetchStbRoot();
				}
				
				protected StbRoot fetchStbRoot() throws IOException, IllegalAccessException, InstantiationException {
					return StbManager.holder.get().fetchStbRoot(forceRefresh);
				}
		
				protected void onStbRootLoaded(StbRoot stbInfo, Throwable thrown, boolean hasCanceled) {
					if (listener != null) {
						listener.onStbRootLoaded(stbInfo, thrown, hasCanceled);
					}
				}
			};
			// Otherwise fetchStbRoot runs as background work, and its root, exception or cancel
			// reaches the listener if one was given.
			task.start();
		}
	}
}
