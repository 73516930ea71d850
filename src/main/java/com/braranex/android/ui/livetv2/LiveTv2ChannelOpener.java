/*
 * Checks the current network status before making a channel current in the live TV model.
 * Out-of-home Wi-Fi or cellular blocks only channels not marked as available out of home. Geo and
 * carrier blocks stop every channel. In each blocked case an OK dialog is shown and the method
 * returns. Any other status goes on to set the channel.
 */
package com.braranex.android.ui.livetv2;

import com.BHTV.R;
import com.braranex.android.service.livestreaming.StreamingChannel;
import com.braranex.android.service.networkstatus.NetworkStatus;
import com.braranex.android.service.networkstatus.NetworkStatusService;
import com.braranex.android.ui.base.NetworkDialogFactory;
import com.braranex.android.ui.dialogs.OkAlertDialog;

public class LiveTv2ChannelOpener {

    /**
     * A shown dialog is the only early exit. If no dialog is shown, the channel always becomes
     * current in LiveTvModel.
     */
    public static void openChannel(LiveTv2BaseActivity activity, StreamingChannel channel, int channelIndex, boolean empty, boolean fineToKeepGuideOpen) {
        NetworkStatusService networkStatusService = NetworkStatusService.instance.get();
        NetworkStatus networkStatus = networkStatusService.getStatus();
        switch (networkStatus) {
            case OUT_OF_HOME_WIFI:
                // The message swaps the [NETWORK] placeholder for the channel's call sign, so the
                // user sees which network is unavailable.
                if (!channel.isAvailableOutOfHome()) {
                    new OkAlertDialog(activity).setTitle(R.string.oohOutOfHomeWifiTitle)
                            .setMessage(activity.getString(R.string.oohOutOfHomeWifiMsgNetNotAvailable).replace("[NETWORK]", channel.getCallSign())).show();
                    return;
                }
                break;

            case OUT_OF_HOME_CELL:
                if (!channel.isAvailableOutOfHome()) {
                    new OkAlertDialog(activity).setTitle(R.string.oohOutOfHomeCellTitle)
                            .setMessage(activity.getString(NetworkDialogFactory.getOutOfHomeMessage(true, false)).replace("[NETWORK]", channel.getCallSign())).show();
                    return;
                }
                break;

            // The geo and carrier cases ignore the channel's out-of-home flag, so every channel is
            // refused under these statuses.
            case OUT_OF_HOME_GEO_BLOCKED:
                new OkAlertDialog(activity).setTitle(R.string.oohOutOfHomeNotAvailableTitle)
                        .setMessage(R.string.oohGeoBlockedMsg).show();
                return;

            case OUT_OF_HOME_CARRIER_BLOCKED:
                new OkAlertDialog(activity).setTitle(R.string.oohOutOfHomeNotAvailableTitle)
                        .setMessage(R.string.oohCarrierBlockedMsg).show();
                return;
        }

        // open channel whether we are in casting mode or not
        if (!LiveTvModel.holder.get().isCasting()) {
            LiveTvModel.holder.get().setCurrentChannel(channel);
        } else {
            // While casting, the HDMI check runs before the switch, but the channel is set whether
            // or not the check shows an error.
            activity.showHdmiErrorIfDisconnected();
            LiveTvModel.holder.get().setCurrentChannel(channel);
        }
    }
}
