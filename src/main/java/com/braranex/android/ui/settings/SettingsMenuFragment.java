/*
 * Drives the settings menu: a column of SettingsMenuItem rows, each bound to the fragment class
 * that shows its detail, plus a sign-out button. Each resume after services are ready rebuilds the
 * rows, hiding those that the account capabilities or the API level do not allow, and then
 * rebuilds two lookup maps between rows and classes. A row click marks that row selected, stores
 * its class name in preferences and asks the SettingsNavigator to show the class. On tablets the
 * last stored page, or else the first visible row, is clicked automatically. Close events go out
 * from onStop on phones and from onDestroyView on tablets.
 */
package com.braranex.android.ui.settings;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.BHTV.R;
import com.braranex.android.service.Preferences;
import com.braranex.android.service.ServiceManager;
import com.braranex.android.service.analytics.Analytics;
import com.braranex.android.service.analytics.AnalyticsEnums;
import com.braranex.android.service.capabilities.CapabilitiesService;
import com.braranex.android.service.channels.ChannelService;
import com.braranex.android.service.stb.Stb;
import com.braranex.android.service.stb.StbManager;
import com.braranex.android.ui.dialogs.ConfirmAlertDialog;
import com.braranex.android.ui.utils.DeviceUtils;
import com.braranex.android.util.ActivityUtils;
import com.braranex.android.util.AppLog;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Set;

public class SettingsMenuFragment extends Fragment {
	private static final String TAG = SettingsMenuFragment.class.getSimpleName();
	/**
	 * Preferences key under which the fully qualified class name of the last clicked page is
	 * stored.
	 */
	private final String lastSettingsKey = "LastSettingsFragment";
	
	/**
	 * Declared as a HashMap but built as a LinkedHashMap, so iteration follows the order in which
	 * mapItem was called. The first-visible fallback in showLastSettings relies on this order.
	 */
	private HashMap<SettingsMenuItem, Class<?>> itemClassMap = new LinkedHashMap<SettingsMenuItem, Class<?>>();
	/**
	 * Reverse of itemClassMap, used to turn a stored class back into its row.
	 */
	private HashMap<Class<?>, SettingsMenuItem> classItemMap = new HashMap<Class<?>, SettingsMenuItem>();
	
	private SettingsMenuItem
		favoritesItem,
		parentalItem,
		devicesItem,
		closedCaptioningItem,
		privacyLegalItem,
		onDemandItem,
		feedbackItem,
		secureWifiItem,
		aboutItem;
	
	/**
	 * Set by setNavigator. itemClickListener calls it, so it must be set before any row is
	 * clicked, including the automatic click on tablets.
	 */
	private SettingsNavigator navigator;
	
	@Override
	public View onCreateView(LayoutInflater inflater,ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.settings_menu_fragment, container, false);
		return view;
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		
		// Only proceed once the services are ready
		if (!ServiceManager.isReady()) {
			return;
		}
		
		// Analytics
		if (DeviceUtils.isTablet(this.getActivity()) == false) {
			Analytics.holder.get().getSettingsReporter().sendViewShown(AnalyticsEnums.ViewName.main, AnalyticsEnums.PresentationType.page,
					AnalyticsEnums.DisplayType.plain);
		}
		
		getView().setVisibility(View.VISIBLE);
		
