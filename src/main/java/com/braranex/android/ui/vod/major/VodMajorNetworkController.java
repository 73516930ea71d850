/*
 * Loads the networks under a major category and shows them as a grid of cards. loadNetworks hides
 * the grid, cancels any pending request and starts a VodCategoryListTask. Its callback,
 * onCategoryListLoaded, either builds a fresh adapter and shows the grid or shows an error dialog.
 * The request field holds at most one task: a load replaces it, while completion and dialog
 * cancellation clear it. Tapping a card opens one of two activities, or a blocking notice for
 * parentally restricted networks, and passes along a two-step navigation path.
 */
package com.braranex.android.ui.vod.major;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;

import com.BHTV.R;
import com.braranex.android.service.analytics.Analytics;
import com.braranex.android.service.analytics.AnalyticsEnums;
import com.braranex.android.service.vod.VodCategoriesRootElement;
import com.braranex.android.service.vod.VodCategoryList;
import com.braranex.android.service.vod.VodCategoryListTask;
import com.braranex.android.service.vod.VodMediaList;
import com.braranex.android.ui.dialogs.AlertDialogBuilder;
import com.braranex.android.ui.dialogs.TechnicalErrorDialog;
import com.braranex.android.ui.base.BHNBaseActivity;
import com.braranex.android.ui.vod.network.VodCategoryGridAdapter;
import com.braranex.android.ui.vod.network.VodNetworkItemsActivity;
import com.braranex.android.ui.vod.network.VodNetworkTierActivity;

import java.util.ArrayList;

public class VodMajorNetworkController implements
		DialogInterface.OnCancelListener, VodCategoryListTask.CategoryListCallback {
	VodCategoryListTask request;
	VodCategoriesRootElement category;
	VodCategoryList categoryList;
	BHNBaseActivity activity;
	GridView gridView;
	private VodCategoryGridAdapter adapter;
	
	public VodMajorNetworkController(BHNBaseActivity activity, GridView gridView) {
		this.activity = activity;
		this.gridView = gridView;
	}
	
	public void loadNetworks(VodCategoriesRootElement category) {
		hideGrid();
		this.category = category;
		
		if (request != null)
			request.cancel(true);
		
		// The loading text is a string resource with a literal %0 placeholder, which is replaced
		// by the category name.
		String message = activity.getResources()
				.getString(R.string.vodloading)
				.replace("%0", category.getName());
		
		activity.showProgressDialog(message);
		request = new VodCategoryListTask(category.getUri(), false, this);
	}
	
	public void showGrid() {
		gridView.setVisibility(View.VISIBLE);
	}
	
	public void hideGrid() {
		gridView.setVisibility(View.GONE);
	}
	
	@Override
	public void onCategoryListLoaded(String uri, VodCategoryList categoryList, Throwable throwable, boolean canceled) {
		// Clears the request first because the task has finished, so a later onCancel has nothing
		// left to cancel.
		request = null;
		activity.dismissProgressDialogs();
		
		// A list with at least one result counts as success. A null list, null results or an empty
		// list falls to the error branch, which shows the exception if there is one and the
		// empty-category message otherwise.
		if ((categoryList != null)
				&& (categoryList.getResults() != null)
				&& (categoryList.getResults().size() != 0)) {
            Analytics.holder.get().getOnDemandEventTracker().viewShown(category.getName(), AnalyticsEnums.PresentationType.page, AnalyticsEnums.DisplayType.grid);

            showGrid();
			this.categoryList = categoryList;
			// A new adapter is built on every successful load. The click listener reads both this
			// adapter and categoryList, so both are set here before any click can arrive.
			adapter = new VodCategoryGridAdapter(this.categoryList, activity);
			gridView.setAdapter(adapter);
			adapter.notifyDataSetChanged();
			gridView.setOnItemClickListener(itemClickListener);
			gridView.setOnScrollListener(scrollListener);
		} 
		else {
			if(throwable != null) {
				activity.showDialog(new TechnicalErrorDialog(activity)
				.setError(throwable));
			}
			else {
				final Object[] args = {
						category.getName(),
				};
				activity.showDialog(new AlertDialogBuilder(activity)
				.setTitle(R.string.error_header)
				.setFormattedMessage(R.string.EmptyVodCategoryErrorMessage, args));
			}
		}
	}

	@Override
	public void onCancel(DialogInterface arg0) {
		if (request != null) {
			// cancel the pending request
			request.cancel(true);
			request = null;
		}
	}
	
	public boolean isGridVisible() {
		return gridView.getVisibility() == View.VISIBLE;
	}
	
	/**
	 * Redraws the current cards; before the first successful load there is no adapter and nothing
	 * happens.
	 */
	public void refreshAdapter() {
		if (adapter != null)
			adapter.notifyDataSetChanged();
	}
	
	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
			// Positions map straight to adapter items, and each item is the VodMediaList for one
			// network.
			VodMediaList list = (VodMediaList) adapter.getItem(position);
            Analytics.holder.get().getOnDemandEventTracker().userSelected(AnalyticsEnums.SelectionAction.click, list.getName(), 0, 0, null, null);

			// The order sets the route: a parental restriction blocks first; a display mode of
			// default, in any letter case, opens the items screen; any other mode, including none,
			// opens the tier screen.
			if (list.isNetworkParentalRestricted()) {

	        	activity.showDialog(new AlertDialogBuilder(activity)
	    		.setTitle(R.string.vodNetworkTitleAssetNotAvailable)
	    		.setMessage(R.string.vodNetworkParentalBlocked));
			}
			else if (list.getTwcTvNetworkDisplayMode() != null && list.getTwcTvNetworkDisplayMode().equalsIgnoreCase("default")) {
				openNetworkItems(list);
			}
			else {
				openNetworkTier(list);
			}
		}
	};
	
	private void openNetworkItems(VodMediaList list) {
		Intent intent = new Intent(activity, VodNetworkItemsActivity.class);
		// The items screen gets the network's uri and type, the category list's name as parent,
		// and the navigation path.
		intent.putExtra("parentUri", list.getUri());
		intent.putExtra("parentType", list.getType());
		intent.putExtra("parentName", categoryList.getName());
		ArrayList<String> navPath = new ArrayList<String>();
		navPath.add(categoryList.getName()); // nav path = category -> selected network
		navPath.add(list.getName());
		intent.putStringArrayListExtra("navPath", navPath);
		activity.startActivityForResult(intent, 0);
	}
	
	private void openNetworkTier(VodMediaList list) {
		Intent intent = new Intent(activity, VodNetworkTierActivity.class);
		intent.putExtra("parentUri", list.getUri());
		intent.putExtra("parentName", categoryList.getName());
		// The tier screen also gets the display mode, which may be null, the logo uri, and the
		// network name, used as both the network name and the current view name.
		intent.putExtra("networkDisplayMode", list.getTwcTvNetworkDisplayMode());
		intent.putExtra("networkLogoUri", list.getImageUri());
		intent.putExtra("networkName", list.getName());
		intent.putExtra("currentViewName", list.getName());
		ArrayList<String> navPath = new ArrayList<String>();
		navPath.add(categoryList.getName()); // nav path = category -> selected network
		navPath.add(list.getName());
		intent.putStringArrayListExtra("navPath", navPath);
		activity.startActivityForResult(intent, 0);
	}
	
	private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // Reports the first visible position only when scrolling comes to rest, not while it
            // is moving.
            if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                Analytics.holder.get().getOnDemandEventTracker().userScrolled(view.getFirstVisiblePosition());
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        }
    };
}
