/*
 * Gets an episode's details for a callback, first asking the repository's cache and otherwise
 * running the repository fetch on a background task started by the constructor. A cached hit is
 * delivered at once on the calling thread unless forceRefresh is set. A background result arrives
 * through deliverResult, which casts it and forwards it with the error and the cached flag.
 */
package com.braranex.android.service.episode;

import com.braranex.android.service.BroadcastShowKey;
import com.braranex.android.util.async.BackgroundTask;
import com.braranex.android.util.async.TaskHandle;

import java.io.IOException;

public class EpisodeResultTask extends TaskHandle {

    public interface Callback {
        void onResult(EpisodeResult episodeResult, Throwable error, boolean isCachedResult);
    }

    public EpisodeResultTask(final BroadcastShowKey key, final boolean forceRefresh, final Callback callback) {
        EpisodeResult result = EpisodeRepository.provider.get().findCached(key);
        // On this path the callback is called directly without a null check, so it must not be
        // null here, and isCachedResult is reported as false.
        if (result != null && !forceRefresh) {
            callback.onResult(result, null, false);
        } else {
            task = new BackgroundTask() {

                @Override
                protected void deliverResult(Object result, Throwable error, boolean isCachedResult) {
                    deliverEpisode((EpisodeResult) result, error, isCachedResult);
                }

                @Override
                protected Object work() throws IOException, IllegalAccessException, InstantiationException {
                    return loadEpisode();
                }

                protected EpisodeResult loadEpisode() throws IOException, IllegalAccessException, InstantiationException {
                    return EpisodeRepository.provider.get().fetchEpisode(key, forceRefresh);
                }

                protected void deliverEpisode(EpisodeResult episodeResult, Throwable error, boolean isCachedResult) {
                    if (callback != null) {
                        callback.onResult(episodeResult, error, isCachedResult);
                    }
                }

            };
            task.execute();
        }
    }
}
