/*
 * Drives the screen that shows one category's events as either a list or a grid, with a letter
 * index for jumping through them. loadCategory empties both adapters, shows a progress dialog and
 * starts a task. The task's callback, onMinorCategoryLoaded, fills both adapters with the same
 * event list or shows an error dialog. Because both views hold the same events in the same order,
 * a position means the same item in either view. That lets the click listener, the letter index
 * and the view toggle share positions, and the toggle carries the scroll position across when it
 * switches views.
 */
package com.braranex.android.ui.vod.major;

import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.BHTV.R;
import com.braranex.android.service.analytics.Analytics;
import com.braranex.android.service.analytics.AnalyticsEnums;
import com.braranex.android.service.vod.VodCategoriesRootElement;
import com.braranex.android.service.vod.VodEvent;
import com.braranex.android.service.vod.VodMinorCategoryList;
import com.braranex.android.service.vod.VodMinorCategoryTask;
import com.braranex.android.ui.base.BHNBaseActivity;
import com.braranex.android.ui.dialogs.AlertDialogBuilder;
import com.braranex.android.ui.dialogs.TechnicalErrorDialog;
import com.braranex.android.ui.utils.DeviceUtils;
import com.braranex.android.ui.utils.FastNavIndexView;
import com.braranex.android.ui.vod.FastNavScrollListener;
import com.braranex.android.ui.vod.VodListScrollListener;
import com.braranex.android.ui.vod.minor.VodItemClickListener;
import com.braranex.android.ui.vod.minor.VodMinorGridAdapter;
import com.braranex.android.ui.vod.minor.VodMinorListAdapter;
import com.braranex.android.ui.vod.minor.VodMinorToggleViewControl;
import com.braranex.android.util.AppLog;

import java.util.ArrayList;

