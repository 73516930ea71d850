/*
 * Screen for browsing a network's on-demand catalogue, started with the extras parentUri,
 * parentType, parentName, networkLogoUri and navPath, and optionally a serialized
 * VodNetworkMediaList. When parentType is "category_list" it loads and lists categories; otherwise
 * it shows a media list, either the one passed in or one it loads from parentUri. Tapping a
 * category either opens a new instance of this activity for a nested category list, or loads that
 * category's media and then opens a child instance with the result (or the event dialog when there
 * is exactly one event). A media list grows by pages: the row count is the server's total, and
 * drawing a row past the loaded events fetches the next page once; that page arrives in onResult
 * and is appended by showMediaList.
 */
package com.braranex.android.ui.vod.network;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.BHTV.R;
import com.braranex.android.service.analytics.Analytics;
import com.braranex.android.service.analytics.AnalyticsEnums;
import com.braranex.android.service.networkstatus.NetworkStatus;
import com.braranex.android.service.vod.VodEvent;
import com.braranex.android.service.vod.VodNetworkCategoryList;
import com.braranex.android.service.vod.VodNetworkCategoryTask;
import com.braranex.android.service.vod.VodNetworkMediaList;
import com.braranex.android.service.vod.VodNetworkMediaListLoader;
import com.braranex.android.ui.dialogs.TechnicalErrorDialog;
import com.braranex.android.ui.base.LoggedInActivity;
import com.braranex.android.ui.navigation.NavigationBarHelper;
import com.braranex.android.ui.utils.ImageSize;
import com.braranex.android.ui.utils.UrlImageView;
import com.braranex.android.ui.vod.VodListScrollListener;
import com.braranex.android.ui.vod.dialog.DialogTracker;
import com.braranex.android.ui.vod.dialog.VodEventDialogs;
import com.braranex.android.ui.vod.search.VodSearchActivity;
import com.braranex.android.util.AppLog;
import com.braranex.android.util.ListUtils;
import com.braranex.android.util.UrlUtils;

import java.util.ArrayList;

