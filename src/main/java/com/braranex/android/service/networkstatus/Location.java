/*
 * Result of the location check request, mapped from JSON. It records whether the device is behind
 * its own modem and whether it is in the US, and it may carry a network status that
 * determineNetworkStatus uses directly when present.
 */
package com.braranex.android.service.networkstatus;

import com.braranex.android.util.GsonMappedWithToString;

public class Location extends GsonMappedWithToString {
	
	private boolean behindOwnModem;
	private boolean inUS;
	
	@SuppressWarnings("unused")
	private NetworkStatus networkStatus;   // obtained from server data.

	public Location() {
	}
	public Location(boolean behindOwnModem, boolean inUS) {
		super();
		this.behindOwnModem = behindOwnModem;
		this.inUS = inUS;
	}
	public boolean isBehindOwnModem() {
		return behindOwnModem;
	}
	public boolean isInUS() {
		return inUS;
	}
	public void setBehindOwnModem(boolean behindOwnModem) {
		this.behindOwnModem = behindOwnModem;
	}
	public void setInUS(boolean inUS) {
		this.inUS = inUS;
	}
	public NetworkStatus getNetworkStatus() {
		return networkStatus;
	}

}
