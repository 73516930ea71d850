/*
 * Tracks whether and how the device is connected and turns that into a NetworkStatus for the rest
 * of the app. Connectivity broadcasts, and an optional 15-second poll, call refreshStatus, which
 * runs determineNetworkStatus on a background task. That method reads the active network, asks a
 * server location check whether the device is at home or in the US, and reports the location to
 * analytics. The result comes back through setStatus, which notifies listeners only when the
 * status changes. release unregisters the receiver, stops the poll and makes later callbacks
 * return early.
 */
package com.braranex.android.service.networkstatus;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.braranex.android.service.ServiceManager;
import com.braranex.android.service.ServiceSingleton;
import com.braranex.android.service.analytics.Analytics;
import com.braranex.android.service.analytics.AnalyticsEnums.CellularTechnology;
import com.braranex.android.service.analytics.AnalyticsEnums.ConnectionType;
import com.braranex.android.service.analytics.AnalyticsEnums.ServiceRequest;
import com.braranex.android.service.config.ActivityConfigHolder;
import com.braranex.android.service.devprefs.DeveloperPreferenceStore;
import com.braranex.android.service.http.HttpRequest;
import com.braranex.android.util.AppLog;
import com.braranex.android.util.NetworkStatusListener;
import com.braranex.android.util.async.BackgroundTask;
import com.braranex.android.util.async.ServiceUrls;

import java.io.IOException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Enumeration;

public class NetworkStatusService extends BroadcastReceiver {

	private static final String TAG = NetworkStatusService.class.getSimpleName();

	/**
	 * Clearing the singleton releases any existing instance first, so its broadcast receiver and
	 * poll stop before a new instance can be made.
	 */
	public static final ServiceSingleton<NetworkStatusService> instance =
            new ServiceSingleton<NetworkStatusService>(NetworkStatusService.class, ServiceSingleton.logoutEvents) {
				@Override
				public void clear() {
					if (isSet()) {
						get().release();
					}
					super.clear();
				}
			};

    private NetworkStatusListener analyticsReporter;
	/**
	 * The constructor replaces this with CONNECTED_UNKNOWN when a network is already active.
	 */
	private NetworkStatus status = NetworkStatus.NOT_CONNECTED;
	/**
	 * Last status other than NOT_CONNECTED, kept by setStatus and passed to listeners with each
	 * change.
	 */
	private NetworkStatus previousStatus = NetworkStatus.NOT_CONNECTED;
	/**
	 * Status the user last acknowledged; it starts as IN_HOME, so the first acknowledgeStatus
	 * compares against being at home.
	 */
	private NetworkStatus ackedStatus = NetworkStatus.IN_HOME;
	private ArrayList<NetworkStateListener> listeners = new ArrayList<NetworkStateListener>();
	private final Context context;
	/**
	 * Created on the constructing thread, so the poll runs on that thread's looper.
	 */
	private Handler handler = new Handler();
	private boolean released = false;
	private final String carrierName;
	private boolean onWifi;

	/**
	 * Refreshes the status, then reposts itself to run again in 15 seconds. The released check
	 * ends the loop even if a post is already queued.
	 */
	private final Runnable pollRunnable = new Runnable() {
		@Override
		public void run() {
			if (released)
				return;
			instance.get().refreshStatus();
			handler.postDelayed(this, 15000);
		}
	};

	// status checks started whose background work has not begun yet
	private int pendingChecks = 0;
	/**
	 * Guards pendingChecks, which the calling thread raises and the background work lowers.
	 */
	private final Object pendingLock = new Object();

    public NetworkStatusService() {
		AppLog.info(TAG, "NetworkStatusService()");
		context = ServiceManager.getAppContext();

		carrierName = fetchCarrierName();
		// First guess from the local network state only; the server location check happens only on
		// a later refresh.
		status = isNetworkConnected() ? NetworkStatus.CONNECTED_UNKNOWN : NetworkStatus.NOT_CONNECTED;

		IntentFilter intent = new IntentFilter();
		intent.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		// Once registered, every connectivity change reaches onReceive until release unregisters
		// the receiver.
		context.registerReceiver(this, intent);

		// Polling is optional, and its first run comes 15 seconds after construction.
		if (DeveloperPreferenceStore.getInstance().isLocationPollingEnabled())
			handler.postDelayed(pollRunnable, 15000);
	}