public class VodNetworkItemsActivity extends LoggedInActivity implements
		VodNetworkCategoryTask.NetworkCategoryCallback,
		VodNetworkMediaListLoader.Callback {
	private static final String TAG = VodNetworkItemsActivity.class
			.getSimpleName();

	private TextView titleView;
	private TextView noProgramView;
	private ListView listView;
	private UrlImageView logoImage;

	/**
	 * Set once categories load; the category adapter and the search button title read it.
	 */
	private VodNetworkCategoryList categoryList;
	/**
	 * Most recent media page; its total, start index and page size drive the row count and the
	 * next page's offset.
	 */
	private VodNetworkMediaList mediaList;
	/**
	 * Page waiting to be shown, first taken from the launching intent; its name also goes into
	 * navPath when an event is tapped.
	 */
	private VodNetworkMediaList pendingMediaList;
	/**
	 * All events loaded so far. It stays null until the first page is shown, which is how
	 * showMediaList and onResult tell a first load from a later page.
	 */
	private ArrayList<VodEvent> mediaEvents;
	private ArrayList<String> navPath;
	/**
	 * Set when a page is shown and cleared when the next-page fetch starts, so only one fetch runs
	 * for each page.
	 */
	private boolean awaitingMoreMedia = false;

	private VodNetworkCategoryTask categoryLoader;
	private VodNetworkMediaListLoader mediaLoader;
	/**
	 * Set when a category is tapped; it chooses the onResult branch and supplies
	 * launchChildActivity's uri and type.
	 */
	private VodNetworkCategoryList selectedCategory;
	/**
	 * Blocks further row taps while an event dialog is open.
	 */
	private boolean eventDialogShowing = false;

	private String parentUri;
	private String parentName;
	private String parentType;
	private String networkLogoUri;

	NavigationBarHelper navigationHelper;

	@Override
	protected void onCreateHook(Bundle savedInstanceState) {

		setContentView(R.layout.vod_network_items_activity);
		navigationHelper = new NavigationBarHelper(VodNetworkItemsActivity.this);

		// Needs the extras and parentType to be present, since parentType.equals is called below.
		Bundle extras = getIntent().getExtras();
		parentUri = extras.getString("parentUri");

		parentType = extras.getString("parentType");
		parentName = extras.getString("parentName");
		networkLogoUri = extras.getString("networkLogoUri");

		navPath = getIntent().getStringArrayListExtra("navPath");
		// Present when a parent instance already loaded this media list; showMediaList then shows
		// it without fetching.
		pendingMediaList = (VodNetworkMediaList) getIntent()
				.getSerializableExtra("VodNetworkMediaList");
		AppLog.info(TAG, "onCreateLoggedIn() navPath=" + navPath);

		setupBackButton(parentName);

		titleView = (TextView) findViewById(R.id.networkItemHeaderTitle);
		logoImage = (UrlImageView) findViewById(R.id.networkItemHeaderLogo);
		noProgramView = (TextView) findViewById(R.id.networkItemNoProgram);
		setupSearchButton();

		listView = (ListView) findViewById(R.id.networkItemsListView);
		// Category lists and media lists use different loaders, adapters and click listeners on
		// the same ListView.
		if (parentType.equals("category_list")) {
			loadCategoryList();
		} else {
			showMediaList();
		}

	}

	@Override
	protected void setupSearchButton() {
		ImageButton vodSearchButton = (ImageButton) findViewById(R.id.vodPhoneSearchButton);
		// The layout may have no search button, in which case nothing is wired.
		if (vodSearchButton != null) {
			vodSearchButton.setVisibility(View.VISIBLE);
			vodSearchButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Used as the title only when neither list has loaded yet.
					String title = "Back";

					// prefer the category list name, then the media list name
					if (mediaList != null) {
						title = mediaList.getName();
					}
					if (categoryList != null) {
						title = categoryList.getName();
					}
					VodSearchActivity.launchWithBackKey(
							VodNetworkItemsActivity.this, title);
				}
			});
		}
	}

	@Override
	public void onNetworkTypeChanged(NetworkStatus newStatus,
			NetworkStatus prevStatus) {
		super.onNetworkTypeChanged(newStatus, prevStatus);
		// Leaves the screen only when the new network is connected and does not allow the same
		// video as the previous one.
		if (newStatus.isConnected() && !newStatus.allowsSameVideoAs(prevStatus)) {
			DialogTracker.dismissAll();
			this.finish();
		}
	}

	@Override
	protected void onStopNotLoggedIn() {
		Analytics.holder.get().getOnDemandEventTracker().viewClosed(AnalyticsEnums.CloseReason.userViewInteraction);
	}

	@Override
	protected void onResumeLoggedIn() {
		// The title is set only by showMediaList, so screens that list categories are reported by
		// trackPage instead of here.
		if (titleView.getText().length() > 0) {
			Analytics.holder.get().getOnDemandEventTracker().viewShown(titleView.getText().toString(),
					AnalyticsEnums.PresentationType.page,
					AnalyticsEnums.DisplayType.list);
		}
	}

	@Override
	protected void onPauseHook() {
		navigationHelper.hideSearch();
		
	}

	@Override
	protected boolean handleNotLoggedIn() {
		DialogTracker.dismissAll();
		return super.handleNotLoggedIn();
	}

	private void loadMediaList() {
		// Cancels an earlier media load that is still running before starting a new one, so two
		// loads do not overlap.
		if (mediaLoader != null) {
			mediaLoader.cancel(true);
		}

		// Its result comes back through onResult.
		mediaLoader = new VodNetworkMediaListLoader(parentUri, false, this);
		showProgressDialog(getResources().getString(R.string.loading));
	}

	private void loadCategoryList() {
		// Same cancel-then-replace step as loadMediaList, for category loads.
		if (categoryLoader != null) {
			categoryLoader.cancel(true);
		}
		categoryLoader = new VodNetworkCategoryTask(parentUri, false, this);
		showProgressDialog(getResources().getString(R.string.loading));
	}

	@Override
	public void onNetworkCategoryLoaded(String url,
			VodNetworkCategoryList categoryList, Throwable e, boolean complete) {
		// The spinner is dismissed before the error dialog is shown.
		if (e != null) {
			dismissProgressDialogs();
			showDialog(new TechnicalErrorDialog(this).setError(e));
		} else {
			trackPage(categoryList.getName());
			AppLog.debug(TAG, categoryList.toString());
			navigationHelper.setBackQuery(categoryList.getName());
			setBackButtonLabel(categoryList.getName());
			// The intent's logo is replaced only by a non-empty image URI from the loaded list.
			if (categoryList.getImageUri() != null
					&& categoryList.getImageUri().length() > 0) {
				networkLogoUri = categoryList.getImageUri();
				networkLogoUri = UrlUtils.normalize(networkLogoUri);
			}
			if (logoImage != null) {
				logoImage
						.setUrl(ImageSize.buildImageUrl(
								networkLogoUri + "&sourceType=colorhybrid",
								ImageSize
										.sizeAtLeast(
												getResources()
														.getDimensionPixelSize(
																R.dimen.networkItemHeaderLogoImageWidth),
												getResources()
														.getDimensionPixelSize(
																R.dimen.networkItemHeaderLogoImageHeight))));
			}
			// Stored before the adapter is attached, so getCount sees the new list at once.
			this.categoryList = categoryList;
			dismissProgressDialogs();
			// The empty notice and the row count both follow the results list.
			if (this.categoryList.getCategories().getResults() != null
					&& !this.categoryList.getCategories().getResults().isEmpty()) {
				noProgramView.setVisibility(View.GONE);
			} else {
				noProgramView.setVisibility(View.VISIBLE);
			}
			// Listener, adapter and scroll listener are installed again on every successful load.
			listView.setOnItemClickListener(categoryClickListener);
			listView.setAdapter(categoryAdapter);
			listView.setOnScrollListener(new VodListScrollListener());
			categoryAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onResult(String requestKey,
			VodNetworkMediaList mediaList, Throwable t, boolean fromCache) {
		if (t != null) {
			dismissProgressDialogs();
			showDialog(new TechnicalErrorDialog(this).setError(t));
		} else if (mediaEvents == null
				&& mediaList.getMedia().getResults().size() == 1) {
			// Only one event on the first load: show the event dialog
			// directly.
			dismissProgressDialogs();
			VodEvent event = mediaList.getMedia().getResults().get(0);
			Analytics.holder.get().getOnDemandEventTracker().userSelected(AnalyticsEnums.SelectionAction.click, null, 0, 0, event,
							null);
			VodEventDialogs.showEventDialogsWithLoader(this, event, null,
					ListUtils.appendIfDifferent(navPath, event.getTitle()),
					getBhtvProgressDialog());
		} else if (selectedCategory == null) {
			// we may have multiple events to display, just go straight to the
			// list.
			dismissProgressDialogs();
			// No category was tapped here: this is this screen's own first load or a later page,
			// so it is shown in place.
			pendingMediaList = mediaList;
			showMediaList();
		} else {
			dismissProgressDialogs();
			// a category was selected: open its media list in a new
			// instance of this activity.
			Intent intent = new Intent(VodNetworkItemsActivity.this,
					VodNetworkItemsActivity.class);
			// The child gets the loaded list, so its showMediaList displays it without fetching
			// again.
			intent.putExtra("VodNetworkMediaList", mediaList);
			launchChildActivity(intent,
					ListUtils.withAppended(navPath, mediaList.getName()));
		}
	}

	// VodNetworkCategoryList adapter and listener
	private BaseAdapter categoryAdapter = new BaseAdapter() {
		@Override
		public int getCount() {

			// Count is the loaded results list, which getView indexes by position.
			if (categoryList != null && categoryList.getCategories() != null
					&& categoryList.getCategories().getResults() != null) {
				// Counts the loaded results list, or 0 while nothing has loaded.
				return categoryList.getCategories().getResults().size();
			}
			return 0;
		}

		@Override
		public Object getItem(int i) {
			// Callers must only ask for positions below getCount.
			return categoryList.getCategories().getResults().get(i);
		}

		@Override
		public long getItemId(int i) {
			return 0;
		}

		@Override
		public View getView(final int position, View view, ViewGroup viewGroup) {
			VodNetworkCatergoryListRow row = (VodNetworkCatergoryListRow) view;
			if (row == null) {
				LayoutInflater inflater = (LayoutInflater) viewGroup
						.getContext().getSystemService(
								Context.LAYOUT_INFLATER_SERVICE);
				row = (VodNetworkCatergoryListRow) inflater.inflate(
						R.layout.vod_network_cat_list_row, null);
			} else {
				// Resets a recycled row before it is filled again.
				row.prepareForReuse();
			}
			final VodNetworkCategoryList networkCategory = categoryList
					.getCategories().getResults().get(position);
			row.configureNetworkListItemTitle(networkCategory.getName(),
					networkCategory.getType(),
					networkCategory.getNum_categories());
			// For example "VodNetworkCategoryItem_2" for the third row.
			row.setTag("VodNetworkCategoryItem_" + position);
			return row;
		}
	};

	private AdapterView.OnItemClickListener categoryClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			AppLog.info(TAG, "mediaListOrCategoryListItemClickedListener.onItemClick()");

			// Stored before anything else, since launchChildActivity and onResult read it.
			selectedCategory = (VodNetworkCategoryList) categoryAdapter
					.getItem(position);

			Analytics.holder.get().getOnDemandEventTracker().userSelected(AnalyticsEnums.SelectionAction.click,
							selectedCategory.getName(), 0, position, null, null);
			// A nested category list opens in a new instance, which loads it from
			// selectedCategory's uri.
			if (selectedCategory.getType().equals("category_list")) {
				// it's a category list, just drill down.

				Intent intent = new Intent(VodNetworkItemsActivity.this,
						VodNetworkItemsActivity.class);
				launchChildActivity(intent,
						ListUtils.withAppended(navPath,
								selectedCategory.getName()));
			} else {
				// it's a media list, start loading that list.
				parentUri = selectedCategory.getUri();
				loadMediaList();
			}
		}

	};

	// VodMediaList adapter and listener
	private BaseAdapter mediaAdapter = new BaseAdapter() {
		@Override
		public int getCount() {

			if (mediaList != null) {
				// Uses the server total, not the number loaded. With 120 total and 40 loaded, the
				// list has 120 rows and rows 40 to 119 stay blank until their page arrives.
				return mediaList.getMedia().getTotalResults();
			}
			return 0;
		}

		@Override
		public Object getItem(int i) {
			// Reads the loaded events, so it only works for positions that have already been
			// loaded.
			return mediaEvents.get(i);
		}

		@Override
		public long getItemId(int i) {
			return 0;
		}

		@Override
		public View getView(int position, View view, ViewGroup viewGroup) {
			VodNetworkMediaListRow row = (VodNetworkMediaListRow) view;
			if (row == null) {
				LayoutInflater inflater = (LayoutInflater) viewGroup
						.getContext().getSystemService(
								Context.LAYOUT_INFLATER_SERVICE);
				row = (VodNetworkMediaListRow) inflater.inflate(
						R.layout.vod_network_media_list_row, null);
			} else {
				row.prepareForReuse();
			}
			// Loaded rows are filled. The first blank row drawn while awaitingMoreMedia is set
			// asks for the page after the current one: start 0 with 40 results asks from offset
			// 40.
			if (mediaEvents.size() > position) {
				row.configureNetworkListMediaItem(mediaEvents.get(position));
			} else if (awaitingMoreMedia) {
				// no event info for this view, need to go fetch.
				new VodNetworkMediaListLoader(parentUri, false,
						VodNetworkItemsActivity.this,
						mediaList.getMedia().getStartIndex()
								+ mediaList.getMedia().getNumResults(),
						mediaList.getMedia().getTotalResults());
				// Cleared so other blank rows drawn before the page arrives start no duplicate
				// fetch; showMediaList sets it again.
				awaitingMoreMedia = false;
			}
			row.setTag("VodNetworkMediaItem_" + position);
			return row;
		}
	};

	private AdapterView.OnItemClickListener mediaClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			AppLog.info(TAG, "vodEventItemClickedListener.onItemClick()");

			// Ignores taps while an event dialog is open (the dismiss listener clears the flag) and
			// taps on rows whose page has not arrived yet.
			if (eventDialogShowing || position >= mediaEvents.size()) {
				// do nothing.

			} else {
				VodEvent event = (VodEvent) mediaAdapter.getItem(position);
				DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener() {

					@Override
					public void onDismiss(DialogInterface dialog) {
						eventDialogShowing = false;
					}
				};
				// Set before the dialog opens; the dismiss listener clears it.
				eventDialogShowing = true;
				// navPath gets the name of the shown media list appended.
				VodEventDialogs.showEventDialogs(VodNetworkItemsActivity.this,
						event, dismissListener, ListUtils.withAppended(navPath,
								pendingMediaList.getName()));
			}
		}
	};

	private void trackPage(String pageName) {
		Analytics.holder.get().getOnDemandEventTracker().viewShown(pageName, AnalyticsEnums.PresentationType.page,
						AnalyticsEnums.DisplayType.list);
	}

	private void launchChildActivity(Intent intent, ArrayList<String> navPath) {
		// Reads selectedCategory, so this must run only after a category tap has set it.
		intent.putExtra("parentUri", selectedCategory.getUri());
		intent.putExtra("parentType", selectedCategory.getType());
		// The current header text becomes the child's parentName.
		intent.putExtra("parentName", titleView.getText());
		intent.putExtra("networkLogoUri", networkLogoUri);
		intent.putStringArrayListExtra("navPath", navPath);
		startActivityForResult(intent, 0);
	}

	private void showMediaList() {

		// If null, we are fetching from uri

		if (pendingMediaList == null) {
			// Nothing was passed in or loaded yet, so the list is fetched from parentUri; the
			// result comes back here through onResult.
			loadMediaList();
		} else {
			AppLog.debug(TAG, "vodMediaListReady called. Value of mediaList is ",
					pendingMediaList.toString());
			// Allows the next blank row to start fetching the following page.
			awaitingMoreMedia = true;
			mediaList = pendingMediaList;
			if (mediaList.getMedia().getResults() != null
					&& !mediaList.getMedia().getResults().isEmpty()) {
				noProgramView.setVisibility(View.GONE);
			} else {
				noProgramView.setVisibility(View.VISIBLE);
			}

			if (mediaEvents == null) {
				// this is the first call for event data
				mediaEvents = mediaList.getMedia().getResults();
				// The listener, adapter and scroll listener are installed only once, on the first
				// page.
				listView.setOnItemClickListener(mediaClickListener);
				listView.setAdapter(mediaAdapter);
				listView.setOnScrollListener(new VodListScrollListener());
			} else {
				// this is a continuation call
				mediaEvents.addAll(mediaList.getMedia().getResults());
				// Scrolls to the first new row, for example position 40 for a page starting at 40.
				listView.setSelection(mediaList.getMedia().getStartIndex());
			}

			// Setting the title here also lets onResumeLoggedIn report the view.
			titleView.setText(pendingMediaList.getName());
			navigationHelper.setBackQuery(pendingMediaList.getName());
			setBackButtonLabel(pendingMediaList.getName());
			if (logoImage != null) {
				ImageSize imageSize = ImageSize
						.sizeAtLeast(
								getResources()
										.getDimensionPixelSize(
												R.dimen.networkItemHeaderLogoImageWidth),
								getResources()
										.getDimensionPixelSize(
												R.dimen.networkItemHeaderLogoImageHeight));
				logoImage.setUrl(ImageSize.buildImageUrl(networkLogoUri
						+ "&sourceType=colorhybrid", imageSize));
			}
			// Redraws with the new count and the appended events.
			mediaAdapter.notifyDataSetChanged();
		}
	}
}
