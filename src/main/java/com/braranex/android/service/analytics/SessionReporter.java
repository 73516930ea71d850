/*
 * Reports session-level analytics by pushing data into the shared session info, event sender and
 * connection status that Analytics.holder supplies. Device, session, account, partner, box state,
 * headend and capability values are written into the session info through setters. Login-complete,
 * post-login and error outcomes are sent as AnalyticsEvent objects. Location goes to connection
 * status. The reporting methods keep no state of their own and look up Analytics.holder at each
 * call, so they act on whatever instance it returns at that moment.
 */
package com.braranex.android.service.analytics;

import android.annotation.SuppressLint;
import android.os.Build;

import com.braranex.android.service.capabilities.AllCapabilities;
import com.braranex.android.service.networkstatus.Location;
import com.braranex.android.service.stb.Stb;
import com.braranex.android.service.stb.StbInfo;
import com.braranex.android.service.stb.StbManager;
import com.braranex.android.util.ActivityUtils;

import java.util.UUID;

/*
 * Outlets for Session event tracker events
 */
@SuppressLint("DefaultLocale")
public class SessionReporter extends BaseEventTracker {

    /**
     * Gathers the device descriptors and stores them in the session info in a single setDeviceInfo
     * call, with the app id "BHTV" and version "1.0" passed as fixed literals.
     */
    public void sendDeviceInfo() {
        String deviceId = getDeviceId();
        // The result of isTablet() from the base tracker picks one of the two labels, so only
        // "Tablet" or "Phone" is ever reported.
        String deviceType = isTablet() ? "Tablet" : "Phone";
        // Manufacturer and model are joined by one space; for example, "MAKER" and "M1" give
        // "MAKER M1".
        String deviceName = Build.MANUFACTURER + " " + Build.MODEL;
        // The release string is prefixed as is; for example, release "13" becomes "Android 13".
        String os = "Android " + Build.VERSION.RELEASE;
        int sdkVersion = getSdkLevel();
        // devMode is true only when getSdkLevel() returns 0, and any other level reports false.
        boolean devMode = sdkVersion == 0;
        String environment = ActivityUtils.isDebugBuild(getBuildConfig()) ? "DEV" : "PRODUCTION";

        Analytics.holder.get().getSessionInfo().setDeviceInfo("BHTV",
                deviceId,
                "1.0",
                deviceType,
                deviceName,
                os,
                sdkVersion,
                devMode,
                environment);
    }

    /**
     * Every call produces a fresh random UUID in its 36-character text form and hands it to the
     * session info, so two calls give two distinct session ids.
     */
    public void sendNewSessionId() {

        String sequence = UUID.randomUUID().toString();

        Analytics.holder.get().getSessionInfo().setSessionId(sequence);
    }

    public void sendLoginAction(final AnalyticsEnums.AccountEvent eventName,
                                final AnalyticsEnums.InitiatorType initiatorType,
                                final String parameter) {
        String script;
        switch (eventName) {
            case forgotPassword:
                script = "";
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
            default:
                break;
        }
    }

    public void sendAccountId(String accountId) {
        Analytics.holder.get().getSessionInfo().setAccountId(accountId);
    }

    public void sendPartnerId(String partnerId) {
        Analytics.holder.get().getSessionInfo().setPartnerId(partnerId);
    }

    /**
     * On success, reason and message are set to empty strings. On failure, category must be
     * non-null because toString() is called on it, while details is passed through unchanged and
     * may be null.
     */
    public void sendLoginActionComplete(boolean success,
                                        AnalyticsEnums.ErrorCategory category,
                                        String details) {

        AnalyticsEvent analyticsEvent = AnalyticsEvent.create();
        analyticsEvent.functionName = "Session.loginActionComplete";
        analyticsEvent.parentType = "Session";
        analyticsEvent.extra = "";
        // Only the login-complete event sets sessionEvent here; sendPostLogin and the error
        // senders leave the flag as AnalyticsEvent.create() sets it.
        analyticsEvent.sessionEvent = true;

        if (success) {
            analyticsEvent.uri = "Session/loginAction/success";
            analyticsEvent.reason = "";
            analyticsEvent.message = "";
        } else {
            analyticsEvent.uri = "Session/loginAction/failure";
            analyticsEvent.reason = category.toString();
            analyticsEvent.message = details;
        }

        Analytics.holder.get().getEventSender().send(analyticsEvent);
    }

    /**
     * Only function name, uri and parent type are set; every other field keeps the value that
     * AnalyticsEvent.create() gave it.
     */
    public void sendPostLogin() {

        AnalyticsEvent analyticsEvent = AnalyticsEvent.create();
        analyticsEvent.functionName = "Session.postLogin";
        analyticsEvent.uri = "Session/inHome";
        analyticsEvent.parentType = "Session";

        Analytics.holder.get().getEventSender().send(analyticsEvent);
    }