	/**
	 * A second call only logs a warning. Unregistering is wrapped because Android throws if the
	 * receiver is not registered. The released flag then makes queued polls and broadcasts return
	 * early, and makes background checks skip the network work.
	 */
	public void release() {
		AppLog.info(TAG, "release()");
		if (released) {
			Log.w(TAG, "release() already released");
			return;
		}
		listeners.clear();
		try {
			context.unregisterReceiver(this);
		} catch (Throwable e) {
			Log.w(TAG, "release()", e);
		}
		handler.removeCallbacks(pollRunnable);
        released = true;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (released) {
			AppLog.info(TAG, "onReceive() ignoring intent - already released");
			return;
		}
		
		AppLog.info(TAG, "onReceive() ", "EXTRA_INFO=", intent.getExtras().get(ConnectivityManager.EXTRA_EXTRA_INFO),
				", IS_FAILOVER=", intent.getExtras().get(ConnectivityManager.EXTRA_IS_FAILOVER),
				", NO_CONNECTIVITY=", intent.getExtras().get(ConnectivityManager.EXTRA_NO_CONNECTIVITY),
				", REASON=", intent.getExtras().get(ConnectivityManager.EXTRA_REASON));

		refreshStatus();
	}

	/**
	 * Ignores a listener that is already registered, so each listener is called once per event.
	 */
	public void addListener(NetworkStateListener l) {
		if (!listeners.contains(l)) {
			AppLog.info(TAG, "addListener() l=", l);
			listeners.add(l);
		}
	}

	public void removeListener(NetworkStateListener l) {
		if (listeners.contains(l)) {
			AppLog.info(TAG, "removeListener() l=", l);
			listeners.remove(l);
		}
	}

	private void notifyListeners() {
		AppLog.info(TAG, "notifyListeners() ", this);
        // The analytics reporter hears the change only when one is set and the loaded config turns
        // on both custom event reporting and the network-change event.
        if (analyticsReporter != null
                && ActivityConfigHolder.CONFIG_HOLDER.get().getConfigRoot() != null && ActivityConfigHolder
                .CONFIG_HOLDER.get().getConfigRoot().getSettings().isShouldReportFabricCustomEvents() &&
                ActivityConfigHolder.CONFIG_HOLDER.get()
                .getConfigRoot().getSettings().getFabricCustomEventEnabledNetworkConnectionChanged()) {
            analyticsReporter.onNetworkStatusChanged(status);
        }

		// Iterates over a copy, so a listener may add or remove listeners during its callback
		// without a concurrent modification error.
		for (NetworkStateListener l : new ArrayList<NetworkStateListener>(listeners)) {
			l.onNetworkChanged(status, previousStatus);
		}
	}

	/**
	 * Gives listeners the current status alongside the last acknowledged one, then stores the
	 * current status only if it is connected. Example: with acked IN_HOME and status
	 * OUT_OF_HOME_CELL, listeners get (OUT_OF_HOME_CELL, IN_HOME) and OUT_OF_HOME_CELL becomes the
	 * acked status. A NOT_CONNECTED status leaves the acked status unchanged.
	 */
	public void acknowledgeStatus() {
		AppLog.info(TAG, "stateChangeUserAck() ", this);
		for (NetworkStateListener l : new ArrayList<NetworkStateListener>(listeners)) {
			l.onNetworkTypeChanged(status, ackedStatus);
		}
		if (status.isConnected())
			ackedStatus = status;
	}

	private void notifyStatusUpdateInProgress(boolean value) {
		AppLog.info(TAG, "notifyListenersStatusUpdateInProgress() inProgress=", value, this);
		for (NetworkStateListener l : new ArrayList<NetworkStateListener>(listeners)) {
			l.onStatusUpdateInProgress(value);
		}
	}

