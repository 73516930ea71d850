package com.braranex.android.service.analytics;

import android.annotation.SuppressLint;
import android.os.Build;

import com.braranex.android.service.capabilities.AllCapabilities;
import com.braranex.android.service.networkstatus.Location;
import com.braranex.android.service.stb.Stb;
import com.braranex.android.service.stb.StbInfo;
import com.braranex.android.service.stb.StbProvider;
import com.braranex.android.util.ActivityUtils;

import java.util.UUID;

/*
 * Outlets for Session event tracker events
 */
@SuppressLint("DefaultLocale")
public class SessionReporter extends BaseEventTracker {

    /**
     * Fills the session's device record from build and platform values; only sets session info and
     * does not queue an event.
     */
    public void sendDeviceInfo() {
        String deviceConfig = getDeviceId();
        String deviceType = isTablet() ? "Tablet" : "Phone";
        String deviceName = Build.MANUFACTURER + " " + Build.MODEL;
        String os = "Android " + Build.VERSION.RELEASE;
        int sdkVersion = getSdkLevel();
        // Dev mode is inferred only from an SDK level of zero, not from the build type used for
        // the environment below.
        boolean devMode = sdkVersion == 0;
        // The environment label follows the debug flag of the build config, so a debug build
        // always reports DEV.
        String environment = ActivityUtils.isDebugBuild(getBuildConfig()) ? "DEV" : "PRODUCTION";

        AnalyticsHolder.INSTANCE.getAnalytics().getSessionInfo().setDeviceInfo("BHTV",
                deviceConfig,
                "1.0",
                deviceType,
                deviceName,
                os,
                sdkVersion,
                devMode,
                environment);
    }

    public void sendNewSessionId() {

        // Each call makes a new random identifier and replaces the session id, so events after it
        // belong to a new session.
        String sequence = UUID.randomUUID().toString();

        AnalyticsHolder.INSTANCE.getAnalytics().getSessionInfo().setSessionId(sequence);
    }

    /**
     * Builds a script string per account event but never sends or stores it, so calling this has
     * no effect beyond formatting.
     */
    public void sendLoginAction(final AnalyticsEnums.AccountEvent eventName,
                                final AnalyticsEnums.InitiatorType initiatorType,
                                final String parameter) {
        String script;
        switch (eventName) {
            case forgotPassword:
                script = "";
                // Forgot-password and forgot-username keep an empty script when the username is
                // null or empty.
                if (parameter != null && parameter.length() > 0) {
                    script = String.format("EventGateway.Session.loginAction('forgotPassword', 'user', {username: '%s'});", parameter);
                }
                break;
            case forgotUsername:
                script = "";
                if (parameter != null && parameter.length() > 0) {
                    script = String.format("EventGateway.Session.loginAction('forgotUsername', 'user', {username: '%s'});", parameter);
                }
                break;
            case login:
                // Login does not check the parameter, so a null username is formatted as the text
                // "null".
                script = String.format("EventGateway.Session.loginAction('login', '%s', {username: '%s'});", initiatorType, parameter);
                break;
            case pageViewed:
                script = String.format("EventGateway.Session.loginAction('pageViewed', '%s');", initiatorType);
                break;
            case registered:
                script = String.format("EventGateway.Session.loginAction('registered', '%s'});", initiatorType);
                break;
            case TOUViewed:
                script = String.format("EventGateway.Session.loginAction('TOUViewed', '%s');", initiatorType);
                break;
            // Account events not listed here leave the script unset.
            default:
                break;
        }
    }

    public void sendAccountId(String accountId) {
        AnalyticsHolder.INSTANCE.getAnalytics().getSessionInfo().setAccountId(accountId);
    }

    public void sendPartnerId(String partnerId) {
        AnalyticsHolder.INSTANCE.getAnalytics().getSessionInfo().setPartnerId(partnerId);
    }

    public void sendLoginActionComplete(boolean success,
                                        AnalyticsEnums.ErrorCategory category,
                                        String details) {

        // Every login completion is queued as a session event with an empty extra field.
        AnalyticsEvent analyticsEvent = AnalyticsEvent.create();
        analyticsEvent.functionName = "Session.loginActionComplete";
        analyticsEvent.parentType = "Session";
        analyticsEvent.extra = "";
        analyticsEvent.sessionEvent = true;

        if (success) {
            analyticsEvent.uri = "Session/loginAction/success";
            analyticsEvent.reason = "";
            analyticsEvent.message = "";
        } else {
            analyticsEvent.uri = "Session/loginAction/failure";
            // On failure the category must not be null, since toString is called on it; details
            // are copied as given and may be null.
            analyticsEvent.reason = category.toString();
            analyticsEvent.message = details;
        }

        AnalyticsHolder.INSTANCE.getAnalytics().getEventQueue().add(analyticsEvent);
    }

    public void sendPostLogin() {

        AnalyticsEvent analyticsEvent = AnalyticsEvent.create();
        analyticsEvent.functionName = "Session.postLogin";
        analyticsEvent.uri = "Session/inHome";
        analyticsEvent.parentType = "Session";

        AnalyticsHolder.INSTANCE.getAnalytics().getEventQueue().add(analyticsEvent);
    }

