/*
 * Drives the top navigation bar for whichever activity hosts it. The constructor finds the bar's
 * views, sends every button to onClick, and sets which buttons are enabled, visible or dimmed from
 * the host's class and from CapabilitiesService. Button clicks start the chosen screen with a
 * task-clearing intent and finish the host, so screens replace one another instead of stacking.
 * The search field swaps in for the button row through showSearch and hideSearch, and a submitted
 * query comes back through doSearch. If the layout has no navigation bar the view fields stay
 * null, and hideSearch and onActivityResumed check for that.
 */
package com.braranex.android.ui.navigation;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.BHTV.R;
import com.braranex.android.service.capabilities.CapabilitiesService;
import com.braranex.android.service.capabilities.CapabilityType;
import com.braranex.android.service.livestreaming.LiveStreamingService;
import com.braranex.android.service.livestreaming.StreamingChannel;
import com.braranex.android.ui.base.BHNApplication;
import com.braranex.android.ui.dialogs.AlertDialogBuilder;
import com.braranex.android.ui.guide.GuideActivity;
import com.braranex.android.ui.home.LiveVodLauncher;
import com.braranex.android.ui.livetv2.LiveTv2ActivityResolver;
import com.braranex.android.ui.login.LoginNavigator;
import com.braranex.android.ui.devicepopover.DevicePopover;
import com.braranex.android.ui.rdvr2.ConflictActivity;
import com.braranex.android.ui.rdvr2.Rdvr2Activity;
import com.braranex.android.ui.rdvr2.RecordingViewBinder;
import com.braranex.android.ui.search.SearchAutoCompleteTextView;
import com.braranex.android.ui.search.SearchQueryListener;
import com.braranex.android.ui.search.SearchTitlesActivity;
import com.braranex.android.ui.settings.SettingsActivity;
import com.braranex.android.ui.utils.DeviceUtils;
import com.braranex.android.ui.utils.SppImages;
import com.braranex.android.ui.vod.major.VodMajorActivity;
import com.braranex.android.ui.vod.minor.VodMinorActivity;
import com.braranex.android.ui.vod.network.VodNetworkItemsActivity;
import com.braranex.android.ui.vod.network.VodNetworkTierActivity;
import com.braranex.android.ui.vod.search.VodSearchActivity;
import com.braranex.android.util.AppLog;

public class NavigationBarHelper implements View.OnClickListener, SearchQueryListener {

	private static final String TAG = NavigationBarHelper.class.getSimpleName();
	
	private Activity activity;
	
	private View navigationBar;
	
	private View buttonLayout;
	
	private Button liveTvButton;
	
	private Button guideButton;
	
	private Button dvrButton;
	
	private Button vodButton;
	
	private ImageButton stbButton;
	
	private ImageButton settingsButton;
	
	private ImageButton searchButton;
	
	private ImageButton searchCloseButton;
	
	private View searchTextGroup;
	
	private SearchAutoCompleteTextView searchText;
	
	private DevicePopover devicePopover;
	
	/**
	 * Passed on as the "back" extra, or to VodSearchActivity, when a search launches. The host
	 * sets it through setBackQuery, and it may be null.
	 */
	private String backQuery;
	
	private Button oohButton;
	
	private View rootView;
	