	/**
	 * Starts a check unless at least two earlier checks are still waiting for their background
	 * work to begin. Example: three quick broadcasts whose work hasn't started yet start two
	 * checks, and the third call finds pendingChecks at 2 and does nothing. Listeners hear
	 * inProgress true at the start, and false just before setStatus.
	 */
	public void refreshStatus() {
		if (pendingChecks <= 1) {
			notifyStatusUpdateInProgress(true);
			(new BackgroundTask<NetworkStatus>() {
				@Override
				protected NetworkStatus work() {
					synchronized (pendingLock) {
						// Lowered as soon as the work begins, which lets a new refresh start while
						// this one is still querying the network and server.
						pendingChecks--;
					}
					// After release no network work is done, and the null result is delivered as
					// NOT_CONNECTED.
					return released ? null : determineNetworkStatus();
				}
				@Override
				protected void deliverResult(NetworkStatus stat, Throwable error, boolean canceled) {
					if (stat == null)
						stat = NetworkStatus.NOT_CONNECTED;
					notifyStatusUpdateInProgress(false);
					setStatus(stat);
				}
			}).start();
			synchronized (pendingLock) {
				pendingChecks++;
			}
		}
	}

	/**
	 * Notifies only on a real change. previousStatus skips NOT_CONNECTED: going from IN_HOME to
	 * NOT_CONNECTED to OUT_OF_HOME_WIFI reports the last change as (OUT_OF_HOME_WIFI, IN_HOME).
	 */
	private void setStatus(NetworkStatus stat) {
		AppLog.info(TAG, "setStatus() status=" + stat);

		if (status == stat) {
			AppLog.info(TAG, "setStatus() no change");
		} else {
			if (status != NetworkStatus.NOT_CONNECTED)
				this.previousStatus = status;
			status = stat;
			notifyListeners();
		}
	}

	public NetworkStatus getStatus() {
		return this.status;
	}

	public NetworkStatus getPreviousStatus() {
		return this.previousStatus;
	}

	/**
	 * Read once in the constructor; a null operator name or a missing telephony service becomes
	 * UNKNOWN.
	 */
	private String fetchCarrierName() {
		TelephonyManager tel = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String result = tel != null ? tel.getNetworkOperatorName() : null;
		if (result == null)
			result = "UNKNOWN";
		AppLog.info(TAG, "getCarrierName() result=" + result);
		return result;
	}

	/**
	 * Counts as connected only when there is an active network in the CONNECTED detailed state.
	 */
	private boolean isNetworkConnected() {
		boolean result = true;
		NetworkInfo net = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		if (net == null) {
			Log.e(TAG, "isConnected() not active network");
			result = false;
		} else {
			AppLog.info(TAG, "isConnected() type=", net.getTypeName(), ", subtype=", net.getSubtypeName());
			if (net.getDetailedState() != NetworkInfo.DetailedState.CONNECTED) {
				Log.w(TAG, "isConnected() active network not connected");
				result = false;
			}
		}
		return result;
	}