    /**
     * The formatted script is only held in a local and is not sent.
     */
    public void sendStbChannelChanged(boolean isDvr) {
        String script = String.format("EventGateway.Session.STBChannelChanged(%b);", isDvr);
    }

    public void flushEvents() {
        AnalyticsHolder.INSTANCE.getAnalytics().getEventQueue().flush();
    }

    /**
     * The sequence is put between single quotes as given, with no escaping, and the script is not
     * sent.
     */
    public void sendApplicationClosed(String eventSeq) {
        String script = String.format("EventGateway.Session.applicationClosed('%s');", eventSeq);
    }

    public void sendClientErrorEvent(AnalyticsEnums.ErrorType errorType, String message) {
        AnalyticsEvent analyticsEvent = AnalyticsEvent.create();
        analyticsEvent.functionName = "Error.clientError";
        analyticsEvent.uri = "Error/clientError";
        analyticsEvent.errorType = errorType.toString();
        analyticsEvent.errorMessage = message;
        analyticsEvent.errorUrl = "";
        analyticsEvent.errorDetail = "";

        AnalyticsHolder.INSTANCE.getAnalytics().getEventQueue().add(analyticsEvent);
    }

    /**
     * A null errorDetails becomes an empty string, but a null URL or message is queued as null.
     */
    public void sendStreamFailed(String errorUrl, String errorDetails, String errorMessage) {

        AnalyticsEvent analyticsEvent = AnalyticsEvent.create();
        analyticsEvent.functionName = "Error.clientError";
        analyticsEvent.uri = "Error/clientError";
        analyticsEvent.errorType = AnalyticsEnums.ErrorType.StreamFailed.toString();
        analyticsEvent.errorMessage = errorMessage;
        analyticsEvent.errorUrl = errorUrl;
        analyticsEvent.errorDetail = errorDetails == null ? "" : errorDetails;

        AnalyticsHolder.INSTANCE.getAnalytics().getEventQueue().add(analyticsEvent);

    }

    public void sendAvailableStbList(StbInfo stbInfo) {

        String devices = "";
        int index = 1;
        // Joins one object literal per box with commas between them and none after the last, e.g.
        // three boxes give "{...},{...},{...}".
        for (Stb stb : stbInfo.getSetTopBoxes()) {
            devices += String.format("{isDVR: %b, deviceIDType: '%s', deviceID: '%s'}",
                    stb.isDvr(),
                    AnalyticsEnums.DeviceIdType.MacAddress,
                    stb.getMacAddress());
            // Compares the 1-based position with the list size to tell when the last box has been
            // reached.
            if (index != stbInfo.getSetTopBoxes().size()) {
                devices += ",";
            }
            index++;
        }
        // The resulting list script is only built, not sent.
        String script = "EventGateway.Session.availableSTBListChanged([" + devices + "]);";
    }

    public void sendStbState() {
        AnalyticsHolder.INSTANCE.getAnalytics().getSessionInfo().setStbState(getStbState());
    }

    /**
     * Copies headend, MAS division and the box info into account info only when a session and its
     * box info both exist; otherwise nothing changes.
     */
    public void sendHeadendInfo() {
        if (StbProvider.INSTANCE
                       .getService()
                       .getStbSession() != null) {
            if (StbProvider.INSTANCE
                           .getService()
                           .getStbSession()
                           .getStbInfo() != null) {
                AnalyticsHolder.INSTANCE.getAnalytics().getAccountInfo().setHeadend(StbProvider.INSTANCE
                                                     .getService()
                                                     .getStbSession()
                                                     .getStbInfo()
                                                     .getHeadend());
                AnalyticsHolder.INSTANCE.getAnalytics().getAccountInfo().setMasDivision(StbProvider.INSTANCE
                                                     .getService()
                                                     .getStbSession()
                                                     .getStbInfo()
                                                     .getMasDivision());
                AnalyticsHolder.INSTANCE.getAnalytics().getAccountInfo().setStbInfo(StbProvider.INSTANCE
                                                     .getService()
                                                     .getStbSession()
                                                     .getStbInfo());
            }
        }
    }

    /**
     * A null capabilities object is ignored, leaving the earlier session capabilities as they
     * were.
     */
    public void sendCapabilities(AllCapabilities capabilities, boolean hdContent) {
        if (capabilities != null) {
            boolean channel = capabilities.canWatchLive();
            boolean onDemand = capabilities.canWatchOnDemand();
            boolean dvr = capabilities.canDvrOperations();
            boolean guide = capabilities.canViewGuide();

            AnalyticsHolder.INSTANCE.getAnalytics().getSessionInfo().setCapabilities(channel, onDemand, dvr, guide, hdContent);

        }
    }

    public void sendLocation(Location location, AnalyticsEnums.ConnectionType connection, AnalyticsEnums.CellularTechnology cellularTechnology) {
        AnalyticsHolder.INSTANCE.getAnalytics().getNetworkInfo().setLocation(location, connection, cellularTechnology);
    }
}