		// Runs on each resume, so visibility and detail texts reflect the current capabilities and
		// the current default STB.
		initItems();
	}
	
	@Override
	public void onStop() {
		super.onStop();
		
		// CLOSE REASON EVENT SHOULD ONLY FIRED FOR PHONES
		if (DeviceUtils.isTablet(this.getActivity()) == false) {
			Analytics.holder.get().getSettingsReporter().sendViewClosed(AnalyticsEnums.CloseReason.userViewInteraction);
		}
	}
	
	@Override
	public void onDestroyView() {
	    
	    // CLOSE REASON EVENT SHOULD ONLY FIRED FOR TABLETS
	    if (DeviceUtils.isTablet(this.getActivity()) == true) {
		Analytics.holder.get().getSettingsReporter().sendViewClosed(AnalyticsEnums.CloseReason.userViewInteraction);
	    }
	    super.onDestroyView();
	 }
	
	private void initItems()
	{
		initFavorites();
		
		initParental();
		
		initDevices();
		
		initClosedCaptioning();
		
		initPrivacyLegal();
		
		initOnDemand();
		
		initFeedback();
		
		initSecureWifi();
		
		initAbout();
		
		setupSignOut();
		
		// Mapping must come after every init step, because the init methods assign the row fields
		// that mapItem stores. showLastSettings then needs the filled maps.
		mapItemsToClasses();
		
		showLastSettings();
	}
	
	private void mapItemsToClasses()
	{
		// Clearing first means rows from a previous view do not stay behind as keys when the same
		// items are put again.
		itemClassMap.clear();
		classItemMap.clear();
		
		mapItem(favoritesItem, FavoritesFragment.class);
		mapItem(parentalItem, ChannelBlockingFragment.class);
		mapItem(devicesItem, StbDetailFragment.class);
		mapItem(closedCaptioningItem, CaptionSettingsFragment.class);
		mapItem(privacyLegalItem, PrivacyLegalFragment.class);
		mapItem(onDemandItem, OnDemandSettingsFragment.class);
		mapItem(feedbackItem, FeedbackFragment.class);
		mapItem(secureWifiItem, SecureWifiFragment.class);
		mapItem(aboutItem, AboutFragment.class);
	}
	
	private void mapItem(SettingsMenuItem item, Class<?> clazz)
	{
		itemClassMap.put(item, clazz);
		classItemMap.put(clazz, item);
	}
	
	private void setupSignOut()
	{
		Button signoutButton = (Button) getView().findViewById(R.id.signOutButton);
		signoutButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showLogoutDialog();
			}
		});
		
		// Setting a long click to allow the app to crash for testing purposes.
		if (ActivityUtils.isDebugBuild(getActivity())) {
			signoutButton.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View view) {
					triggerTestCrash();
					return true;
				}
			});
		}
	}
	
	/**
	 * Throws an exception to test crash logging / handling
	 */
	private void triggerTestCrash() {
		Toast.makeText(getActivity(), "Logging non-fatal exception with Crashlytics", Toast.LENGTH_SHORT).show();
		throw new IllegalStateException("Intentional Crash");
	}
	
	/**
	 * Show log out confirmation
	 */
	private void showLogoutDialog() {
		AppLog.debug(TAG, "showLogoutDialog()");
		
		new ConfirmAlertDialog(getActivity()) {

			@Override
			public void onPositive() {
				AppLog.debug(TAG, "onYes() is clicked");

			    // Send signOut event
			    Analytics.holder.get().getSettingsReporter().sendSignOut();
			    AppLog.debug(TAG, "EventGateway signOutConfirmed");
			    // The sign-out event is sent and the event sender flushed before
			    // SettingsActivity.onLogoutDialogFinished runs. The host activity must be a
			    // SettingsActivity for that cast to succeed.
			    Analytics.holder.get().getEventSender().flush();
			    AppLog.debug(TAG, "EventGateway flushMessages");
			    ((SettingsActivity) SettingsMenuFragment.this.getActivity()).onLogoutDialogFinished();
			    AppLog.debug(TAG, "onLogoutDialogFinished() is called");
			}
		}.setTitle(R.string.log_out)
		.setMessage(R.string.log_out_message)
              .show();
	}
	
	private View.OnClickListener itemClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View item) {
			// Selection is updated and the class name saved before navigating, so the stored page
			// matches the last clicked row.
			updateSelection(item);
			Class<?> clazz = itemClassMap.get(item);
			
			Preferences.holder.get().setString(lastSettingsKey, clazz.getName());
			
			navigator.navigateTo(clazz);
		}
	};
	
	private View.OnClickListener closedCaptioningClickListener = new View.OnClickListener() {
		
		@Override
		//leaving lint to not show Android Style warnings because we've already done the appropriate Build version check
		@TargetApi(19)
		public void onClick(View v) {
			// On API 19 and later the system captioning settings screen opens instead of an in-app
			// page, so the row is neither selected nor stored as the last page. Older versions
			// fall through to normal row handling, which shows CaptionSettingsFragment.
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
				startActivityForResult(new Intent(Settings.ACTION_CAPTIONING_SETTINGS), 0);
			} else {
				itemClickListener.onClick(v);
			}
		}
	};
	
	private void initClosedCaptioning()
	{
		closedCaptioningItem = (SettingsMenuItem) getView().findViewById(R.id.settingMenuItemClosedCaptioning);
		closedCaptioningItem.setOnClickListener(closedCaptioningClickListener);
		
		// The captions row, like the parental row, is shown only when the account can watch.
		// Hidden rows stay mapped but are skipped by showLastSettings.
		int visibility = CapabilitiesService.SERVICE.get().canWatch() ? View.VISIBLE : View.GONE;
		closedCaptioningItem.setVisibility(visibility);
	}
	
	private void initOnDemand()
	{
		onDemandItem = (SettingsMenuItem) getView().findViewById(R.id.settingMenuItemOnDemand);
		onDemandItem.setOnClickListener(itemClickListener);
		
		int visibility = CapabilitiesService.SERVICE.get().canWatchOnDemand() ? View.VISIBLE : View.GONE;
		onDemandItem.setVisibility(visibility);
	}
	
	private void initDevices()
	{
		devicesItem = (SettingsMenuItem) getView().findViewById(R.id.settingMenuItemDevices);
		// Shows the default STB's name or its MAC address, or an empty string when devices are
		// unsupported.
		devicesItem.setDetailsText(getStbName());
		devicesItem.setOnClickListener(itemClickListener);
		
		int visibility = isDevicesSupported() ? View.VISIBLE : View.GONE;
		devicesItem.setVisibility(visibility);
	}
	
	private void initParental()
	{
		parentalItem = (SettingsMenuItem) getView().findViewById(R.id.settingMenuItemParental);
		parentalItem.setOnClickListener(itemClickListener);
		
		int visibility = CapabilitiesService.SERVICE.get().canWatch() ? View.VISIBLE : View.GONE;
		parentalItem.setVisibility(visibility);
	}
	
	private void initFavorites()
	{
		favoritesItem = (SettingsMenuItem) getView().findViewById(R.id.settingMenuItemFavorites);
		favoritesItem.setOnClickListener(itemClickListener);
		int numFavorites;
		// The favourite count is shown only with guide support and full headend info. Otherwise
		// the row keeps whatever detail text it already had.
		if (isDevicesSupported() && hasHeadendInfo() ) {
			numFavorites = ChannelService.SERVICE.get().getFavoriteCount();
			favoritesItem.setDetailsText(numFavorites + " favorite channels"); //TODO: Pull out hard-coded string
		}
		
		int visibility = isDevicesSupported() ? View.VISIBLE : View.GONE;
		favoritesItem.setVisibility(visibility);
	}
	
	private void initPrivacyLegal()
	{
		privacyLegalItem = (SettingsMenuItem) getView().findViewById(R.id.settingMenuItemPrivacyLegal);
		privacyLegalItem.setOnClickListener(itemClickListener);
		privacyLegalItem.setVisibility(View.VISIBLE);
	}
	
	private void initFeedback()
	{
		feedbackItem = (SettingsMenuItem) getView().findViewById(R.id.settingMenuItemFeedback);
		feedbackItem.setOnClickListener(itemClickListener);
		feedbackItem.setVisibility(View.VISIBLE);
	}
	
	private void initSecureWifi()
	{
		secureWifiItem = (SettingsMenuItem) getView().findViewById(R.id.settingMenuItemSecureWifi);
		secureWifiItem.setOnClickListener(itemClickListener);
		
		// Secure Wi-Fi is offered only on API 18 and later.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
			secureWifiItem.setVisibility(View.VISIBLE);
		} else {
			secureWifiItem.setVisibility(View.GONE);
		}
	}
	
	private void initAbout()
	{
		aboutItem = (SettingsMenuItem) getView().findViewById(R.id.settingMenuItemAbout);
		aboutItem.setOnClickListener(itemClickListener);
		// The About row appears only in debug builds.
		if(ActivityUtils.isDebugBuild(getActivity())) {
			aboutItem.setVisibility(View.VISIBLE);
		}
		else {
			aboutItem.setVisibility(View.GONE);
		}
	}
	
	private void showLastSettings()
	{
		//ignore this if not a tablet, which shows a single fragment on launch
		if (!DeviceUtils.isTablet(getActivity()))
		{
			return;
		}
		
		Class<?> lastSettingsClass = null;
		
		try {
			// Any failure in restoring the stored page falls through to the fallback below. A
			// class that cannot be loaded throws, and a class with no mapped row gives a null item
			// whose getVisibility call throws; the Throwable handler catches both. A stored row
			// that is hidden also falls through.
			lastSettingsClass = Class.forName(Preferences.holder.get().getString(lastSettingsKey));
			SettingsMenuItem item = classItemMap.get(lastSettingsClass);
			if (item.getVisibility() == View.VISIBLE)
			{
				// performClick runs the row's own listener, so on API 19 and later the
				// closed-captioning row opens the system screen rather than a page.
				item.performClick();
				return;
			}
		} catch (Throwable e) {
			Log.e(TAG, "showLastSettingsFragment()" + e);
		}
		
		// Fall back to the first visible item
		Iterator it = itemClassMap.keySet().iterator();
		SettingsMenuItem menuItem;
		boolean clicked = false;
		
		while (!clicked && it.hasNext())
		{
			menuItem = (SettingsMenuItem) it.next();
			if (menuItem.getVisibility() == View.VISIBLE)
			{
				menuItem.performClick();
				clicked = true;
			}
		}
	}
	
	private String getStbName()
	{
		String stbNameString = "";
		// Returns an empty string unless devices are supported and both an STB root and a default
		// STB exist. A null or empty name falls back to the MAC address.
		if (isDevicesSupported() && StbManager.holder.get().getStbRoot() != null && StbManager.holder.get().getDefaultStb() != null)
		{
                    Stb stbInfo = StbManager.holder.get().getDefaultStb();
                    String stbName = stbInfo.getName();
			
                    if (stbName != null && stbName.length() != 0)
                    {
                        // Device for has defined lets use that.
                        stbNameString = stbName; 
                    }
                    else
                    {
                        // Just show the mac address for no device name
                        stbNameString = stbInfo.getMacAddress();
                    } 
		}
		return stbNameString;
	}
	
	private void updateSelection(View item) {
		Set<SettingsMenuItem> keys = itemClassMap.keySet();
		Iterator<SettingsMenuItem> iterator = keys.iterator();
		
		SettingsMenuItem speedbumpItem;
		
		while (iterator.hasNext()) {
			speedbumpItem = iterator.next();
			// Rows are compared by identity, so only the clicked row is marked selected and every
			// other mapped row is cleared. A view that is not in the map leaves all rows
			// unselected.
			speedbumpItem.setIsSelected(speedbumpItem == item);
		}
	}
	
	public void setNavigator(SettingsNavigator navigator) {
		this.navigator = navigator;
	}
	
	private boolean isDevicesSupported() {
		return CapabilitiesService.SERVICE.get().canViewGuide();
	}
	
	private boolean hasHeadendInfo() {
		// Each link in the chain is checked in order, and && stops at the first null, so the later
		// getters are never called on a null object.
		return (StbManager.holder.get().getDefaultStb() != null &&
			    StbManager.holder.get().getStbRoot() != null &&
				StbManager.holder.get().getStbRoot().getStbInfo() != null &&
				StbManager.holder.get().getStbRoot().getStbInfo().getHeadend() != null);
	}
	
}