	/**
	 * Synchronized, so overlapping background checks query the network and the server one at a
	 * time. On a connected network, a failed location request gives CONNECTED_UNKNOWN and a status
	 * sent by the server is used as is. Otherwise the modem, US and network type flags choose the
	 * status.
	 */
	private synchronized NetworkStatus determineNetworkStatus() {
		AppLog.info(TAG, "determineNetworkStatus()");
		NetworkStatus result;
		NetworkInfo net = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		if (net == null) {
			Log.e(TAG, "determineNetworkStatus() not active network");
			result = NetworkStatus.NOT_CONNECTED;
		} else {
			AppLog.info(TAG, "determineNetworkStatus() type=", net.getTypeName(), ", subtype=", net.getSubtypeName());
			if (net.getDetailedState() != NetworkInfo.DetailedState.CONNECTED) {
				Log.w(TAG, "determineNetworkStatus() active network not connected");
				result = NetworkStatus.NOT_CONNECTED;
			} else {
				logIpAddresses();
				Location location = getLocation();
				AppLog.info(TAG, "determineNetworkStatus() location=", location);
				updateOnWifi(net);
				// The location, even a null one, is reported to analytics, but only once the
				// service manager is ready.
				if (ServiceManager.isReady())
					Analytics.holder.get().getSessionReporter().sendLocation(location, getConnectionType(net), getNetworkType(net));
				if (location == null) {
					result = NetworkStatus.CONNECTED_UNKNOWN;
				} else if (location.getNetworkStatus() != null) {
					result = location.getNetworkStatus();
				} else {
					// When the server says the device is behind its own modem on a cell
					// network, the value is forced to false.
					if (location.isBehindOwnModem() && net.getType() == ConnectivityManager.TYPE_MOBILE) {
						AppLog.info(TAG, "determineNetworkStatus() forcing behindOwnModem false on cell network");
						location.setBehindOwnModem(false);
					}
					// Being at home wins over country: a device behind its own modem counts as
					// IN_HOME even when not in the US.
					if (location.isBehindOwnModem()) {
						result = NetworkStatus.IN_HOME;
					} else if (!location.isInUS()) {
						result = NetworkStatus.OUT_OF_HOME_GEO_BLOCKED;
					} else {
						// Example: a US Wi-Fi or WiMAX network away from home gives
						// OUT_OF_HOME_WIFI; any other connected type, such as Ethernet, falls
						// through to NOT_CONNECTED.
						switch (net.getType()) {
						case ConnectivityManager.TYPE_MOBILE:
							result = NetworkStatus.OUT_OF_HOME_CELL;
							break;
						case ConnectivityManager.TYPE_WIFI:
						case ConnectivityManager.TYPE_WIMAX:
							result = NetworkStatus.OUT_OF_HOME_WIFI;
							break;
						default:
							result = NetworkStatus.NOT_CONNECTED;
							break;
						}
					}
				}
			}
		}
		return result;
	}

	/**
	 * Logs each address of each interface with its scope flags and changes no state.
	 */
	public void logIpAddresses() {
		try {
			for (Enumeration<NetworkInterface> iter = NetworkInterface.getNetworkInterfaces(); iter.hasMoreElements();) {
				NetworkInterface intf = iter.nextElement();
				for (Enumeration<InetAddress> iter2 = intf.getInetAddresses(); iter2.hasMoreElements();) {
					InetAddress addr = iter2.nextElement();
					AppLog.info(TAG, "logIpAddresses()" +
							", loopback=" + addr.isLoopbackAddress() +
							", linkLoc=" + addr.isLinkLocalAddress() +
							", nodeLoc=" + addr.isMCNodeLocal() +
							", orgLoc=" + addr.isMCOrgLocal() +
							", MCSiteLoc=" + addr.isMCSiteLocal() +
							", siteLoc=" + addr.isSiteLocalAddress() +
							", intf=" + intf.getName() +
							", addr=" + addr.toString());
				}
			}
		} catch (SocketException e) {
			Log.w(TAG, "logIpAddresses()", e);
		}
	}

	/**
	 * Any failure, including an interrupted retry sleep, becomes a null location, which
	 * determineNetworkStatus turns into CONNECTED_UNKNOWN.
	 */
	private Location getLocation() {
		Location location;
		try {
			location = getLocationWithRetry();
		} catch (Throwable e) {
			Log.e(TAG, "getLocationNoException()", e);
			location = null;
		}
		return location;
	}

	/**
	 * Tries twice: after a failed first request it waits 5 seconds on the calling thread and tries
	 * again, letting a second failure propagate.
	 */
	private Location getLocationWithRetry() throws IOException, IllegalAccessException, InstantiationException, InterruptedException {
		Location location;
		try {
			location = fetchLocation();
		} catch (Throwable e) {
			Log.w(TAG, "getLocationWithRetry() first try failed", e);
			Thread.sleep(5000);
			location = fetchLocation();
		}
		return location;
	}

	private Location fetchLocation() throws IOException, IllegalAccessException, InstantiationException {
		Location location;
		// Before the service manager is ready no request is made, and the null result leads to
		// CONNECTED_UNKNOWN.
		if (!ServiceManager.isReady()) {
			location = null;
		} else {
			location = HttpRequest.getJsonWithBody(ServiceUrls.getInstance().getOohCheckUrl(), Location.class, ServiceRequest.Location);
		}
		return location;
	}

