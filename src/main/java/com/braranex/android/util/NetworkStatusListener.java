/*
 * Callback for network status changes and for updates that carry the current Program.
 */
package com.braranex.android.util;

import com.braranex.android.service.networkstatus.NetworkStatus;

public interface NetworkStatusListener {
    public void onNetworkStatusChanged(NetworkStatus status);
    public void onUpdate(Program currentProgram);
}
