/*
 * Fetches episode details from the episode-detail service by building a query from a
 * BroadcastShowKey and the set-top box headend, then unwrapping the EpisodeRoot response to its
 * EpisodeResult. The headend is read once, when the repository is constructed, so set-top box info
 * must already be available when provider first creates the instance.
 */
package com.braranex.android.service.episode;

import com.braranex.android.service.BroadcastShowKey;
import com.braranex.android.service.ServiceSingleton;
import com.braranex.android.service.analytics.AnalyticsEnums;
import com.braranex.android.service.http.HttpRequest;
import com.braranex.android.service.stb.StbManager;
import com.braranex.android.util.async.ServiceUrls;

import java.io.IOException;

public class EpisodeRepository {

    public static final ServiceSingleton<EpisodeRepository> provider =
            new ServiceSingleton<>(EpisodeRepository.class, ServiceSingleton.logoutPreloginEvents);
    private final String baseUrl = ServiceUrls.getInstance().getEpisodeDetailUrl();
    private final String headend = StbManager.holder.get().getStbRoot().getStbInfo().getHeadend();

    public EpisodeRepository() {
    }

    public EpisodeResult findCached(BroadcastShowKey key) {
        // Returns null, so EpisodeResultTask always starts a background fetch.
        return null;
    }

    /**
     * Synchronized, so concurrent callers on the shared instance run their requests one at a time.
     */
    public synchronized EpisodeResult fetchEpisode(BroadcastShowKey key, boolean forceRefresh) throws IOException, IllegalAccessException, InstantiationException {
        String urlParams = buildQuery(key, headend);

        EpisodeRoot episodeRoot = HttpRequest.getJsonWithBody(baseUrl + urlParams, EpisodeRoot.class, AnalyticsEnums.ServiceRequest.EpisodeDetail);
        EpisodeResult episodeResult = episodeRoot.getResult();

        return episodeResult;
    }

    private String buildQuery(BroadcastShowKey key, String headend) {
        // Values are appended as they are, without URL encoding; for headend H1, service 42,
        // episode EP1 and air time X, the query is
        // ?headend=H1&serviceId=42&episodeId=EP1&airDateTime=X.
        String urlParams = "?headend=" + headend;
        urlParams += "&serviceId=" + key.getServiceId();
        urlParams += "&episodeId=" + key.getEpisodeId();
        urlParams += "&airDateTime=" + key.getAirDateTime();
        return urlParams;
    }

}
