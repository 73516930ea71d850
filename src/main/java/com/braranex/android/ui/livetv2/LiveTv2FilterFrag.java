/*
 * Builds the live TV filter and sort panel: one LiveTv2FilterRow per filter from
 * ChannelFilterManager, plus three sort check boxes that each set a sort order on LiveTvModel.
 * onCreateView registers a model listener that rebuilds the rows on load, refreshes row highlights
 * when the filter changes, and re-syncs the check boxes when the sort order changes. Tapping a row
 * selects its filter, or falls back to all channels if that filter is already active. A filter
 * with no channels only shows a toast. While the fragment is resumed, a runnable re-checks the row
 * highlights once a minute.
 */
package com.braranex.android.ui.livetv2;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.BHTV.R;
import com.braranex.android.service.ServiceManager;
import com.braranex.android.service.analytics.Analytics;
import com.braranex.android.service.livestreaming.filter.AllChannelsFilter;
import com.braranex.android.service.livestreaming.filter.ChannelFilter;
import com.braranex.android.service.livestreaming.filter.ChannelFilterManager;
import com.braranex.android.ui.utils.ScrollViewWithOverScrollListener;

public class LiveTv2FilterFrag extends Fragment {

	private ScrollViewWithOverScrollListener filterScrollView;
	private ViewGroup filterContainer;
	private CheckBox sortNetworkCheckBox;
	private CheckBox sortTitleCheckBox;
	private CheckBox sortChannelNumberCheckBox;

	/**
	 * This runnable should only be scheduled/cancelled
	 * by the scheduleRefresh() and cancelRefresh() methods
	 */
	private final Runnable periodicRefresher = new Runnable() {
		@Override
		public void run() {
			// When services aren't ready the runnable returns without rescheduling, which ends the
			// cycle until the next onResume.
			if (ServiceManager.isReady()) {
				refreshRowSelections();
				scheduleRefresh();
			}
		}
	};

	private void scheduleRefresh() {
		// Cancelling first keeps at most one pending copy of the runnable, so repeated calls never
		// stack refreshes.
		cancelRefresh();
		// Posted on filterContainer, so onCreateView must have run before onResume schedules it.
		// 60 * 1000 ms is one minute.
		filterContainer.postDelayed(periodicRefresher, 60 * 1000);
	}

	private void cancelRefresh() {
		filterContainer.removeCallbacks(periodicRefresher);
	}

	private LiveTvListenerAdapter filterChangeListener = new LiveTvListenerAdapter() {

		@Override
		public void onLoaded() {
			// Rows are built only while the model is loaded, so they are rebuilt here once it
			// loads.
			populateFilterRows();
		}

		@Override
		public void onError(Throwable exception) {
		}

		@Override
		public void onChannelFilterChanged(ChannelFilter filter) {
			refreshRowSelections();
		}

		@Override
		public void onSortOrderChanged(LiveTvModel.SortOrder sortOrder) {
			updateSortChecks();
		}
	};

	private View.OnClickListener filterClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Every child of filterContainer is a LiveTv2FilterRow given this listener in
			// populateFilterRows, so the cast holds.
			LiveTv2FilterRow filterRow = (LiveTv2FilterRow) v;

			ChannelFilter filter = filterRow.getChannelFilter();
			ChannelFilter streamingFilter = LiveTvModel.holder.get().getChannelFilter();

			// Filters are compared by name. Tapping the already active filter toggles back to
			// AllChannelsFilter, so a second tap on the same row ends on all channels.
			if (streamingFilter != null && filter.getName().equals(streamingFilter.getName())) {
				filter = new AllChannelsFilter();
			}

			// Analytics records the filter finally chosen, including the all-channels fallback,
			// even when that filter then turns out to be empty.
			Analytics.holder.get().getLiveTvEventTracker().filterSelected(filter.getName());

