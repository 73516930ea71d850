/*
 * Delivers capabilities to a callback. When the service already has them cached and no reload is
 * forced, they are delivered at once; otherwise the service load runs on a BackgroundTask, whose
 * result or exception comes back through the same callback.
 */
package com.braranex.android.service.capabilities;

import java.io.IOException;

import com.braranex.android.util.async.BackgroundTask;
import com.braranex.android.util.async.TaskHandle;

public class CapabilitiesLoader extends TaskHandle {

    public CapabilitiesLoader(final boolean forceReload, final CapabilitiesCallback callback) {
        final AllCapabilities capabilities = CapabilitiesService.SERVICE.get().getAllCapabilities();
        // On a cache hit the callback runs on the caller's thread before the constructor returns,
        // with no exception and more false, and task stays unset.
        if (capabilities != null && !forceReload) {
            callback.onLoaded(capabilities, null, false);
        } else {
            task = new BackgroundTask() {
                @Override
                protected void deliverResult(Object data, Throwable exception, boolean more) {
                    // Generic hook from BackgroundTask; it casts the work result and routes it to
                    // the typed overload below.
                    deliverResult((AllCapabilities) data, exception, more);
                }

                @Override
                protected Object work() throws IllegalAccessException, InstantiationException, IOException {
                    return loadInBackground();
                }

                protected AllCapabilities loadInBackground() throws IOException, IllegalAccessException, InstantiationException {
                    // forceReload is passed on so the service also skips its own cache.
                    return CapabilitiesService.SERVICE.get().loadCapabilities(forceReload);
                }

                protected void deliverResult(AllCapabilities stbRoot, Throwable exception, boolean more) {
                    if (callback != null) {
                        callback.onLoaded(stbRoot, exception, more);
                    }
                }
            };
            task.start();
        }
    }

    public static interface CapabilitiesCallback {
        public void onLoaded(AllCapabilities stbRoot, Throwable exception, boolean more);
    }

}
