/*
 * Runs on-demand title searches and shows the results as a list, or on tablets as a list or grid.
 * A query comes from the launch intent or the search field. doSearch clears both adapters, shows a
 * zero-count header and a cancelable progress dialog, then creates a VodNmdSearchLoader with this
 * activity as its callback. onResult closes the dialogs and either shows an error dialog or fills
 * the header count and both adapters with the same list. The fields query, searchTask and
 * hasResults carry state between these steps, and hasResults also picks the analytics call made on
 * resume.
 */
package com.braranex.android.ui.vod.search;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.BHTV.R;
import com.braranex.android.service.analytics.Analytics;
import com.braranex.android.service.analytics.AnalyticsEnums;
import com.braranex.android.service.networkstatus.NetworkStatus;
import com.braranex.android.service.vod.VodMinorCategoryList;
import com.braranex.android.service.vod.VodNmdSearchLoader;
import com.braranex.android.ui.dialogs.TechnicalErrorDialog;
import com.braranex.android.ui.base.LoggedInActivity;
import com.braranex.android.ui.navigation.NavigationBarHelper;
import com.braranex.android.ui.search.SearchAutoCompleteTextView;
import com.braranex.android.ui.search.SearchQueryListener;
import com.braranex.android.ui.utils.DeviceUtils;
import com.braranex.android.ui.vod.dialog.DialogTracker;
import com.braranex.android.ui.vod.minor.VodItemClickListener;
import com.braranex.android.ui.vod.minor.VodMinorGridAdapter;
import com.braranex.android.ui.vod.minor.VodMinorListAdapter;
import com.braranex.android.ui.vod.minor.VodMinorToggleViewControl;
import com.braranex.android.util.AppLog;
import com.braranex.android.util.async.TaskHandle;

