/*
 * Starts a background load of the entitlement lists as soon as it is constructed, then hands the
 * result, any error and the cached flag to the callback. The work runs through the shared
 * repository's fetchLists, so after one successful load every later task receives the same lists
 * object without another request.
 */
package com.braranex.android.service.entitlements;

import com.braranex.android.util.async.BackgroundTask;
import com.braranex.android.util.async.TaskHandle;

import java.io.IOException;

public class EntitlementNetworkListsTask extends TaskHandle {

    public interface Callback {
        void onResult(EntitlementNetworkLists entitlementNetworkLists, Throwable error, boolean isCachedResult);
    }

    public EntitlementNetworkListsTask(final Callback callback) {
        task = new BackgroundTask() {

            @Override
            protected void deliverResult(Object result, Throwable error, boolean isCachedResult) {
                deliverLists((EntitlementNetworkLists) result, error, isCachedResult);
            }

            @Override
            protected Object work() throws IOException, IllegalAccessException, InstantiationException {
                return loadLists();
            }

            protected EntitlementNetworkLists loadLists() throws IOException, IllegalAccessException, InstantiationException {
                return  EntitlementNetworkListsRepository.provider.get().fetchLists();
            }
            protected void deliverLists(EntitlementNetworkLists entitlementNetworkLists, Throwable error, boolean isCachedResult) {
                // A null callback is allowed; the result is then dropped.
                if (callback != null) {
                    callback.onResult(entitlementNetworkLists, error, isCachedResult);
                }
            }

        };
        task.start();

    }
}
