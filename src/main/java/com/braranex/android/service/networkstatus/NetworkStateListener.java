package com.braranex.android.service.networkstatus;

/**
 * Callbacks for network changes; the two status callbacks pass the previous status first, then the
 * new one.
 */
public interface NetworkStateListener {
	void onNetworkChanged(final NetworkStatus prevNetworkStatus, final NetworkStatus networkStatus);
	void onNetworkTypeChanged(final NetworkStatus prevNetworkStatus, final NetworkStatus networkStatus);
	void onConnectivityChanged(final boolean connectivity);
}