public class VodSearchActivity extends LoggedInActivity implements VodNmdSearchLoader.Callback,
		SearchAutoCompleteTextView.SearchShowButtonsListener, SearchQueryListener,
		VodMinorToggleViewControl.ViewChangeListener {
	
	private static final String TAG = VodSearchActivity.class
			.getSimpleName();
	NavigationBarHelper navigationControl;
	private VodMinorGridAdapter gridAdapter;
	private VodMinorListAdapter listAdapter;
	private View deleteButton;
	private ImageView deleteIcon;
	private VodMinorToggleViewControl minorToggleControl;
	private TextView headerResultText;
	private ListView searchContentListView;
	private SearchAutoCompleteTextView searchEdit;
	private GridView searchGridView;
	private Button backButton;
	private TextView noResultsText;
	private VodItemClickListener itemClickListener;
	private String query;
	/**
	 * Handle of the most recent loader, read by the progress dialog's cancel listener so
	 * cancelling stops that search.
	 */
	private TaskHandle searchTask;
	private String backKey;
	private LinearLayout resultHeader;
	/**
	 * Set on the first successful onResult and never cleared, so once any search has answered
	 * (even with zero hits) resumes report a result count.
	 */
	private boolean hasResults = false;

	/**
	 * Starts a fresh search screen carrying the back label; a search screen calling this finishes
	 * itself so copies do not pile up on the back stack.
	 */
	public static void launchWithBackKey(Activity activity, String backKey) {
		Intent i = new Intent(activity, VodSearchActivity.class);
		i.putExtra("backKey", backKey);
		activity.startActivity(i);

		if (activity instanceof VodSearchActivity) {
			activity.finish();
		}

	}

	/**
	 * Like launchWithBackKey, but also passes a query that onCreateHook runs at once.
	 */
	public static void launchWithQuery(Activity activity, String queryString,
			String backKey) {
		Intent i = new Intent(activity, VodSearchActivity.class);
		i.putExtra("query", queryString);
		i.putExtra("backKey", backKey);
		activity.startActivity(i);

		if (activity instanceof VodSearchActivity) {
			activity.finish();
		}
	}

	@Override
	protected void onCreateHook(Bundle savedInstanceState) {

		setContentView(R.layout.vod_search_activity);

		navigationControl = new NavigationBarHelper(this);

		// backKey serves as the back button text, the navigation bar's back query and the click
		// listener's back label.
		backKey = getIntent().getStringExtra("backKey");
		query = getIntent().getStringExtra("query");
		setupBackButton(backKey);

		setupSearchEdit();

		setupDeleteButton();

		// Kept INVISIBLE rather than GONE so its space is held until onResult reveals it.
		resultHeader = (LinearLayout) findViewById(R.id.vodSearchResultHeader);
		if (resultHeader != null) {
			resultHeader.setVisibility(View.INVISIBLE);
		}
		deleteIcon = (ImageView) findViewById(R.id.vodSearchDeleteIcon);

		navigationControl.setBackQuery(backKey);
		setBackButtonLabel(backKey);
		headerResultText = (TextView) findViewById(R.id.searchQueryHeaderResult);
		searchGridView = (GridView) findViewById(R.id.searchGridListView);
		// Only some layouts include the grid, so gridAdapter stays null without it and every later
		// use checks for that.
		if (searchGridView != null) {
			gridAdapter = new VodMinorGridAdapter(this, R.layout.vod_minor_showcard);
			searchGridView.setAdapter(gridAdapter);
		}
		searchContentListView = (ListView) findViewById(R.id.searchContentListView);
		searchContentListView.setVisibility(View.VISIBLE);
		// Tablets use the adapter's default form; phones pass two flags to the other constructor.
		if (DeviceUtils.isTablet(this)) {
			listAdapter = new VodMinorListAdapter(this);
		} else {
			listAdapter = new VodMinorListAdapter(this, Boolean.FALSE, Boolean.TRUE);
		}
		searchContentListView.setAdapter(listAdapter);
		// One listener built on listAdapter serves both views; it fits the grid too because
		// onResult hands both adapters the same list, so positions match.
		itemClickListener = new VodItemClickListener(this, listAdapter, backKey, getString(R.string.search));
		searchContentListView.setOnItemClickListener(itemClickListener);
		searchContentListView.setOnScrollListener(scrollListener);

		if(searchGridView != null) {
		
		searchGridView.setOnItemClickListener(itemClickListener);
		searchGridView.setOnScrollListener(scrollListener);
		}
		minorToggleControl = (VodMinorToggleViewControl) findViewById(R.id.minorToggleButton);
		// Only tablets show the toggle and get view-change callbacks; on phones the list set
		// visible above stays the only view.
		if (DeviceUtils.isTablet(this)) {
			minorToggleControl.setListViewDefault();
			minorToggleControl.setVisibility(View.VISIBLE);
			minorToggleControl.setListener(this);
		} 
		
		backButton = (Button) findViewById(R.id.phoneHeaderBackButton);
		backButton.setText(backKey);
		
		// The size bits of screenLayout are compared one size at a time: normal screens cap the
		// back label at 5 ems and small ones at 3, ellipsized at the end; larger screens keep the
		// full label.
		if((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL) {
			backButton.setEms(5);
			backButton.setEllipsize(TextUtils.TruncateAt.END);
			}
		if((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL) {
			backButton.setEms(3);
			backButton.setEllipsize(TextUtils.TruncateAt.END);
			}

		noResultsText = (TextView) findViewById(R.id.noResultsText);
		// noResultsText must be looked up before any doSearch call, because updateNoResultsText
		// uses it without a null check.
		updateNoResultsText(false, false);

		// A query passed in the intent runs at once. Without one, the screen waits for the search
		// field to call doSearch.
		if (query != null) {
			doSearch(query);
		}

	}

	@Override
	protected void onPauseLoggedIn() {
		Analytics.holder.get().getSearchTracker().trackViewClosed(AnalyticsEnums.CloseReason.userViewInteraction);
	}
	
	
	@Override
	protected boolean handleNotLoggedIn() {
		// Tracked dialogs are closed before the base class deals with the logged-out state.
		DialogTracker.dismissAll();
		return super.handleNotLoggedIn();
	}
	
	@Override
	protected void onResumeLoggedIn() {
		// After a result, the view event includes listAdapter's item count; before one, the plain
		// view event is sent.
		if (hasResults) {
			Analytics.holder.get().getSearchTracker().trackViewWithCount(AnalyticsEnums.ViewName.main,
					AnalyticsEnums.PresentationType.page,
					AnalyticsEnums.DisplayType.list, listAdapter.getCount());
		} else {
			Analytics.holder.get().getSearchTracker().trackView(AnalyticsEnums.ViewName.main,
					AnalyticsEnums.PresentationType.page,
					AnalyticsEnums.DisplayType.list);
		}
	}

	
	/**
	 * Shared by list and grid; it reports the first visible position only when scrolling settles
	 * to idle, not on every scroll step.
	 */
	AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
		
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
				Analytics.holder.get().getSearchTracker().trackScrollPosition(view.getFirstVisiblePosition());
			}
		}
		
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {		
		}
	};
	@Override
	public void onViewTypeChanged(VodMinorToggleViewControl.ViewType type) {
		// Shows exactly one of the two views, and the grid only when the layout has one.
		if (type.equals(VodMinorToggleViewControl.ViewType.GRID_VIEW)) {
			if(searchGridView != null) {
			searchGridView.setVisibility(View.VISIBLE); }
			searchContentListView.setVisibility(View.GONE);
		} else {
			if(searchGridView != null) {
			searchGridView.setVisibility(View.GONE);}
			searchContentListView.setVisibility(View.VISIBLE);
		}

	}
	
	@Override
	public void onNetworkTypeChanged(NetworkStatus newStatus, NetworkStatus prevStatus) {
		
		super.onNetworkTypeChanged(newStatus, prevStatus);
		
		// This only reacts when the new network is connected. If it cannot play the same video as
		// the previous one, the dialogs are closed and the screen finishes.
		if (newStatus.isConnected() && !newStatus.allowsSameVideoAs(prevStatus)) {
			DialogTracker.dismissAll();
			finish();
		}
	}

	@Override
	public void onResult(String queryString, VodMinorCategoryList vodNmdSearch,
			Throwable exception, boolean cached) {
		// A result is ignored unless isActivityCreated reports true.
		if (isActivityCreated()) {

			// The progress dialog opened by doSearch is closed for every result, failures
			// included.
			dismissProgressDialogs();

			if (exception != null || vodNmdSearch == null) {
				// On failure the header and adapters stay as doSearch left them: emptied, with a
				// zero count.
				showDialog(new TechnicalErrorDialog(this).setError(exception));
				return;
			}

			if (resultHeader != null) {
				resultHeader.setVisibility(View.VISIBLE);
			}
			hasResults = true;
			if (headerResultText != null) {
				// A null result list counts as zero results in the header.
				String txt = getResources().getString(
						R.string.SearchTitlesHeaderFormat, queryString,
						vodNmdSearch.getResults() == null ? 0 : vodNmdSearch.getResults().size());
				headerResultText.setText(highlightTitle(txt, queryString));
			}

			// An empty or null list shows the "no results" text; an empty list still goes on to
			// the adapters below.
			if (vodNmdSearch.getResults() == null
					|| vodNmdSearch.getResults().size() == 0) {
				updateNoResultsText(true, false);
				// The adapters cannot take a null list; doSearch has already emptied them.
				if (vodNmdSearch.getResults() == null)
					return;
			}
			listAdapter.setEvents(vodNmdSearch.getResults());
			if (gridAdapter != null) {
				gridAdapter.setEvents(vodNmdSearch.getResults());
			}

		}

	}

	/**
	 * Colours the header after the query. Math.min keeps the start inside the text: with query
	 * "cat" and a 3-character header, start is min(4, 3) = 3, giving an empty span instead of an
	 * out-of-range one.
	 */
	private Spannable highlightTitle(String headerText, String shownQuery) {
		Spannable wordToSpan = new SpannableString(headerText);

		// The span starts one character past the query's length, so it assumes the formatted
		// header begins with the query followed by one separator. With query "cat", the colouring
		// starts at index 4. The query is the one the header was formatted with.
		wordToSpan.setSpan(new ForegroundColorSpan(getResources().getColor(
				R.color.TWCSteel)), Math.min(shownQuery.length() + 1, headerText.length()), headerText.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		return wordToSpan;

	}

	/**
	 * Called by the search field and by onCreateHook. It resets the delete icon first, and a blank
	 * query such as "   " returns there, leaving query, the adapters and the header unchanged.
	 */
	@Override
	public void doSearch(final String queryString) {

		AppLog.info(TAG, "doSearch() queryString=", queryString);
		onTextCleared();

		if (queryString.trim().length() == 0)

			return;
		else {
			updateNoResultsText(false, false);

		}

		// Stored only for non-blank queries, so query always holds the last search actually
		// started.
		query = queryString;

		if (queryString.trim().length() == 0)
			return;

		else {

			// Old results are cleared before the new request, so a failed search leaves the list
			// empty, not stale.
			listAdapter.clearEvents();
			if (gridAdapter != null) {
				gridAdapter.clearEvents();
			}

			if (headerResultText != null) {
				String txt = getResources().getString(
						R.string.SearchTitlesHeaderFormat, queryString, 0);
				headerResultText.setText(highlightTitle(txt, queryString));
			}
			// Cancelling the dialog shows the "cancelled" text and cancels the current searchTask;
			// the loader itself is not started until after this dialog is shown.
			showCancelableProgressDialog("Loading...",
					new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							AppLog.info(TAG, "doSearch() search cancelled");
							// we need to cancel
							if (searchTask != null) {
								updateNoResultsText(true, true);

								searchTask.cancel(true);
							}

						}
					});
			Analytics.holder.get().getSearchTracker().trackSearch(AnalyticsEnums.FilterKind.userDefined, queryString,
					AnalyticsEnums.ProductType.OnDemand);
			// onResult receives the outcome of this loader, with queryString passed back for the
			// header.
			searchTask = new VodNmdSearchLoader(queryString, true, this);

		}

	}

	@Override
	public void onTextEntered() {
		if(deleteIcon != null) {
		deleteIcon.setImageDrawable(getResources().getDrawable(R.drawable.x_circle_icon));
		}
	}

	@Override
	public void onTextCleared() {
		if(deleteIcon != null) {
		deleteIcon.setImageDrawable(getResources().getDrawable(R.drawable.search_mag_white_small));}
	}

	/**
	 * Tapping clears the field, restores the magnifier icon and reopens the search history.
	 */
	private void setupDeleteButton() {
		deleteButton = findViewById(R.id.vodSearchDelete);
		if (deleteButton != null) {
			deleteButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					searchEdit.setText("");
					onTextCleared();
					searchEdit.showSearchHistoryDelayed();
				}
			});

		}
	}

	/**
	 * Registers this activity as the field's search initiator so submitted queries reach doSearch,
	 * then focuses the field and shows history right away.
	 */
	private void setupSearchEdit() {
		searchEdit = (SearchAutoCompleteTextView) findViewById(R.id.vodSearchTextEdit);
		if (searchEdit != null) {
			searchEdit.setSearchInitiator(this);
			searchEdit.setParentActivity(this);
			searchEdit.setShowButtonsListener(this);
			searchEdit.requestFocus();
			searchEdit.showSearchHistoryDelayed();
		}
	}

	/**
	 * Hidden: text set to the cancelled message but not shown. Visible and cancelled: cancelled
	 * message. Visible only: no-results message.
	 */
	private void updateNoResultsText(boolean visible, boolean cancelled) {
		noResultsText.setVisibility(visible ? View.VISIBLE : View.GONE);
		if (!visible || cancelled) {
			noResultsText.setText(R.string.SearchCancelled);
		} else {
			noResultsText.setText(R.string.SearchNoResults);
		}
	}

}