	/**
	 * Everything here depends on the host layout containing navigationBarLayout. Without it no
	 * view is looked up and no listener is set.
	 */
	public NavigationBarHelper(Activity activity) {
		this.activity = activity;
		
		navigationBar = activity.findViewById(R.id.navigationBarLayout);
		if (navigationBar != null) {
			SppImages.applySppLogo((ImageView) activity.findViewById(R.id.sppBhnLogo), activity);
			
			buttonLayout = navigationBar.findViewById(R.id.navigationBarButtonLayout);
			
			liveTvButton = (Button) navigationBar.findViewById(R.id.navigationBarLiveTvButton);
			
			guideButton = (Button) navigationBar.findViewById(R.id.navigationBarGuideButton);
			dvrButton = (Button) navigationBar.findViewById(R.id.navigationBarDvrButton);
			vodButton = (Button) navigationBar.findViewById(R.id.navigationBarVODButton);
			stbButton = (ImageButton) navigationBar.findViewById(R.id.navigationBarStbButton);
			oohButton = (Button) navigationBar.findViewById(R.id.oohButton);
			
			// The host gets popover callbacks only when it implements PopoverCallback. The third
			// argument is false only when the host is an Rdvr2Activity.
			if (activity instanceof DevicePopover.PopoverCallback) {
				devicePopover = new DevicePopover(stbButton, (DevicePopover.PopoverCallback) activity, !(activity instanceof Rdvr2Activity));
			} else {
				devicePopover = new DevicePopover(stbButton, null, !(activity instanceof Rdvr2Activity));
			}
			
			settingsButton = (ImageButton) navigationBar.findViewById(R.id.navigationBarSettingsButton);
			searchButton = (ImageButton) navigationBar.findViewById(R.id.navigationBarSearchButton);
			searchCloseButton = (ImageButton) navigationBar.findViewById(R.id.navigationBarSearchCloseButton);
			
			searchTextGroup = navigationBar.findViewById(R.id.navigationBarSearchTextGroup);
			// The search field starts hidden so the button row shows first.
			searchTextGroup.setVisibility(View.GONE);
			searchText = (SearchAutoCompleteTextView) navigationBar.findViewById(R.id.navigationBarSearchText);
			// Registers this helper so that a query submitted from the field arrives at doSearch.
			searchText.setSearchInitiator(this);
			searchText.setParentActivity(activity);
			
			DeviceUtils.setClickListeners(this, liveTvButton, guideButton, dvrButton, vodButton, stbButton, settingsButton,
					searchButton, searchCloseButton, oohButton);
			
			// Enabled state (from the current screen) and alpha (from capabilities) are set
			// independently, so a button can be enabled yet dimmed. The live TV and VOD visibility
			// checks run again on every hideSearch.
			updateEnabledState();
			updateNavButtons();
			updateLiveTvButton();
			updateVodButton();
			
			initSearchBar();
			
			// Kept so that hosts can read it through getRootView.
			rootView = activity.findViewById(R.id.navigationBarRoot);
			rootView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
				@Override
				public void onViewAttachedToWindow(View view) {
					// do nothing
				}
				
				@Override
				public void onViewDetachedFromWindow(View view) {
					// do nothing
				}
			});
		}
	}
	
	public View getRootView() {
		return rootView;
	}
	
	private void initSearchBar() {
	}
	
	/**
	 * Closes the search field first, so the button row comes back even when nothing launches.
	 * Example: "  " trims to length 0 and returns right after hideSearch. VOD screens hand the
	 * query to VodSearchActivity. Every other host opens SearchTitlesActivity with "query" and
	 * "back" extras and finishes itself.
	 */
	@Override
	public void doSearch(String queryString) {
		AppLog.info(TAG, "doSearch() queryString=", queryString);
		hideSearch();
		
		if(queryString.trim().length() == 0)
			return;
		
		if (isVodScreen()) {
			VodSearchActivity.launchWithQuery(activity, queryString, backQuery);
		} else {
			Intent intent = createIntent(SearchTitlesActivity.class);
			intent.putExtra("query", queryString);
			intent.putExtra("back", backQuery);
			activity.startActivity(intent);
			activity.finish();
		}
	}
	
	/**
	 * Each screen's own button is disabled, so tapping the current section does nothing. On a
	 * GuideActivity the guide button is off, and on a DVR or ConflictActivity screen the DVR
	 * button is off. The stb and search buttons are shown or removed rather than disabled.
	 */
	private void updateEnabledState() {
		liveTvButton.setEnabled(!LiveTv2ActivityResolver.isLiveTv2Activity(activity.getClass()));
		vodButton.setEnabled(!(activity instanceof VodMajorActivity));
		guideButton.setEnabled(! (activity instanceof GuideActivity));
		dvrButton.setEnabled(! (RecordingViewBinder.isDvrActivity(activity) || (activity instanceof ConflictActivity)));
		stbButton.setVisibility(isStbVisible() ? View.VISIBLE : View.GONE);
		settingsButton.setEnabled(! (activity instanceof SettingsActivity));
		searchButton.setVisibility(isSearchAllowed() ? View.VISIBLE : View.GONE);
	}
	
	/**
	 * Search is offered on the guide, on the title search results and on any VOD screen.
	 * hideSearch also checks this, so it never brings the search button back on other screens.
	 */
	private boolean isSearchAllowed() {
		return activity instanceof GuideActivity
		|| activity instanceof SearchTitlesActivity
		|| isVodScreen();
	}
	
	/**
	 * The stb button appears only on the guide, DVR and title search screens.
	 */
	private boolean isStbVisible() {
		return activity instanceof GuideActivity
		|| RecordingViewBinder.isDvrActivity(activity)
		|| activity instanceof SearchTitlesActivity;
	}
	
	/**
	 * Decides whether search is allowed, and in doSearch whether a query goes to VOD search.
	 */
	private boolean isVodScreen() {
		return activity instanceof VodMajorActivity
		|| activity instanceof VodMinorActivity
		|| activity instanceof VodNetworkItemsActivity
		|| activity instanceof VodSearchActivity
		|| activity instanceof VodNetworkTierActivity;
	}
	
	/**
	 * Dispatches by comparing the view with the stored buttons. Guide and DVR go through
	 * launchIfCapable, which checks authorization first; live TV and VOD go to LiveVodLauncher.
	 * The close button works in two steps: with text present it clears the field and reopens the
	 * history, and on an empty field it closes search.
	 */
	@Override
	public void onClick(View view) {
		if (view == liveTvButton) {
			LiveVodLauncher.launchLiveTv(activity, true, null);
		} else if (view == guideButton) {
			launchIfCapable(CapabilityType.ViewGuide, R.string.guidErrorHeader, GuideActivity.class);
		} else if (view == dvrButton) {
			launchIfCapable(CapabilityType.DvrOperations, R.string.dvrErrorHeader, RecordingViewBinder.dvrActivityClass);
		} else if (view == vodButton) {
			LiveVodLauncher.launchVod(activity, true);
		} else if (view == stbButton) {
			// Rebuilds the popover's list before each showing.
			devicePopover.refreshList();
			devicePopover.showAtView(view);
		} else if (view == settingsButton) {
			// Records Settings as the last activity before leaving, as launchIfCapable does for
			// its target.
			LoginNavigator.saveLastActivity(SettingsActivity.class);
			activity.startActivity(createIntent(SettingsActivity.class));
			activity.finish();
		} else if (view == searchButton) {
			showSearch();
		} else if (view == searchCloseButton) {
			if ((searchText.getText() == null) || (searchText.getText().length() == 0)) {
				hideSearch();
			} else {
				searchText.setText("");
				searchText.showSearchHistoryDelayed();
			}
		}
	}
	
	/**
	 * Hosts call this on resume so that a popover or search field left open earlier does not
	 * linger. Both calls are guarded for a layout without the bar.
	 */
	public void onActivityResumed() {
		if (devicePopover != null) {
			devicePopover.dismiss();
		}
		
		hideSearch();
	}
	
	/**
	 * Replaces the button row with the search field, focuses it and opens the search history.
	 */
	private void showSearch() {
		buttonLayout.setVisibility(View.GONE);
		searchTextGroup.setVisibility(View.VISIBLE);
		searchText.requestFocus();
		searchText.showSearchHistoryDelayed();
		
		// Hide the search button while editing.
		searchButton.setVisibility(View.GONE);
	}
	
	/**
	 * Public so that hosts can close search themselves. The null check covers hosts whose layout
	 * had no navigation bar. Live TV and VOD visibility are recomputed because the button row is
	 * shown again.
	 */
	public void hideSearch() {
		if (buttonLayout != null) {
			buttonLayout.setVisibility(View.VISIBLE);
			if (isSearchAllowed()) {
				searchButton.setVisibility(View.VISIBLE);
			}
			searchTextGroup.setVisibility(View.GONE);
			
			updateLiveTvButton();
			updateVodButton();
		}
	}
	
	/**
	 * When BHNApplication's check is false, the VOD button is removed from the bar entirely.
	 */
	private void updateVodButton() {
		int visibility = (BHNApplication.getInstance().isSdkAtLeastEight()) ? View.VISIBLE : View.GONE;
		vodButton.setVisibility(visibility);
	}
	
	/**
	 * Same as updateVodButton, but for live TV and using its own BHNApplication check.
	 */
	private void updateLiveTvButton() {
		int visibility = (BHNApplication.getInstance().isSdkVersionAtLeast8()) ? View.VISIBLE : View.GONE;
		liveTvButton.setVisibility(visibility);
	}
	
	/**
	 * On success the intent is built before the last activity is saved, because the channel extra
	 * depends on the previous value. Going from live TV to the guide adds the most recently viewed
	 * channel. Without authorization an alert appears: the VOD header gets the fixed modem
	 * message, and any other header gets the capability service's message for that capability.
	 */
	private void launchIfCapable(CapabilityType capability, int errorHeaderStringId, Class<?> launchActivityClass) {
		if (CapabilitiesService.SERVICE.get().isAuthorizedFor2(capability)) {
			Intent intent = createIntent(launchActivityClass);
			if (LiveTv2ActivityResolver.isLiveTv2Activity(LoginNavigator.getLastActivity())
					&& launchActivityClass == GuideActivity.class) {
				addChannelExtra(intent);
			}
			LoginNavigator.saveLastActivity(launchActivityClass);
			activity.startActivity(intent);
			activity.finish();
		} else {
			if (errorHeaderStringId == R.string.vodErrorHeader) {
				new AlertDialogBuilder(activity).setTitle(errorHeaderStringId).setMessage(R.string.vodModem).show();
			} else {
				new AlertDialogBuilder(activity)
					.setTitle(errorHeaderStringId)
					.setMessage(CapabilitiesService.SERVICE.get().getMessageFor2(capability))
					.show();
			}
		}
	}
	
	/**
	 * On Honeycomb and later, NEW_TASK with CLEAR_TASK starts the target as the root of a fresh
	 * task and clears the activities already in it. Earlier versions get a plain intent, and only
	 * the caller's finish() removes the host.
	 */
	private Intent createIntent(Class<?> launchActivityClass) {
		Intent intent = new Intent(activity, launchActivityClass);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		}
		return intent;
	}
	
	public void setBackQuery(String backQuery) {
		this.backQuery = backQuery;
	}
	
	/**
	 * Dims the buttons whose capability is not available.
	 */
	private void updateNavButtons() {
		// Only alpha changes, so a dimmed button still takes clicks; for guide and DVR,
		// launchIfCapable then shows the capability error. Capabilities are read here only once,
		// during construction.
		if (CapabilitiesService.SERVICE.get().canDvrOperations()) {
			enableView(dvrButton);
		} else {
			disableView(dvrButton);
		}
		
		if (CapabilitiesService.SERVICE.get().canViewGuide()) {
			enableView(guideButton);
		} else {
			disableView(guideButton);
		}
		
		if (CapabilitiesService.SERVICE.get().canWatchLive()) {
			enableView(liveTvButton);
		} else {
			disableView(liveTvButton);
		}
		
		if (CapabilitiesService.SERVICE.get().canWatchOnDemand()) {
			enableView(vodButton);
		} else {
			disableView(vodButton);
		}
		
	}
	
	/**
	 * View alpha exists only from Honeycomb, so on older versions buttons are never dimmed.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void enableView(View view) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			view.setAlpha(1.0f);
	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void disableView(View view) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			view.setAlpha(0.4f);
	}
	
	/**
	 * Leaves the intent unchanged when LiveStreamingService has no recently viewed channel.
	 */
	private void addChannelExtra(Intent intent) {
		StreamingChannel recentChannel = LiveStreamingService.instance.get().getFirstRecentlyViewedChannel();
		if (recentChannel != null) {
            intent.putExtra("AUTO_SCROLL_CHANNEL_NUMBER", recentChannel.getChannelNumber());
        }
	}
	
}