			// An empty filter is never applied: the user sees a toast and the current filter
			// stays. The name "Favorites", compared ignoring case, gets its own wording.
			if (filter.getChannels().size() == 0) {
				if (!filter.getName().equalsIgnoreCase("Favorites")) {
					Toast.makeText(getActivity(), "No " + filter.getName() + " shows are available at this time.", Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(getActivity(), "No Favorite channels are available at this time.", Toast.LENGTH_LONG).show();
				}
			} else {
				LiveTvModel.holder.get().setSelectedFilter(filter);
			}
		}
	};

	private ScrollViewWithOverScrollListener.OverScrollListener overScrollListener = new ScrollViewWithOverScrollListener.OverScrollListener() {
		@Override
		public void onOverScroll(int scrollY) {
			// A negative scrollY means the panel was pulled past its top, which pauses playback
			// through the model.
			if (scrollY < 0) {
				LiveTvModel.holder.get().notifyPlaybackPaused();
			}
		}
	};

	public LiveTv2FilterFrag() {}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Inflated without a parent. The returned view is attached to the container by the
		// fragment framework.
		View rootView = inflater.inflate(R.layout.livetv2_filter_frag, null);

		filterScrollView = (ScrollViewWithOverScrollListener) rootView.findViewById(R.id.liveTv2FilterScrollView);
		filterScrollView.setOverScrollListener(overScrollListener);

		filterContainer = (ViewGroup) rootView.findViewById(R.id.liveFilterContainer);
		// If the model is already loaded, populateFilterRows builds the rows right away. Otherwise
		// the listener's onLoaded builds them later.
		LiveTvModel.holder.get().addListener(filterChangeListener);

		populateFilterRows();


		sortNetworkCheckBox = (CheckBox) rootView.findViewById(R.id.liveSortNetworkAZ);
		sortNetworkCheckBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				LiveTvModel.holder.get().setSortOrder(LiveTvModel.SortOrder.CallLetterAscending);
			}
		});

		sortTitleCheckBox = (CheckBox) rootView.findViewById(R.id.liveSortTitleAZ);
		sortTitleCheckBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				LiveTvModel.holder.get().setSortOrder(LiveTvModel.SortOrder.ShowNameAscending);
			}
		});

		sortChannelNumberCheckBox = (CheckBox) rootView.findViewById(R.id.liveSortByChannelNumber);
		sortChannelNumberCheckBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				LiveTvModel.holder.get().setSortOrder(LiveTvModel.SortOrder.ChannelNumber);
			}
		});

		// Sets the initial checked state and colors to match the model's current sort order.
		updateSortChecks();

		return rootView;
	}

	/**
	 * The box matching the current order is checked and blue, and the others are unchecked and
	 * white. An order outside these three leaves all boxes unchecked.
	 */
	private void updateSortChecks() {
		if (LiveTvModel.holder.get().getSortOrder() == LiveTvModel.SortOrder.CallLetterAscending) {
			sortNetworkCheckBox.setTextColor(getResources().getColor(R.color.SPPBlue));
			sortNetworkCheckBox.setChecked(true);
		} else {
			sortNetworkCheckBox.setTextColor(getResources().getColor(R.color.TWCWhite));
			sortNetworkCheckBox.setChecked(false);
		}

		if (LiveTvModel.holder.get().getSortOrder() == LiveTvModel.SortOrder.ShowNameAscending) {
			sortTitleCheckBox.setTextColor(getResources().getColor(R.color.SPPBlue));
			sortTitleCheckBox.setChecked(true);
		} else {
			sortTitleCheckBox.setTextColor(getResources().getColor(R.color.TWCWhite));
			sortTitleCheckBox.setChecked(false);
		}

		if (LiveTvModel.holder.get().getSortOrder() == LiveTvModel.SortOrder.ChannelNumber) {
			sortChannelNumberCheckBox.setTextColor(getResources().getColor(R.color.SPPBlue));
			sortChannelNumberCheckBox.setChecked(true);
		} else {
			sortChannelNumberCheckBox.setTextColor(getResources().getColor(R.color.TWCWhite));
			sortChannelNumberCheckBox.setChecked(false);
		}
	}

	private void populateFilterRows() {
		// Old rows are cleared first so repeated loads don't duplicate them. While the model isn't
		// loaded, the container stays empty.
		filterContainer.removeAllViewsInLayout();

		if (LiveTvModel.holder.get().isLoaded()) {
			for (ChannelFilter filter : ChannelFilterManager.instance.get().getFilters()) {
				LiveTv2FilterRow filterRowView = (LiveTv2FilterRow) LiveTv2FilterRow.inflate(getActivity(), R.layout.livetv2_filter_row, null);

				filterRowView.setChannelFilter(filter);
				filterRowView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
				filterRowView.setOnClickListener(filterClickListener);

				filterContainer.addView(filterRowView);
			}
		}
	}

	private void refreshRowSelections() {
		// Each row re-reads the selected filter itself, so this only walks the children and asks
		// each one to refresh.
		for (int i = 0; i < filterContainer.getChildCount(); i++) {
			View child = filterContainer.getChildAt(i);
			LiveTv2FilterRow row = (LiveTv2FilterRow) child;
			row.refreshSelectionIndicator();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Scheduling here and cancelling in onPause keep the minute refresh running only while the
		// fragment is resumed.
		scheduleRefresh();
	}

	@Override
	public void onPause() {
		super.onPause();
		cancelRefresh();
	}
}
