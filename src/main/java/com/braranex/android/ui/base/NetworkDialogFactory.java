/*
 * Builds the OK alert shown for a network status. The status picks the title and message string
 * resources, placeholders in the message are filled in, and OK can acknowledge the status with
 * NetworkStatusService. Building a NOT_CONNECTED dialog also sends a client error analytics event
 * as a side effect. getOutOfHomeMessage separately picks an out-of-home message resource from two
 * flags.
 */
package com.braranex.android.ui.base;

import android.app.Activity;
import android.support.v7.app.AlertDialog;

import com.BHTV.R;
import com.braranex.android.service.analytics.Analytics;
import com.braranex.android.service.analytics.AnalyticsEnums;
import com.braranex.android.service.networkstatus.NetworkStatus;
import com.braranex.android.service.networkstatus.NetworkStatusService;
import com.braranex.android.ui.dialogs.AlertBuilder;
import com.braranex.android.ui.dialogs.OkAlertDialog;
import com.braranex.android.ui.login.SplashScreen;

public class NetworkDialogFactory {
	public static AlertDialog createNetworkDialog(final Activity activity, NetworkStatus newState, String networkName, String ssid, boolean isNetworkAvailable,
												  final boolean acknowledge) {

		int msg = -1;
		int title = -1;

		switch (newState) {
			case NOT_CONNECTED:
				// The splash screen gets its own not-connected text, and every other activity gets
				// the Wi-Fi error text.
				msg = (activity instanceof SplashScreen ? R.string.oohNotConnectedSplashMsg : R.string.wifi_error_message);
				Analytics.holder.get().getSessionReporter().sendClientErrorEvent(AnalyticsEnums.ErrorType.NoInternetConnection, activity.getString(R.string.oohNotConnectedMsg));
				title = R.string.oohNotConnectedTitle;
				break;
			case IN_HOME:
				title = R.string.oohWelcomeHomeTitle;
				msg = R.string.oohWelcomeHomeMsg;
				break;
			case OUT_OF_HOME_WIFI:
				title = R.string.oohOutOfHomeWifiTitle;
				// With a network name, isNetworkAvailable chooses between the two named variants.
				// When networkName is null, the generic oohOutOfHomeWifiMsg is used whatever
				// isNetworkAvailable is. The cell and carrier-blocked cases follow the same rule.
				msg = (networkName != null ? (isNetworkAvailable ? R.string.oohOutOfHomeWifiMsgNetAvailable : R.string.oohOutOfHomeWifiMsgNetNotAvailable)
						: R.string.oohOutOfHomeWifiMsg);
				break;
			case OUT_OF_HOME_CELL:
				title = R.string.oohOutOfHomeCellTitle;
				msg = (networkName != null ? (isNetworkAvailable ? R.string.oohOutOfHomeCellMsgNetAvailable : R.string.oohOutOfHomeCellMsgNetNotAvailable)
						: R.string.oohOutOfHomeCellMsg);
				break;
			case OUT_OF_HOME_GEO_BLOCKED:
				title = R.string.oohGeoBlockedTitle;
				msg = R.string.oohGeoBlockedMsg;
				break;
			case CONNECTED_UNKNOWN:
				title = R.string.oohConnectedUnknownTitle;
				msg = R.string.oohConnectedUnknownMsg;
				break;
			case OUT_OF_HOME_CARRIER_BLOCKED:
				title = R.string.oohCarrierBlockedTitle;
				msg = (networkName != null ? (isNetworkAvailable ? R.string.oohCarrierBlockedMsgNetAvailable : R.string.oohCarrierBlockedMsgNetNotAvailable)
						: R.string.oohCarrierBlockedMsg);
				break;
		}

		String titleStr = activity.getString(title);
		String msgStr = activity.getString(msg);
		// A [NETWORK] placeholder is replaced only when a name is given, otherwise it is left as
		// is. [SSID] is always replaced, with Not Found when ssid is null.
		if (networkName != null)
			msgStr = msgStr.replace("[NETWORK]", networkName);
		if (ssid != null)
			msgStr = msgStr.replace("[SSID]", ssid);
		else
			msgStr = msgStr.replace("[SSID]", "Not Found");

		AlertBuilder builder = new OkAlertDialog(activity) {
			@Override
			protected void onOk() {
				// OK notifies NetworkStatusService only when acknowledge is true.
				if (acknowledge)
					NetworkStatusService.instance.get().acknowledgeStatus();
			}
		}.setTitle(titleStr).setMessage(msgStr);
		return  builder.create();
	}

	/** Out-of-home message resource for the given network state */
	public static int getOutOfHomeMessage(boolean hasWifiNetwork, boolean isNetAvailable) {
		// Without wifi this gives the plain cellular message; with wifi it gives either the
		// wifi net-available text or the wifi net-not-available text.
		return !hasWifiNetwork ? R.string.oohOutOfHomeCellMsg
				: (isNetAvailable ? R.string.oohOutOfHomeWifiMsgNetAvailable : R.string.oohOutOfHomeWifiMsgNetNotAvailable);
	}
}
