/*
 * Process-wide holder of the capabilities fetched from the server, reached through the SERVICE
 * singleton. loadCapabilities fetches and caches them, and the query methods read that cache.
 * While nothing is loaded, the queries fall back to not-authorized or to a fixed error message, so
 * a load has to run first for real answers. The setNo methods edit the cached object in place.
 */
package com.braranex.android.service.capabilities;

import com.braranex.android.service.ServiceSingleton;
import com.braranex.android.service.http.HttpRequest;
import com.braranex.android.service.analytics.AnalyticsEnums.ServiceRequest;
import com.braranex.android.util.AppLog;
import com.braranex.android.util.async.ServiceUrls;

import java.io.IOException;

public class CapabilitiesService {

    public static final ServiceSingleton<CapabilitiesService> SERVICE = new ServiceSingleton<>(CapabilitiesService.class,
            ServiceSingleton.logoutPreloginEvents);

    private AllCapabilities allCapabilities;

    /**
     * Holds the feature capabilities URL from ServiceUrls, read once at construction; it is the
     * address loadCapabilities requests.
     */
    private final String clientId = ServiceUrls.getInstance().getCheckFeatureCapabilitiesUrl();

    // forceReload triggers a server call
    public AllCapabilities loadCapabilities(boolean forceReload) throws IOException, IllegalAccessException, InstantiationException {
        // Fetches only when nothing is cached or a reload is forced. A failing request throws
        // before the field is assigned, which leaves any earlier value in place.
        if (allCapabilities == null || forceReload) {
            allCapabilities = HttpRequest.getJsonWithBody(clientId,
                    AllCapabilities.class, ServiceRequest.Capabilities);
        }
        return allCapabilities;
    }


    public AllCapabilities getAllCapabilities() {
        return allCapabilities;
    }

    public boolean canWatchLive() {
        return isAuthorizedFor2(CapabilityType.WatchLive);
    }

    public boolean canWatchOnDemand() {
        return isAuthorizedFor2(CapabilityType.WatchOnDemand);
    }

    public boolean canWatch() {
        return canWatchLive() || canWatchOnDemand();
    }

    public boolean canViewGuide() {
        return isAuthorizedFor2(CapabilityType.ViewGuide);
    }

    public boolean canDvrOperations() { return isAuthorizedFor2(CapabilityType.DvrOperations);}

    /**
     * Returns false and logs an error while nothing is loaded, so a caller sees the same result as
     * for a denied capability.
     */
    public boolean isAuthorizedFor2(CapabilityType capabilityType) {
        boolean isAuthorized = false;
        if (allCapabilities == null) {
            AppLog.error("CapabilitiesService", "isAuthorizedFor() allCapabilities is null");
        } else {
            isAuthorized = allCapabilities.isAuthorizedFor(capabilityType);
        }
        return isAuthorized;
    }

    /**
     * Falls back to a fixed message when nothing is loaded; otherwise builds the text through
     * Capability.getMsgForUser.
     */
    public String getMessageFor2(CapabilityType capabilityType) {
        String msg;

        if (allCapabilities == null) {
            AppLog.error("CapabilitiesService", "getMessageFor() allCapabilities is null");
            msg = "Not Authorized (error: 999)";
        } else {
            msg = allCapabilities.getCapability(capabilityType).getMsgForUser();
        }
        return msg;
    }

    /**
     * Dereferences the cache directly, so it must only be called after a load has succeeded.
     */
    public void setNotStbCapabilities() {
        allCapabilities.setNotStbCapabilities();
    }

    public void setNoStbDvrCapability() {
        allCapabilities.setNoStbCapability(CapabilityType.DvrOperations);
    }
}
