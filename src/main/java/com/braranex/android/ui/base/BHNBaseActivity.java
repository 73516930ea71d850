/*
 * Base class for the app's screens. It tracks lifecycle flags and a static count of live
 * instances, and listens to NetworkStatusService from onCreate until onDestroy. Network changes
 * refresh the out-of-home button and show a network dialog. The class owns at most one network
 * dialog, one connecting dialog and one progress dialog at a time, always dismissing the old one
 * before showing a new one, and it dismisses all three in onDestroy. Back handling may ask for
 * exit confirmation; confirming stops the StartupHelper thread and marks ServiceManager for
 * cleanup before finishing. Subclasses can also call helpers that check for a proxy, a VPN or ADB
 * and report the first two to Analytics.
 */
package com.braranex.android.ui.base;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.BHTV.R;
import com.braranex.android.service.ServiceManager;
import com.braranex.android.service.analytics.Analytics;
import com.braranex.android.service.analytics.AnalyticsEnums;
import com.braranex.android.service.analytics.StartupHelper;
import com.braranex.android.service.devprefs.DeveloperPreferenceStore;
import com.braranex.android.service.networkstatus.NetworkStateListener;
import com.braranex.android.service.networkstatus.NetworkStatus;
import com.braranex.android.service.networkstatus.NetworkStatusService;
import com.braranex.android.ui.devicepopover.OutOfHomePopover;
import com.braranex.android.ui.dialogs.AlertBuilder;
import com.braranex.android.ui.dialogs.ConfirmAlertDialog;
import com.braranex.android.ui.guide.GuideActivity;
import com.braranex.android.ui.home.HomeActivity;
import com.braranex.android.ui.livetv2.LiveTv2ActivityResolver;
import com.braranex.android.ui.livetv2.LiveTv2BaseActivity;
import com.braranex.android.ui.rdvr2.RecordingViewBinder;
import com.braranex.android.ui.search.SearchTitlesActivity;
import com.braranex.android.ui.utils.DeviceUtils;
import com.braranex.android.ui.utils.ProgressDialogHelper;
import com.braranex.android.ui.utils.SppImages;
import com.braranex.android.ui.vod.major.NetworkStatusBanner;
import com.braranex.android.ui.vod.major.VodMajorActivity;
import com.braranex.android.ui.vod.minor.VodMinorActivity;
import com.braranex.android.ui.vod.network.VodNetworkItemsActivity;
import com.braranex.android.ui.vod.network.VodNetworkTierActivity;
import com.braranex.android.ui.vod.search.VodSearchActivity;
import com.braranex.android.util.AppLog;

import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

public abstract class BHNBaseActivity extends FragmentActivity implements NetworkStateListener, DialogHandler
{
	private static final String logTag = BHNBaseActivity.class.getSimpleName();

	/**
	 * Holds the single network dialog currently owned by this activity; showNetworkDialog and
	 * dismissNetworkDialog keep it to at most one.
	 */
	private Dialog networkDialog;
	private ProgressDialogHelper connectingDialog;
	/**
	 * showDialog, clearDialogListeners and hasPendingDialogs all delegate to this controller.
	 */
	private DialogController dialogQueue = new DialogController(this);

	private ProgressDialog progressDialog;

	private ProgressDialogHelper bhtvProgressDialog;
	protected NetworkStatusBanner refreshListener;

	/**
	 * created is set before super.onCreate and cleared in onDestroy; started and resumed are set
	 * after the matching super call and cleared after onStop and onPause.
	 */
	private boolean created = false;
	private boolean started = false;
	private boolean resumed = false;

	/**
	 * Becomes true only in the delayed runnable of the exit confirmation; onDestroy then clears
	 * all services.
	 */
	private boolean closingApp = false;

	/**
	 * Shared by all subclasses: onCreate adds one, onDestroy subtracts one, and the public
	 * increment and decrement methods move the same counter.
	 */
	private static int activeActivityCount;