public class VodMajorGristController implements VodMinorCategoryTask.MinorCategoryCallback,
		VodMinorToggleViewControl.ViewChangeListener {
	private BHNBaseActivity activity;
	private ListView listView;
	private GridView gridView;
	private VodMinorToggleViewControl toggleView;
	private VodMinorListAdapter listAdapter;
	private VodMinorGridAdapter gridAdapter;
	private VodItemClickListener itemClickListener;
	private VodCategoriesRootElement category;
	private boolean gridMode;
	private FastNavIndexView fastNavIndexView;

	/**
	 * Looks up every view from the activity's current layout, so that layout must already be set
	 * when this is constructed.
	 */
	public VodMajorGristController(BHNBaseActivity activity) {
		this.activity = activity;
		listView = (ListView) activity.findViewById(R.id.minorListView);
		
		// use the default adapter for tablet
		if (DeviceUtils.isTablet(activity)) {
			listAdapter = new VodMinorListAdapter(activity);
		}
		else {
			listAdapter = new VodMinorListAdapter(activity, 
					Boolean.FALSE,
					Boolean.TRUE);
		}
		listView.setAdapter(listAdapter);
		
		gridView = (GridView) activity.findViewById(R.id.minorGridView);
		gridAdapter = new VodMinorGridAdapter(activity, R.layout.vod_minor_showcard);
		gridView.setAdapter(gridAdapter);
		toggleView = (VodMinorToggleViewControl) activity.findViewById(R.id.minorToggleButton);
		if (toggleView != null) {
			toggleView.setListener(this);
			toggleView.setVisibility(View.GONE);
		}
		
		fastNavIndexView = (FastNavIndexView) activity.findViewById(R.id.fastNavIndexView);
        // The index starts with '#', which jumps to the top; each letter jumps to the position
        // found by indexForLetter.
        fastNavIndexView.setIndexValues("#", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z");
        fastNavIndexView.setFastNavIndexListener(new FastNavIndexView.IndexListener() {
			@Override
			public void onIndexSelected(String indexValue) {
				// Example: tapping 'C' with events sorted Apple, Bee, Cat, Dog gives position 2,
				// while '#' always gives 0.
				int position = 0;
				if (!indexValue.equals("#"))
					position = indexForLetter(indexValue.charAt(0));
				
				AppLog.debug("VodMajorGristController", "fastNav indexValue: " + indexValue);;
				AppLog.debug("VodMajorGristController", "fastNav position: " + position);;
				
				// Only the visible view is scrolled; if both views are gone, the tap changes
				// nothing.
				if (listView.getVisibility() == View.VISIBLE) {
					listView.setSelection(position);
				}
				else if (gridView.getVisibility() == View.VISIBLE) {
					gridView.setSelection(position);
				}
			}
		});
        gridView.setOnScrollListener(new FastNavScrollListener(fastNavIndexView, new VodListScrollListener()));
        listView.setOnScrollListener(new FastNavScrollListener(fastNavIndexView, new VodListScrollListener()));
			// Grid mode, and with it the toggle button, applies on TV devices and tablets; on
			// phones only the list is used.
			gridMode = com.braranex.android.ui.utils.DeviceUtils.isTvDevice(activity) || DeviceUtils.isTablet(activity);
	}
	
	public void loadCategory(VodCategoriesRootElement category) {
		this.category = category;
		listAdapter.setSelectedPosition(-1);	// reset selected position (in case previous selection)
		// Empties both adapters so the previous category's events are not shown while the new one
		// loads.
		listAdapter.setEvents(new ArrayList<VodEvent>());
		gridAdapter.setEvents(new ArrayList<VodEvent>());
		activity.showProgressDialog("Loading " + category.getName() + "...");
		// start the minor category task
		new VodMinorCategoryTask(category.getUri(), false, this, 0, 1000);
		toggleView.setCurrentViewType(gridMode ? VodMinorToggleViewControl.ViewType.GRID_VIEW : VodMinorToggleViewControl.ViewType.LIST_VIEW);
		toggleView.setVisibility(gridMode ? View.VISIBLE : View.GONE);
		// One listener serves both views and is built on the list adapter; this works because both
		// adapters receive the same events, so a grid position picks the same event.
		itemClickListener = new VodItemClickListener(activity, listAdapter, category.getName());
		gridView.setOnItemClickListener(itemClickListener);
		listView.setOnItemClickListener(itemClickListener);
		// Applies the chosen view type at once, making the matching view visible and setting its
		// scroll position.
		onViewTypeChanged(toggleView.getCurrentViewType());
	}
	
	public void hideAll() {
		listView.setVisibility(View.GONE);
		gridView.setVisibility(View.GONE);
		toggleView.setVisibility(View.GONE);
		fastNavIndexView.setVisibility(View.GONE);
	}
	
	@Override
	public void onViewTypeChanged(VodMinorToggleViewControl.ViewType currentViewType) {
		// The position is read from the grid if it is visible and otherwise from the list, even
		// when the list is hidden too. Example: if the grid shows item 12 at the top and the user
		// switches to list, the list is set to start at item 12.
		int lastFirstVisiblePos;
		// keep the scroll position across the switch of views
		if (gridView.getVisibility() == View.VISIBLE) {
			lastFirstVisiblePos = gridView.getFirstVisiblePosition();
		} else {
			lastFirstVisiblePos = listView.getFirstVisiblePosition();
		}

		gridView.setVisibility(currentViewType == VodMinorToggleViewControl.ViewType.GRID_VIEW? View.VISIBLE: View.GONE);
		listView.setVisibility(currentViewType == VodMinorToggleViewControl.ViewType.LIST_VIEW? View.VISIBLE: View.GONE);

		if (gridView.getVisibility() == View.VISIBLE) {
			gridView.setSelection(lastFirstVisiblePos);
		}
		if (listView.getVisibility() == View.VISIBLE) {
			listView.setSelection(lastFirstVisiblePos);
		}
	}

	@Override
	public void onMinorCategoryLoaded(String uri, VodMinorCategoryList minorCategory, Throwable throwable, boolean canceled) {
		activity.dismissProgressDialogs();
		
		// Only a non-empty result fills the adapters. Otherwise they stay empty from loadCategory,
		// and the dialog shows the exception if there is one, or else a message naming the empty
		// category.
		if ((minorCategory != null) && (minorCategory.getResults() != null) && (minorCategory.getResults().size() > 0)) {
			listAdapter.setEvents(minorCategory.getResults());
			gridAdapter.setEvents(minorCategory.getResults());
			// Analytics reports grid on tablets and list everywhere else, whichever view is
			// actually shown.
			AnalyticsEnums.DisplayType displayType = DeviceUtils.isTablet(activity) ? AnalyticsEnums.DisplayType.grid : AnalyticsEnums.DisplayType.list;
			Analytics.holder.get().getOnDemandEventTracker().viewShown(category.getName(), AnalyticsEnums.PresentationType.page, displayType);
		} else if(throwable != null) {
            activity.showDialog(new TechnicalErrorDialog(activity)
            .setError(throwable));
		} else {
            final Object[] args = {
                    category.getName(),
            };
			activity.showDialog(new AlertDialogBuilder(activity)
            .setTitle(R.string.error_header)
            .setFormattedMessage(R.string.EmptyVodCategoryErrorMessage, args));
		}
	}
	
	/**
	 * Walks the list adapter's events in order and returns the position of the first event whose
	 * first alpha-sort letter is at or past the given letter, matched case-insensitively. If none
	 * does, it returns the last position, which is -1 on an empty adapter.
	 */
	private int indexForLetter(char letter) {
		
		char upper = Character.toUpperCase(letter);
		char lastUpper = 'z';
		int foundRangeStart = 0;
		for (int i = 0; i < listAdapter.getCount(); i++) {
			VodEvent event = (VodEvent) listAdapter.getItem(i);
			// Only the first character of the sort key counts, compared in upper case. Example:
			// letter 'c' against Apple, Bee, Cat returns 2; against Apple, Bee alone it finds no
			// match and returns the last position, 1.
			char nextUpper = Character.toUpperCase(event.getAlphaSortOn().toUpperCase().charAt(0));
			
			if (nextUpper >= upper) {
				if (foundRangeStart == 0) { 
					return i;
				}
				else if (foundRangeStart == 1) {
					if (nextUpper == lastUpper) {
						return i - 1;
					}
					else {
						foundRangeStart--;
						lastUpper = nextUpper;
					}
				}
			}
			else if (foundRangeStart != 0) {
				foundRangeStart = 0;
			}
		}
		return listAdapter.getCount() - 1;
	}
}
