/*
 * Keeps one lazily fetched copy of the entitlement lists per repository instance, and the shared
 * instance is reached through provider. fetchLists requests the lists from the normalized
 * entitlements URL only while no copy is held. getLists returns the held copy without a request,
 * or null before the first successful fetch.
 */
package com.braranex.android.service.entitlements;

import com.braranex.android.service.ServiceSingleton;
import com.braranex.android.service.analytics.AnalyticsEnums;
import com.braranex.android.service.http.HttpRequest;
import com.braranex.android.util.UrlUtils;
import com.braranex.android.util.async.ServiceUrls;

import java.io.IOException;

public class EntitlementNetworkListsRepository {


    public static final ServiceSingleton<EntitlementNetworkListsRepository> provider =
            new ServiceSingleton<>(EntitlementNetworkListsRepository.class, ServiceSingleton.logoutPreloginEvents);
    private final String baseUrl = UrlUtils.normalize(ServiceUrls.getInstance().getVodEntitlementsUrl());
    private EntitlementNetworkLists lists;

    public EntitlementNetworkListsRepository() {
    }

    public EntitlementNetworkLists getLists() {
        return lists;
    }

    public EntitlementNetworkLists fetchLists() throws IOException, IllegalAccessException, InstantiationException {
        // A failed or null fetch leaves lists null, so the next call tries again.
        if (lists == null) {
            lists = HttpRequest.getJsonWithBody(baseUrl, EntitlementNetworkLists.class, AnalyticsEnums.ServiceRequest.Entitlements);
        }
        return lists;
    }
}