	@Override
	public String toString() {
		return "NetworkStatusService@" + System.identityHashCode(this) + " [state=" + status
				+ ", prevConnectedState=" + previousStatus
				+ ", prevAckConnectedState=" + ackedStatus
				+ ", carrierName=" + carrierName
				+ ", released=" + released
				+ "]";
	}

	/**
	 * Only mobile networks get a cellular technology; Wi-Fi, other types and a missing telephony
	 * service give UNKNOWN. The three EVDO revisions all map to EVDO.
	 */
	private CellularTechnology getNetworkType(NetworkInfo net) {
		CellularTechnology result;
		TelephonyManager tel = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		if (tel == null || net.getType() != ConnectivityManager.TYPE_MOBILE) {
			result = CellularTechnology.UNKNOWN;
		} else {
			switch (tel.getNetworkType()) {
			case TelephonyManager.NETWORK_TYPE_1xRTT:
				result = CellularTechnology.xRTT;
				break;
			case TelephonyManager.NETWORK_TYPE_CDMA:
				result = CellularTechnology.CDMA;
				break;
			case TelephonyManager.NETWORK_TYPE_EDGE:
				result = CellularTechnology.EDGE;
				break;
			case TelephonyManager.NETWORK_TYPE_EHRPD:
				result = CellularTechnology.EHRPD;
				break;
			case TelephonyManager.NETWORK_TYPE_EVDO_0:
			case TelephonyManager.NETWORK_TYPE_EVDO_A:
			case TelephonyManager.NETWORK_TYPE_EVDO_B:
				result = CellularTechnology.EVDO;
				break;
			case TelephonyManager.NETWORK_TYPE_GPRS:
				result = CellularTechnology.GPRS;
				break;
			case TelephonyManager.NETWORK_TYPE_HSDPA:
				result = CellularTechnology.HSDPA;
				break;
			case TelephonyManager.NETWORK_TYPE_HSPAP:
				result = CellularTechnology.HSPAP;
				break;
			case TelephonyManager.NETWORK_TYPE_HSUPA:
				result = CellularTechnology.HSUPA;
				break;
			case TelephonyManager.NETWORK_TYPE_IDEN:
				result = CellularTechnology.IDEN;
				break;
			case TelephonyManager.NETWORK_TYPE_LTE:
				result = CellularTechnology.LTE;
				break;
			case TelephonyManager.NETWORK_TYPE_UMTS:
				result = CellularTechnology.UMTS;
				break;
			case TelephonyManager.NETWORK_TYPE_UNKNOWN:
			default:
				result = CellularTechnology.UNKNOWN;
				break;
			}
		}
		AppLog.info(TAG, "getNetworkType() result=" + result);
		return result;
	}

	/**
	 * WiMAX maps to UNKNOWN here, while determineNetworkStatus treats it like Wi-Fi.
	 */
	private ConnectionType getConnectionType(NetworkInfo net) {
		ConnectionType connectionType;
		if (net.getType() == ConnectivityManager.TYPE_MOBILE) {
			connectionType = ConnectionType.cellular;
		} else if (net.getType() == ConnectivityManager.TYPE_WIFI) {
			connectionType = ConnectionType.wifi;
		} else {
			connectionType = ConnectionType.UNKNOWN;
		}
		AppLog.info(TAG, "getConnectionType() connectionType=" + connectionType);
		return connectionType;
	}

	public String getWifiSsid() {
		return ((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getSSID();
	}

	/**
	 * Set only when a connected network is found, so isOnWifi keeps its last value while the
	 * device is disconnected.
	 */
	private void updateOnWifi(NetworkInfo net) {
		onWifi = net.getType() == ConnectivityManager.TYPE_WIFI;
	}

	public boolean isOnWifi() {
		return onWifi;
	}

	public String getCarrierName() {
		return carrierName;
	}

    public void setAnalyticsReporter(NetworkStatusListener analyticsReporter) {
        this.analyticsReporter = analyticsReporter;
    }

	public String getActiveNetworkTypeName() {
		return ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo().getTypeName();
	}
}
