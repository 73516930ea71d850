/*
 * Keeps one DRM session fetched by HttpRequest from the DRM session URL read at construction, and
 * appends its cookie string to a text buffer.
 */
package com.braranex.android.service.drm;

import com.braranex.android.service.ServiceSingleton;
import com.braranex.android.service.analytics.AnalyticsEnums;
import com.braranex.android.service.http.HttpRequest;
import com.braranex.android.util.AppLog;
import com.braranex.android.util.async.ServiceUrls;

import java.io.IOException;

public class DrmSessionManager {
    public static final ServiceSingleton<DrmSessionManager> INSTANCE = new ServiceSingleton<DrmSessionManager>(DrmSessionManager.class, ServiceSingleton.logoutPreloginEvents);
    private static final String TAG = DrmSessionManager.class.getSimpleName();
    private final String sessionKey;
    private DrmSession session;
    
    public DrmSessionManager() {
        ServiceUrls urls = ServiceUrls.getInstance();
        this.sessionKey = urls.getDrmSessionUrl();
    }
    
    
    /**
     * Fetches when nothing is cached or refresh is set. A thrown error keeps the previous session,
     * while a null fetch result leaves none, so the next call fetches again.
     */
    public DrmSession getSession(boolean refresh) throws IOException, IllegalAccessException, InstantiationException {
        if (session == null || refresh) {
            session = HttpRequest.getJsonWithBody(sessionKey, DrmSession.class, AnalyticsEnums.ServiceRequest.DrmSession);
        }
        return session;
    }

    public void appendDrmCookie(StringBuffer acceptText) {
        try {
            // The separator is appended before fetching, so the buffer ends with ";" when no
            // session is found; errors are logged, not thrown.
            acceptText.append(";");
            DrmSession session = getSession(false);
            if (session != null) {
                acceptText.append(session.getDrmCookieStr());
            } else {
                AppLog.error(TAG, "addDrmCookie() - DRM-HLS - DRM session was null");
            }
        } catch (Exception e) {
            AppLog.error(TAG, "addDrmCookie() - DRM-HLS - unable to get DRM cookie string");
        }
    }

}
