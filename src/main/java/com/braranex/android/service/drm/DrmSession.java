package com.braranex.android.service.drm;

import com.braranex.android.util.GsonMappedWithToString;

/**
 * Gson-filled DRM session and ticket ids joined into a cookie string; ids a and b give
 * MAN=SessionId=a&Ticket=b.
 */
public class DrmSession extends GsonMappedWithToString {

    private String sessionId = null;
    private String ticketId = null;

    public String getSessionId() {
        return sessionId;
    }

    public String getTicketId() {
        return ticketId;
    }

    public String getDrmCookieStr() {
        return "MAN=SessionId=" + sessionId + "&Ticket=" + ticketId;
    }
}