    public void sendStbChannelChanged(boolean isDvr) {
        String script = String.format("EventGateway.Session.STBChannelChanged(%b);", isDvr);
    }

    /**
     * Asks the shared event sender to flush whatever events it still holds.
     */
    public void flushEvents() {
        Analytics.holder.get().getEventSender().flush();
    }

    public void sendApplicationClosed(String eventSeq) {
        String script = String.format("EventGateway.Session.applicationClosed('%s');", eventSeq);
    }

    /**
     * errorType must be non-null because its toString() names the type. The url and detail fields
     * are fixed to empty strings, and message passes through unchanged.
     */
    public void sendClientErrorEvent(AnalyticsEnums.ErrorType errorType, String message) {
        AnalyticsEvent analyticsEvent = AnalyticsEvent.create();
        analyticsEvent.functionName = "Error.clientError";
        analyticsEvent.uri = "Error/clientError";
        analyticsEvent.errorType = errorType.toString();
        analyticsEvent.errorMessage = message;
        analyticsEvent.errorUrl = "";
        analyticsEvent.errorDetail = "";

        Analytics.holder.get().getEventSender().send(analyticsEvent);
    }

    /**
     * Unlike sendClientErrorEvent, the type is fixed to StreamFailed. A null errorDetails becomes
     * "", but errorUrl and errorMessage pass through unchanged and may be null.
     */
    public void sendStreamFailed(String errorUrl, String errorDetails, String errorMessage) {

        AnalyticsEvent analyticsEvent = AnalyticsEvent.create();
        analyticsEvent.functionName = "Error.clientError";
        analyticsEvent.uri = "Error/clientError";
        analyticsEvent.errorType = AnalyticsEnums.ErrorType.StreamFailed.toString();
        analyticsEvent.errorMessage = errorMessage;
        analyticsEvent.errorUrl = errorUrl;
        analyticsEvent.errorDetail = errorDetails == null ? "" : errorDetails;

        Analytics.holder.get().getEventSender().send(analyticsEvent);

    }

    public void sendAvailableStbList(StbInfo stbInfo) {

        String devices = "";
        int index = 1;
        for (Stb stb : stbInfo.getSetTopBoxes()) {
            devices += String.format("{isDVR: %b, deviceIDType: '%s', deviceID: '%s'}",
                    stb.isDvr(),
                    AnalyticsEnums.DeviceIdType.MacAddress,
                    stb.getMacAddress());
            if (index != stbInfo.getSetTopBoxes().size()) {
                devices += ",";
            }
            index++;
        }
        String script = "EventGateway.Session.availableSTBListChanged([" + devices + "]);";
    }

    /**
     * The value comes from getStbState() in the base tracker and is stored without change.
     */
    public void sendStbState() {
        Analytics.holder.get().getSessionInfo().setStbState(getStbState());
    }

    /**
     * Copies headend, MAS division and the box info into the session info only when a session and its
     * box info both exist; otherwise nothing changes.
     */
    public void sendHeadendInfo() {
        if (StbManager.holder.get().getStbRoot() != null) {
            if (StbManager.holder.get().getStbRoot()
                           .getStbInfo() != null) {
                Analytics.holder.get().getSessionInfo().setHeadendId(StbManager.holder.get().getStbRoot()
                                                     .getStbInfo()
                                                     .getHeadend());
                Analytics.holder.get().getSessionInfo().setMas(StbManager.holder.get().getStbRoot()
                                                     .getStbInfo()
                                                     .getMasDivision());
                Analytics.holder.get().getSessionInfo().setStbInfo(StbManager.holder.get().getStbRoot()
                                                     .getStbInfo());
            }
        }
    }

    /**
     * A null capabilities leaves the usage flags untouched. Otherwise, four flags read from
     * capabilities and the caller's hdContent are stored in the order channel, onDemand, dvr,
     * guide, hd.
     */
    public void sendCapabilities(AllCapabilities capabilities, boolean hdContent) {
        if (capabilities != null) {
            boolean channel = capabilities.canWatchLive();
            boolean onDemand = capabilities.canWatchOnDemand();
            boolean dvr = capabilities.canDvrOperations();
            boolean guide = capabilities.canViewGuide();

            Analytics.holder.get().getSessionInfo().setUsageFlags(channel, onDemand, dvr, guide, hdContent);

        }
    }

    /**
     * Unlike the other setters, this updates the connection status rather than the session info,
     * passing all three arguments through unchanged.
     */
    public void sendLocation(Location location, AnalyticsEnums.ConnectionType connection, AnalyticsEnums.CellularTechnology cellularTechnology) {
        Analytics.holder.get().getConnectionStatus().update(location, connection, cellularTechnology);
    }
}
