/*
 * Connection states, each fixed with four flags: connected, video allowed, out of home, and out of
 * US.
 */
package com.braranex.android.service.networkstatus;

public enum NetworkStatus {
	NOT_CONNECTED(false, false, false, false),
	IN_HOME(true, true, false, false),
	OUT_OF_HOME_WIFI(true, true, true, false),
	OUT_OF_HOME_CELL(true, true, true, false),
	OUT_OF_HOME_GEO_BLOCKED(true, false, false, true),
	CONNECTED_UNKNOWN(true, false, false, false),
	OUT_OF_HOME_CARRIER_BLOCKED(true, false, false, false),
	;
	private boolean connected;
	private boolean videoAllowed;
	private boolean outOfHome;
	private boolean outOfUS;

	private NetworkStatus(boolean connected, boolean videoAllowed, boolean outOfHome, boolean outOfUS) {
		this.connected = connected;
		this.videoAllowed = videoAllowed;
		this.outOfHome = outOfHome;
		this.outOfUS = outOfUS;
	}

    public boolean isConnected() {
		return connected;
	}

	public boolean isVideoAllowed() {
		return videoAllowed;
	}
	
	public boolean isOutOfHome() {
		return outOfHome;
	}
	
	public boolean isOutOfUS() {
		return outOfUS;
	}

	/**
	 * Ignores the connected and out-of-US flags. So OUT_OF_HOME_WIFI and OUT_OF_HOME_CELL match
	 * each other. NOT_CONNECTED, OUT_OF_HOME_GEO_BLOCKED, CONNECTED_UNKNOWN and
	 * OUT_OF_HOME_CARRIER_BLOCKED all match one another.
	 */
	public boolean allowsSameVideoAs(NetworkStatus status) {
		return this.isVideoAllowed() == status.isVideoAllowed() &&
			   this.isOutOfHome() == status.isOutOfHome();
	}
}