	/**
	 * Passed to VodSearchActivity by the search button; it stays "Back" unless setBackButtonLabel
	 * changes it.
	 */
	private String backButtonLabel = "Back";

	public static void incrementActivityCount() {
		activeActivityCount++;
	}

	public static void decrementActivityCount() {
		activeActivityCount--;
	}

	@Override
	protected void attachBaseContext(Context newBase) {
		// The incoming context is passed through c.a.a.a.b_2.a, and the result becomes this
		// activity's base context.
		super.attachBaseContext(c.a.a.a.b_2.a(newBase));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		created = true;
		// Raised before logging so the logged count includes this activity.
		activeActivityCount++;
		AppLog.warn(logTag, "onCreate() activity=", describeActivity(), ", activityCount=", activeActivityCount);

		super.onCreate(savedInstanceState);
		
		setRequestedOrientation(resolveOrientation());
		// The listener stays registered until onDestroy removes it, so network callbacks can
		// arrive while the activity is stopped.
		NetworkStatusService.instance.get().addListener(this);
	}

	private String describeActivity() {
		// Produces e.g. "HomeActivity@123456"; the identity hash tells apart two live instances of
		// the same class.
		return new StringBuilder(this.getClass().getSimpleName())
		.append("@")
		.append(System.identityHashCode(this))
		.toString();
	}

	protected void showNetworkDialog(Dialog dialog) {
		// The previous dialog is dismissed first; otherwise it would stay on screen with no
		// reference left to close it.
		dismissNetworkDialog();

		AppLog.info(logTag, "showNetworkDialog()");

		networkDialog = dialog;
		networkDialog.show();
	}

	protected void dismissNetworkDialog()
	{
		if (networkDialog != null)
		{
			AppLog.info(logTag, "dismissNetworkdDialog()");
			networkDialog.dismiss();
			networkDialog = null;
		}
	}

	public boolean isNetworkDialogShowing() {
		return networkDialog != null && networkDialog.isShowing();
	}

	@Override
	public void onNetworkChanged(NetworkStatus connected, NetworkStatus previousConnectedState) {
		AppLog.info(logTag, "networkStateChanged() this="	, this.getClass().getSimpleName(),
				", newState="		, connected,
				", prevConnectedState="	, previousConnectedState);

		updateOohButton();

		// The final true marks this as a status-change dialog; the button click path builds the
		// same dialog with false. Subclass hooks supply the network name and whether the network
		// dialog style is used.
		showNetworkDialog(NetworkDialogFactory.createNetworkDialog(this, connected, getNetworkName(),
				NetworkStatusService.instance.get().getWifiSsid(), shouldUseNetworkDialog(), true));
	}

	@Override
	public void onNetworkTypeChanged(NetworkStatus connected, NetworkStatus previousConnectedState) {
		AppLog.info(logTag, "networkStateChangeUserAck() this="	, this.getClass().getSimpleName(),
				", newState="		, connected,
				"prevConnectedState="	, previousConnectedState);

		dismissNetworkDialog();

		// A type change to a disconnected state drops every service and closes this screen.
		if(!connected.isConnected())
		{
			ServiceManager.clearAll();
			this.finish();
		}
	}

	@Override
	public void onStatusUpdateInProgress(boolean inProgress) {
		if (inProgress) {
			dismissConnectingDialog();
			// While a status check runs, a fresh non-cancelable progress dialog replaces any old
			// one. When it ends, the dialog is only removed.
			connectingDialog = ProgressDialogHelper.createAndShow(this, null, "Establishing network connection...", true, -1);
		}
		else {
			dismissConnectingDialog();
		}
	}

	private void dismissConnectingDialog() {
		if (connectingDialog != null) {
			connectingDialog.dismiss();
			connectingDialog = null;
		}
	}

	public String getNetworkName()
	{
		// Hook for subclasses; the base value of null is passed to NetworkDialogFactory.
		return null;
	}

	public boolean shouldUseNetworkDialog() {
		// Hook for subclasses; false by default.
		return false;
	}

