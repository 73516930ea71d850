/*
 * Holds the per-session metadata that an analytics sender writes into its JSON output. Setters
 * fill the session id, device, application, headend and usage flags; setSessionId also marks the
 * session as a startup and records its time. writeTo always writes date and session id. While the
 * startup mark is set, it also writes the full application section and then stores the current
 * session id in Preferences, so the next startup can report it as the previous one. It adds
 * name/value pairs without opening or closing an object, so the caller must already have begun
 * one.
 */
package com.braranex.android.service.analytics;

import com.braranex.android.AppVersion;
import com.braranex.android.service.Preferences;
import com.braranex.android.service.stb.StbInfo;
import com.braranex.android.util.TimeUtils;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.Calendar;

public class SessionEvent {

    private String sessionId;
    private boolean startupOverride = false;
    private boolean appStartup = false;
    private String date;
    private String startupTime;
    /**
     * Reported as "unknown" until setMas or setStbInfo supplies a value. headendId works the same
     * way.
     */
    private String mas = "unknown";
    private String headendId = "unknown";
    private String deviceId = "";
    private String applicationName;
    private String applicationVersion;
    private String apiVersion;
    private String formFactor;
    private String deviceModel;
    private String deviceOs;
    private int deviceVolume;
    private boolean deviceMuted;
    private boolean drm = false;
    private boolean liveTvAll = false;
    private boolean vodAll = false;
    private boolean dvrAll = false;
    private boolean liveTvBrowse = false;
    private String targetDataConsumers;
    private String accountId;
    private String partnerId;
    private String stbState;


    public void writeTo(JsonWriter out) throws IOException {

        out.name("date").value(date);
        out.name("sessionID").value(sessionId);

        //Only send the application section on startup
        if (isAppStartup()) {

            out.name("appStartup").value(startupTime);
            // Read before storeSessionId runs at the end of this block, so it returns the id saved
            // by an earlier startup write, not the current one.
            out.name("previousSessionID").value(getPreviousSessionId());
            out.name("UTCOffset").value(getUtcOffset());
            out.name("targetDataConsumers").value(targetDataConsumers);
            // logLevel, egLibVersion, initiator and link are constants, not taken from any field.
            out.name("logLevel").value(0);
            out.name("egLibVersion").value("V1");
            out.name("headendID").value(headendId);
            out.name("MAS").value(mas);
            out.name("applicationName").value(applicationName);
            out.name("applicationVersion").value(applicationVersion);
            out.name("apiVersion").value(apiVersion);
            out.name("formFactor").value(formFactor);
            out.name("deviceModel").value(deviceModel);
            out.name("deviceOS").value(deviceOs);
            out.name("deviceVolume").value(deviceVolume);
            out.name("deviceMuted").value(deviceMuted);
            out.name("deviceID").value(deviceId);
            out.name("initiator").value("");
            out.name("link").value("");
            out.name("DRM").value(drm);
            out.name("DVR-All").value(dvrAll);
            out.name("LiveTV-All").value(liveTvAll);
            out.name("VOD-All").value(vodAll);
            out.name("LiveTV-Browse").value(liveTvBrowse);
            // These three keys are optional. Each appears only once its setter has given it a
            // non-null value.
            if (accountId != null) out.name("accountID").value(accountId);
            if (partnerId != null) out.name("partnerID").value(partnerId);
            if (stbState != null) out.name("STBState").value(stbState);

            // Overwrites the stored id with this session's id, so the next startup reports it as
            // previousSessionID.
            storeSessionId(sessionId);
        }
    }

    public boolean isAppStartup() {
        return appStartup;
    }
    /**
     * Setting the id is what marks a startup. The startup time is taken here, not when writeTo
     * runs.
     */
    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
        this.appStartup = true;
        this.startupTime  = TimeUtils.getCurrentTimestamp();
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setStartupOverride(boolean startupOverride) {
        this.startupOverride = startupOverride;
        // Only true changes anything: it clears the startup mark, so writeTo skips the application
        // section. False leaves the mark as it was.
        if (startupOverride) {
            this.appStartup = false;
        }
    }

    // offset from UTC in minutes
    private int getUtcOffset() {
        // getOffset includes daylight saving at the current instant, and dividing milliseconds by
        // 60,000 gives minutes. For example, UTC+5:30 is 19,800,000 ms, giving 330, and UTC-3
        // gives -180.
        return Calendar.getInstance().getTimeZone().getOffset(System.currentTimeMillis())/ (60 * 1000);
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setApplicationInfo(String applicationName, String applicationVersion, String apiVersion,
                                    String formFactor, String deviceModel, String deviceOs, int deviceVolume, boolean deviceMuted, String targetDataConsumers) {
        this.applicationName = applicationName;
        this.applicationVersion = applicationVersion;
        this.apiVersion = apiVersion;
        this.formFactor =  formFactor;
        this.deviceModel =  deviceModel;
        this.deviceOs =  deviceOs;
        this.deviceVolume =  deviceVolume;
        this.deviceMuted =  deviceMuted;
        this.targetDataConsumers = targetDataConsumers;
    }

    public void setMas(String mas) {
        this.mas = mas;
    }

    public void setHeadendId(String headendId) {
        this.headendId = headendId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setUsageFlags(boolean liveTvAll, boolean vodAll, boolean dvrAll, boolean liveTvBrowse, boolean drm) {
        this.liveTvAll = liveTvAll;
        this.vodAll = vodAll;
        this.dvrAll = dvrAll;
        this.liveTvBrowse = liveTvBrowse;
        this.drm = drm;
    }

    /**
     * Device facts from SessionReporter.sendDeviceInfo; the environment names the data consumers.
     */
    public void setDeviceInfo(String applicationName, String deviceId, String apiVersion, String formFactor,
                              String deviceModel, String deviceOs, int sdkVersion, boolean devMode, String environment) {
        // The application version comes from AppVersion.getVersion(), not from a parameter. Volume
        // and muted state are passed back as their current values, so they are kept, and
        // environment becomes targetDataConsumers.
        setApplicationInfo(applicationName, AppVersion.getVersion(), apiVersion, formFactor, deviceModel, deviceOs,
                deviceVolume, deviceMuted, environment);
        setDeviceId(deviceId);
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public void setPartnerId(String partnerId) {
        this.partnerId = partnerId;
    }

    public void setStbState(String stbState) {
        this.stbState = stbState;
    }

    public void setStbInfo(StbInfo stbInfo) {
        // The headend id and MAS both come from the set-top box info, replacing their "unknown"
        // defaults.
        setHeadendId(stbInfo.getHeadend());
        setMas(stbInfo.getMasDivision());
    }

    private void storeSessionId(String sessionId) {
        // The key "sessionID" is shared with getPreviousSessionId, so changing it in one place
        // requires changing it in the other.
        Preferences.holder.get().setString("sessionID", sessionId);
    }

    private String getPreviousSessionId() {
        return Preferences.holder.get().getString("sessionID");
    }


}
