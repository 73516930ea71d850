/*
 * Keeps a snapshot of the device's connection and location state and writes it as JSON only after
 * update has filled it. update stamps the time, derives in-home and in-US from the location and
 * enables sending. setRetryDisabled(true) disables sending again until the next update. writeTo
 * adds name/value pairs without opening or closing an object, so the caller must already have
 * begun one.
 */
package com.braranex.android.service.analytics;

import com.braranex.android.service.networkstatus.Location;
import com.braranex.android.util.TimeUtils;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public class ConnectionStatusEvent {

    private String timeStamp;
    private String connectionType; // wifi or cellular
    private boolean inHome; // if the user is behind the own modem
    private boolean inUS;  // if the user is in US
    private String networkType;  // the cellular network type
    private boolean behindModemFailed = true; // true when no location was available
    private int behindModemRetryNum;
    private boolean sendEnabled = false;
    private boolean modemRetryDisabled = false;


    public void writeTo(JsonWriter out) throws IOException {

        // Before the first update, or after retry has been disabled, nothing is written at all.
        if (isSendEnabled()) {

        out.name("timeStamp").value(timeStamp);
        out.name("connectionType").value(connectionType);
        out.name("inHome").value(inHome);
        out.name("inUS").value(inUS);
        out.name("networkType").value(networkType);
        out.name("behindModemFailed").value(behindModemFailed);
        out.name("behindModemRetryNum").value(behindModemRetryNum);
        }
    }

    public void update(Location location, AnalyticsEnums.ConnectionType connectionType, AnalyticsEnums.CellularTechnology cellNetworkType) {

        this.timeStamp = TimeUtils.getCurrentTimestamp();
        this.connectionType = connectionType.toString();
        // A null location means no location result. inHome and inUS then fall to false, and
        // behindModemFailed becomes true on the line below.
        this.inHome = (location == null) ? Boolean.FALSE : location.isBehindOwnModem();
        this.inUS = (location == null) ? Boolean.FALSE : location.isInUS();
        this.networkType = cellNetworkType.toString();
        this.behindModemFailed = location == null;
        // Every update resets the retry count to 0.
        this.behindModemRetryNum = 0;

        this.sendEnabled = true;
    }

    private boolean isSendEnabled() {

        return sendEnabled;
    }

    public void setRetryDisabled(boolean retryDisabled) {
        this.modemRetryDisabled = retryDisabled;
        // Passing false records the setting but does not re-enable sending. Only update turns
        // sending back on.
        if (retryDisabled) {
            this.sendEnabled = false;
        }
    }

    public boolean isInHome() {
        return inHome;
    }

    public boolean isBehindModemFailed() { return behindModemFailed; }
}