	@Override
	protected void onStart() {
		AppLog.warn(logTag, "onStart() activity=", describeActivity());
		super.onStart();

		started = true;
	}

	@Override
	protected void onRestart() {
		AppLog.warn(logTag, "onRestart() activity=", describeActivity());
		super.onRestart();
	}

	@Override
	protected void onStop() {
		AppLog.warn(logTag, "onStop() activity=", describeActivity());
		super.onStop();
		
		started = false;
	}

	@Override
	protected void onDestroy() {
		created = false;
		activeActivityCount--;
		AppLog.warn(logTag, "onDestroy() activity=", describeActivity(), ", activityCount=", activeActivityCount);

		// Dialogs are closed before super.onDestroy so none stays attached to the destroyed
		// activity's window.
		dismissProgressDialogs();
		dismissNetworkDialog();
		dismissConnectingDialog();
		NetworkStatusService.instance.get().removeListener(this);

		// Services are cleared only when the exit confirmation started this finish, not on
		// ordinary destruction or rotation.
		if (closingApp) {
			ServiceManager.clearAll();
		}

		super.onDestroy();
	}

	@Override
	protected void onResume() {
		AppLog.warn(logTag, "onResume() activity=", describeActivity());
		
		// The listener and the button look are refreshed on each resume so the button matches the
		// network status at that moment.
		setupOohClickListener();
		updateOohButton();
		super.onResume();
		
		resumed = true;
	}

	@Override
	protected void onPause() {
		AppLog.warn(logTag, "onPause() activity=", describeActivity());
		super.onPause();
		
		resumed = false;
	}
	
