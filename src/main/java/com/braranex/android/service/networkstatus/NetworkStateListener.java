package com.braranex.android.service.networkstatus;

/**
 * Callbacks for network changes; the two status callbacks pass the new status first, then the
 * previous one.
 */
public interface NetworkStateListener {
	void onNetworkChanged(final NetworkStatus networkStatus, final NetworkStatus prevNetworkStatus);
	void onNetworkTypeChanged(final NetworkStatus networkStatus, final NetworkStatus prevNetworkStatus);
	void onStatusUpdateInProgress(final boolean inProgress);
}