	@Override
	@SuppressLint("NewApi")
	public void onBackPressed() {
		// Screens that do not ask for confirmation get the default back behaviour.
		if (shouldConfirmExit()) {
			new ConfirmAlertDialog(this) {
				@Override
				public void onPositive() {
					// Sets the closing flag and wakes the StartupHelper thread, then blocks the UI
					// thread for up to 500 ms waiting for it to end; an interrupt is only printed.
					StartupHelper.INSTANCE.setAppClosing(true);
					AppLog.info("EventGatewayService", "setAppClosing is called in BHNBaseActivity");
					
					AppLog.info("EventGatewayService", "Before notifyJoinThread() in BHNBaseActivity");
					StartupHelper.INSTANCE.notifyJoinThread();
					try {
						StartupHelper.INSTANCE.join(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					AppLog.info("EventGatewayService", "After notifyJoinThread() in BHNBaseActivity");

					// The finish is posted 250 ms later on the decor view; closingApp is set just
					// before finish so onDestroy calls ServiceManager.clearAll.
					BHNBaseActivity.this.getWindow().getDecorView().postDelayed(new Runnable() {
						@Override
						public void run() {
							closingApp = true;
							ServiceManager.markCleanupPending();
							BHNBaseActivity.this.finish();
						}
					}, 250);
				}
			}.setTitle(R.string.app_name_title).setMessage(R.string.confirmMessage).show();
		} else {
			super.onBackPressed();
		}
	}

	public int resolveOrientation() {
		int orientation;
		
		// Tablets and devices reporting the "com.google.android.tv" feature get sensor landscape.
		// Phones get sensor portrait on API 9 and up, where that constant exists, and fixed
		// portrait below API 9.
		if (DeviceUtils.isTablet(getBaseContext()) || getPackageManager().hasSystemFeature("com.google.android.tv")) {
			orientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
		} else {
			if (android.os.Build.VERSION.SDK_INT >= 9) {
				orientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
			} else {
				orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
			}
		}
		
		return orientation;
	}


	protected void setupBackButton(String backButtonTextOverride) {
		Button backButton	= (Button)this.findViewById(R.id.phoneHeaderBackButton);

		if(backButton != null) {
			// A null override keeps whatever text the layout gives the button.
			if (backButtonTextOverride != null) {
				backButton.setText(backButtonTextOverride);
			}

			backButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// VOD screens log a back event and finish. Search on a tablet goes through
					// onBackPressed, so any confirmation or override applies, and returns without
					// calling finish. All other screens finish directly.
					if(isVodActivity()) {
						Analytics.holder.get().getOnDemandEventTracker().backSelected();
					} else if (isSearchActivity() && isTablet()) {
						onBackPressed();
						return;
					}

					finish();
				}
			});
		}
	}



	/**
	 * Each dismiss is wrapped so that an exception from a dialog whose window is gone is logged,
	 * and the field is still cleared.
	 */
	public void dismissProgressDialogs()
	{
		if (progressDialog != null)
		{
			AppLog.info(logTag, "dismissProgressDialog() dismissing dialog");

			try {
				progressDialog.dismiss();
			} catch (Throwable t) {
				Log.e(logTag, "dismissProgressDialog()", t);

			}

			progressDialog = null;
		}

		if (bhtvProgressDialog != null) {
			AppLog.info(logTag, "dismissProgressDialog() dismissing bhtvProgressdialog");

			try {
				bhtvProgressDialog.dismiss();
			} catch (Throwable t) {
				Log.e(logTag, "dismissProgressDialog()", t);
			}

			bhtvProgressDialog = null;
		}

	}

	public ProgressDialogHelper getBhtvProgressDialog() {
		return bhtvProgressDialog;
	}

	public void showProgressDialog(String message)
	{
		AppLog.info(logTag, "showProgressDialog()");
		
		dialogQueue.isDialogShowing();
		dismissProgressDialogs();

		// Whatever progress dialog was showing has just been dismissed, so this one replaces it.
		bhtvProgressDialog = ProgressDialogHelper.createAndShow(this, "", message, true, -1);
	}
	
	public void updateProgressDialogMessage(String message)
	{
		if (bhtvProgressDialog != null)
		{
			bhtvProgressDialog.setMessage(message);
		}
	}

	public void showCancelableProgressDialog(String message, DialogInterface.OnCancelListener cancelListener)
	{
		// When the controller reports a dialog showing, nothing happens: no cancelable progress
		// dialog appears and any existing progress dialog stays.
		if (!hasPendingDialogs()) {
			dismissProgressDialogs();

			bhtvProgressDialog = ProgressDialogHelper.createAndShow(this, message, message, true, true, cancelListener, -1);
		} 
	}

	public void showProgressDialogNearBottom(String message) {
		AppLog.info(logTag, "showProgressDialogNearBottom()");

		dismissProgressDialogs();
		bhtvProgressDialog = ProgressDialogHelper.createAndShow(this, "", message, true, android.R.color.transparent);
		bhtvProgressDialog.getWindow().setGravity(Gravity.BOTTOM);
		WindowManager.LayoutParams lp = bhtvProgressDialog.getWindow().getAttributes();
		// With gravity BOTTOM, y is the offset up from the bottom edge: a 1280-pixel-high display
		// gives 1280 / 7 = 182 pixels.
		lp.y = getWindowManager().getDefaultDisplay().getHeight() / 7;
		bhtvProgressDialog.getWindow().setAttributes(lp);
		// Removing the dim flag leaves the screen behind the dialog at full brightness.
		bhtvProgressDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
	}

	@Override
	public void showDialog(AlertBuilder dialog) {
		dialogQueue.showDialog(dialog);
	}

	public void clearDialogListeners() {
		dialogQueue.dismissDialog();
	}

	public boolean hasPendingDialogs() {
		return dialogQueue.isDialogShowing();
	}

	public void showExitDialog(int titleId, int messageId, int okId, int cancelId)
	{
		// Both buttons finish the activity; the positive one first opens the store listing.
		new ConfirmAlertDialog(this, okId, cancelId) {
			@Override
			public void onPositive() {
				goToAppStoreListing();
				BHNBaseActivity.this.finish();
			}
			
			@Override
			public void onNegative() {
				BHNBaseActivity.this.finish();
			}
		}.setTitle(titleId).setMessage(messageId).show();
	}

	private void goToAppStoreListing() {
		goToMarket("com.BHTV");
	}

	public void goToMarket(String id)
	{
		try
		{
			final Intent intent = new Intent(Intent.ACTION_VIEW);

			// Amazon devices get an Amazon appstore URI and others a Play Store market URI. If no
			// app handles it, the Play Store web page is tried, and a second failure is only
			// logged.
			if (Build.MANUFACTURER.equals("Amazon")) {
				intent.setData(Uri.parse(String.format("amzn://apps/android?p=%1$s", id)));
			} else {
				intent.setData(Uri.parse(String.format("market://details?id=%1$s", id)));
			}

			startActivity(intent);
		}
		catch (ActivityNotFoundException e)
		{
			AppLog.logException(logTag, "goToMarket() could not start play app", e);

			try
			{
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(String.format("http://play.google.com/store/apps/details?id=%1$s", id))));
			}
			catch (ActivityNotFoundException e2)
			{
				AppLog.logException(logTag, "goToMarket() could not launch play in web", e2);
			}
		}
	}

	/**
	 * 
	 * @return true if the activity has been <em>created</em> but not destroyed ({@link #onDestroy()} hasn't been called yet).
	 */
	public boolean isActivityCreated() {
		return created;
	}
	
	public boolean isActivityStarted() {
		return started;
	}
	
	public boolean isActivityResumed() {
		return resumed;
	}
	
	/**
	 * On tablets the guide, DVR, Live TV 2 and VOD major screens confirm exit; on phones only the
	 * home screen does.
	 */
	public boolean shouldConfirmExit() {
		boolean confirmExit;

		if (DeviceUtils.isTablet(this)) {
			confirmExit = this instanceof GuideActivity ||
					RecordingViewBinder.isDvrActivity(this) ||
					LiveTv2ActivityResolver.isLiveTv2Activity(getClass()) ||
					this instanceof VodMajorActivity;
		} else {
			confirmExit = this instanceof HomeActivity;
		}

		return confirmExit;
	}
	
	protected void setupSearchButton() {
        ImageButton searchButton = (ImageButton)this.findViewById(R.id.vodPhoneSearchButton);
        
        if(searchButton != null) {
        	searchButton.setVisibility(View.VISIBLE);
        	
        	searchButton.setOnClickListener(new View.OnClickListener() {
        		
        		@Override
        		public void onClick(View v) {
        			VodSearchActivity.launchWithBackKey(BHNBaseActivity.this, backButtonLabel);
        		}
        	});
        }
	}
	
	protected void setBackButtonLabel(String label) {
		backButtonLabel = label;
	}
	
	@Override
	public void onLowMemory() {
		Log.w(logTag, "onLowMemory() activity=" + describeActivity());
	}
	
	@Override
	public void onTrimMemory(int level) {
		Log.w(logTag, "onTrimMemory() level=" + level);
	}
	
	/**
	 * Accepts the activity itself, or a ContextWrapper whose direct base context is one; any
	 * deeper wrapping, other context or null throws IllegalArgumentException.
	 */
	public static BHNBaseActivity getBhnActivity(Context context) {
		BHNBaseActivity activity = null;
		if (context instanceof BHNBaseActivity)
		{
			activity = (BHNBaseActivity)context;
		}
		else if (context instanceof ContextWrapper)
		{
			Context baseContext = ((ContextWrapper)context).getBaseContext();
			if (baseContext instanceof BHNBaseActivity)
			{
				activity = (BHNBaseActivity)baseContext;
			}
			else
			{
				throw new IllegalArgumentException("Context is not a TWCBAseActivity");
			}
		}
		else
		{
			throw new IllegalArgumentException("Context is not a TWCBAseActivity");
		}
		return activity;
	}


	protected void setupLogo() {
		ImageView logo = (ImageView) findViewById(R.id.sppBhnLogo);
		if (logo != null) {
			SppImages.applySppLogo(logo, this);
			logo.setVisibility(View.VISIBLE);
		}

	}

	protected boolean checkHttpProxy() {
		boolean isEnabled = false;

		// When the developer preference isSkipLegacyCookies is set, the proxy check is skipped and
		// false is returned. Otherwise a non-empty http.proxyHost system property counts as
		// enabled, and an enabled proxy is reported.
		if (!DeveloperPreferenceStore.getInstance().isSkipLegacyCookies()){

			isEnabled = (System.getProperty("http.proxyHost") != null && (System.getProperty("http.proxyHost").length()>0));
		}


		if (isEnabled)
		{
			Analytics.holder.get().getSessionReporter().sendClientErrorEvent(AnalyticsEnums.ErrorType.HTTPProxyOn, "HTTP Proxy Enabled");
		}

		return isEnabled;
	}

	protected boolean checkVpnConnection() {
		boolean foundVpn = false;

		// NetworkInterface.isPointToPoint and isUp exist only from API 9, so older devices always
		// report no VPN.
		if (isSdkAtLeast(9))
		{
			try
			{
				Enumeration<NetworkInterface> ifaces = NetworkInterface.getNetworkInterfaces();
				while (ifaces.hasMoreElements())
				{
					NetworkInterface iface = ifaces.nextElement();

					// Names are matched case-insensitively, and the first matching interface that
					// is also point-to-point and up ends the scan. A SocketException leaves the
					// result false.
					if (iface.getDisplayName().equalsIgnoreCase("ppp0")//various
					|| iface.getDisplayName().equalsIgnoreCase("tun0") //openvpn
					|| iface.getDisplayName().equalsIgnoreCase("cscotun0")) //cisco anyconnect
					{
						if (iface.isPointToPoint() && iface.isUp())
						{
							foundVpn = true;
							break;
						}
					}
				}

			}
			catch (SocketException e)
			{
				e.printStackTrace();
			}

			if (foundVpn)
			{
				Analytics.holder.get().getSessionReporter().sendClientErrorEvent(AnalyticsEnums.ErrorType.ConnectedViaVPN, "Connected via VPN");
			}
		}

		return foundVpn;
	}

	protected boolean isSdkAtLeast(int sdkInt)
	{
		return Build.VERSION.SDK_INT >= sdkInt;
	}

	protected Boolean isAdbEnabled() {
		Boolean isAdbEnabled = false;

		// Returns false without reading the setting when the developer preference allows video
		// with USB debugging, and also when the setting is missing.
		if (!DeveloperPreferenceStore.getInstance().isAllowVideoWithUsbDebug()) {

			try {
				isAdbEnabled = Settings.Secure.getInt(getContentResolver(), Settings.Secure.ADB_ENABLED) == 1;
			} catch (Settings.SettingNotFoundException e) {
				e.printStackTrace();
			}
		}

		return isAdbEnabled;
	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();

		AppLog.info(logTag, "finalize() activity=", describeActivity());
	}

	/**
	 * Tablets use a Button with a right-hand icon, label and colour; phones use an ImageButton
	 * with only an icon and also show the refresh banner. IN_HOME, OUT_OF_HOME_CELL and
	 * NOT_CONNECTED each get their own look, and any other status gets the Wi-Fi away style.
	 */
	private void updateOohButton() {
		if (isTablet()) {
			Button oohButton = (Button)findViewById(R.id.oohButton);
			if (oohButton != null) {
				oohButton.setVisibility(showsOohButton() ? View.VISIBLE : View.GONE);
				// A hidden button is not restyled.
				if (oohButton.getVisibility() == View.VISIBLE) {
					if (NetworkStatusService.instance.get().getStatus() == NetworkStatus.IN_HOME) {
						styleOohButton(oohButton, R.drawable.ih_icon, R.string.bhnHomeNetwork, R.color.BHTVGreen);
					} else if (NetworkStatusService.instance.get().getStatus() == NetworkStatus.OUT_OF_HOME_CELL) {
						styleOohButton(oohButton, R.drawable.ooh_cellular, R.string.cellularNetwork, R.color.BHTVYellow);
					} else if (NetworkStatusService.instance.get().getStatus() == NetworkStatus.NOT_CONNECTED) {
						styleOohButton(oohButton, R.drawable.no_service, R.string.noService, R.color.BHTVRed);
					} else {
						styleOohButton(oohButton, R.drawable.ooh_wifi, R.string.awayFromHome, R.color.BHTVOrange);
					}
				}
			}
		} else {
			ImageButton oohButton = (ImageButton)findViewById(R.id.oohButton);

			if (oohButton != null) {
				oohButton.setVisibility(showsOohButton() ? View.VISIBLE : View.GONE);
				if (oohButton.getVisibility() == View.VISIBLE) {
					if (NetworkStatusService.instance.get().getStatus() == NetworkStatus.IN_HOME) {
						oohButton.setImageDrawable(getResources().getDrawable(R.drawable.ih_icon));
					} else if (NetworkStatusService.instance.get().getStatus() == NetworkStatus.OUT_OF_HOME_CELL) {
						oohButton.setImageDrawable(getResources().getDrawable(R.drawable.ooh_cellular));
					} else if (NetworkStatusService.instance.get().getStatus() == NetworkStatus.NOT_CONNECTED) {
						oohButton.setImageDrawable(getResources().getDrawable(R.drawable.no_service));
					} else {
						oohButton.setImageDrawable(getResources().getDrawable(R.drawable.ooh_wifi));
					}

					// Only the phone path shows the banner, and only when a subclass has set
					// refreshListener.
					if (refreshListener != null) {
						refreshListener.show();
					}
				}
			}
		}
	}

	private void styleOohButton(Button button, int drawableResId, int textResId, int colorResId) {
		// The drawable goes in the right-hand slot, after the text.
		button.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(drawableResId), null);
		button.setText(getResources().getString(textResId));
		button.setTextColor(getResources().getColor(colorResId));
	}

	private boolean showsOohButton() {
		// Only Live TV 2 and three of the VOD screens show the button.
		return LiveTv2ActivityResolver.isLiveTv2Activity(this.getClass()) ||
				(this instanceof VodMajorActivity) ||
				(this instanceof VodMinorActivity) ||
				(this instanceof VodNetworkItemsActivity);
	}

	private void setupOohClickListener() {
		// Tablets open the out-of-home popover anchored at the button. Phones show the network
		// dialog for the current status, with false in place of the true used by onNetworkChanged.
		if (isTablet() && (this instanceof LiveTv2BaseActivity || this instanceof VodMajorActivity || this instanceof VodMinorActivity || this instanceof VodNetworkItemsActivity)) {
			final Button b = (Button)findViewById(R.id.oohButton);
			final OutOfHomePopover popover = new OutOfHomePopover(this, b);

			if (b != null) {
				b.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						AppLog.warn(logTag, "SSID: " + NetworkStatusService.instance.get().getWifiSsid());

						if (popover != null) {
							popover.showAtView(b);
						}
					}
				});
			}
		} else if (!isTablet()) {
			ImageButton oohButton = (ImageButton)findViewById(R.id.oohButton);
			if (oohButton != null) {
				oohButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						AppLog.warn(logTag, "SSID: " + NetworkStatusService.instance.get().getWifiSsid());
						showNetworkDialog(NetworkDialogFactory.createNetworkDialog(BHNBaseActivity.this,
								NetworkStatusService.instance.get().getStatus(),
								getNetworkName(), NetworkStatusService.instance.get().getWifiSsid(),
								shouldUseNetworkDialog(), false));
					}
				});
			}
		}
	}

	private boolean isVodActivity() {
		return (this instanceof VodMajorActivity) ||
				(this instanceof VodMinorActivity) ||
				(this instanceof VodNetworkItemsActivity)||
				(this instanceof VodNetworkTierActivity);
	}

	private boolean isSearchActivity() {
		return (this instanceof SearchTitlesActivity);
	}

	/**
	 * Goes only by device type.
	 */
	private boolean isTablet() {
		return DeviceUtils.isTablet(this);
	}
}
