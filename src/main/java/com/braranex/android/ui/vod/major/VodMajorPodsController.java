/*
 * Shows a major category as a vertical stack of pods inside a scroll view, one pod per media list
 * in the loaded category list. loadPods and reloadPods start a VodCategoryListTask; its callback
 * rebuilds every pod from the result or shows an error dialog. Pods call back here for show-all,
 * which opens the full list screen, and for item taps, which open an event dialog unless one is
 * already open. refreshRecentlyViewed fetches the recently watched list in the background. It then
 * either updates the first pod in place or reloads all pods so that pod appears or disappears. The
 * dialogShowing flag is set while an event dialog is open, and it also stops reloads from showing
 * a progress dialog.
 */
package com.braranex.android.ui.vod.major;

import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.BHTV.R;
import com.braranex.android.service.analytics.Analytics;
import com.braranex.android.service.analytics.AnalyticsEnums;
import com.braranex.android.service.ServiceManager;
import com.braranex.android.service.vod.VodCategoriesRootElement;
import com.braranex.android.service.vod.VodCategoryList;
import com.braranex.android.service.vod.VodCategoryListTask;
import com.braranex.android.service.vod.VodEvent;
import com.braranex.android.service.vod.VodManager;
import com.braranex.android.service.vod.VodMediaList;
import com.braranex.android.ui.dialogs.AlertDialogBuilder;
import com.braranex.android.ui.dialogs.TechnicalErrorDialog;
import com.braranex.android.ui.base.BHNBaseActivity;
import com.braranex.android.ui.vod.VodViewType;
import com.braranex.android.ui.vod.dialog.VodEventDialogs;
import com.braranex.android.ui.vod.minor.VodMinorActivity;
import com.braranex.android.util.async.BackgroundTask;

public class VodMajorPodsController implements
		DialogInterface.OnCancelListener, VodCategoryListTask.CategoryListCallback, VodMajorPod.VodMajorPodListener {
	private static final String TAG = VodMajorPodsController.class.getSimpleName();
	
	private VodCategoryListTask request;
	private VodCategoriesRootElement category;
	private VodCategoryList categoryList;
	private ScrollView scrollView;
	private BHNBaseActivity activity;
	private LinearLayout podsLayout;
	/**
	 * True from the moment an event dialog opens until its dismiss listener runs.
	 */
	private boolean dialogShowing = false;
    
	
	public VodMajorPodsController(BHNBaseActivity activity) {
		this.activity = activity;
		scrollView = (ScrollView) activity.findViewById(R.id.vodMajorPodsScrollView);
		podsLayout = (LinearLayout) activity.findViewById(R.id.vodMajorPodsLinearLayout);
	}
	
    public void loadPods(VodCategoriesRootElement category) {
    	// Pods stay hidden until the new list arrives; onCategoryListLoaded shows them again only
    	// on success.
    	hidePods();
    	this.category = category;
    	
		if (request != null)
			request.cancel(true);
		
		String message = activity.getResources()
				.getString(R.string.vodloading)
				.replace("%0", category.getName());
		
		activity.showProgressDialog(message);
		request = new VodCategoryListTask(category.getUri(), false, this);
    }
    
    public void hidePods() {
    	scrollView.setVisibility(View.GONE);
    }
    
    public void showPods() {
    	scrollView.setVisibility(View.VISIBLE);
		// Keeps the scroll view itself from taking focus or clicks.
		scrollView.setFocusable(false);
		scrollView.setFocusableInTouchMode(false);
		scrollView.setClickable(false);
    }
    
    public boolean hasPods() {
    	// True only when a list has loaded and the pods are on screen.
    	return (scrollView.getVisibility() == View.VISIBLE) && (categoryList != null);
    }
    
	/**
	 * Needs the category set by an earlier loadPods. Unlike loadPods, it leaves the current pods
	 * visible. It skips the progress dialog while an event dialog is open; when shown, that dialog
	 * can be cancelled, which reaches onCancel and cancels the request.
	 */
	public void reloadPods() {
		
		if (!dialogShowing) {
			String message = activity.getResources()
				.getString(R.string.vodloading)
				.replace("%0", category.getName());
			
			activity.showCancelableProgressDialog(message, this);
		}
		request = new VodCategoryListTask(category.getUri(), false, this);
	}
	
	public void refreshRecentlyViewed() {
		new BackgroundTask() {
			@Override
			protected Object work() {
				return fetchRecentlyViewed();
			}
			
			@Override
			protected void deliverResult(Object result, Throwable throwable, boolean canceled) {
				deliverRecentlyViewed((VodMediaList) result, throwable, canceled);
			}
		}.start();
	}

	/**
	 * Called from the background work step started by refreshRecentlyViewed.
	 */
	protected VodMediaList fetchRecentlyViewed() {
		return VodManager.instance.get().getPlaybackTracker().getRecentlyWatchedMediaList();
	}

	/**
	 * Acts only when the service is ready and the activity is created. A non-empty recent list
	 * updates the existing recently viewed pod in place, or reloads all pods when there is no such
	 * pod yet. An empty or null list reloads only if that pod is still shown, so it gets removed.
	 * The throwable and canceled arguments are not read, so a fetch that returns no result counts
	 * as empty.
	 */
	protected void deliverRecentlyViewed(VodMediaList result, Throwable throwable, boolean canceled) {
		if (ServiceManager.isReady() && activity.isActivityCreated()) {
			if ((result != null) &&  (result.getMedia() != null) && (result.getMedia().size() != 0)) {
				if (hasRecentlyViewed()) {
					// The recently viewed pod is child 0 because populatePods adds pods in result
					// order and hasRecentlyViewed just checked the first result.
					VodMajorPod rvPod = (VodMajorPod) podsLayout.getChildAt(0);
					rvPod.updateRecentlyViewed();
				}
				else {
					reloadPods();
				}
			}
			else {
				if (hasRecentlyViewed()) {
					reloadPods();
				}
			}
		}
		else {
			Log.w(TAG, "refreshRecentlyViewed().deliverResult() ignore because not logged in or not created");
		}
	}
	
	private boolean hasRecentlyViewed() {
		try {
			// Any failure here, such as no list loaded yet, empty results or media, or an
			// unexpected type, is caught and treated as no recently viewed pod.
			VodMediaList cat = ((VodMediaList) ((VodCategoryList) this.categoryList).getResults().get(0)); 
			// pull the first event from within the recently viewed category
			VodEvent event = (VodEvent) cat.getMedia().get(0);
			return event.isInRecentlyViewed();
		}
		catch (Throwable t) {
			return false;
		}
	}

	@Override
	public void onShowAllSelected(final VodMediaList list) {
		 Analytics.holder.get().getOnDemandEventTracker().userSelected(AnalyticsEnums.SelectionAction.click, list.getName(), 0, 0, null, null);
		Intent intent = new Intent(activity, VodMinorActivity.class);
		// The whole media list goes into the intent, with the major category name alongside it.
		intent.putExtra("mediaList", list);
		intent.putExtra("majorCat", category.getName());
		activity.startActivityForResult(intent, 0);
	}

	@Override
	public void onMediaItemSelected(final VodEvent event, final VodMediaList list) {
		// Taps are dropped while an event dialog is open. The parental notice does not set the
		// flag, so it can be shown again on the next tap.
		if (!dialogShowing) {
			if (event.isParentalRestricted()) {

				activity.showDialog(new AlertDialogBuilder(activity)
						.setTitle(R.string.vodTitleAssetNotAvailable)
						.setMessage(R.string.vodParentalBlocked));
			}
			else {
				dialogShowing = true;
				
				VodEventDialogs.showEventOrSeries(activity, event, 
						categoryList.getName(), false, list.getName(),
	            	new DialogInterface.OnDismissListener() {
	                	@Override
	                	public void onDismiss(DialogInterface dialog) {
	                		dialogShowing = false;
	                	}
	            	}
				);
			}
		}
	}

	@Override
	public void onCategoryListLoaded(String uri, VodCategoryList categoryList, Throwable throwable, boolean canceled) {
		request = null;
						
		// On success, the pods are shown and rebuilt before the progress dialog goes away.
		// Otherwise the dialog is dismissed and the exception, or else an empty-category message,
		// is shown.
		if ((categoryList != null) && (categoryList.getResults() != null) && (categoryList.getResults().size() != 0)) {
            Analytics.holder.get().getOnDemandEventTracker().viewShown(category.getName(), AnalyticsEnums.PresentationType.page, AnalyticsEnums.DisplayType.pods);
			showPods();
			this.categoryList = categoryList;
			populatePods();
			activity.dismissProgressDialogs();
		} 
		else {
			activity.dismissProgressDialogs();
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
	
	private void populatePods() {
		// Removes the old pods so a reload replaces them instead of adding to them.
		podsLayout.removeAllViews();
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		
		for (int i = 0; i < categoryList.getResults().size(); i++) {
			VodViewType viewType = VodViewType.VOD_MAJOR_POD;
			// Every pod gets the VOD_MAJOR_POD view type, and this controller is passed twice as a
			// callback target.
			VodMajorPod pod = new VodMajorPod(activity, 
				(VodMediaList) categoryList.getResults().get(i), viewType, this, this);
			
			// disable show all for the recently viewed category (the one list without a uri)
			if (categoryList.getResults().get(i).getUri() == null)
				pod.setShowAllEnabled(false);
			
			pod.styleVODMajorPodView();
			pod.setLayoutParams(params);
			podsLayout.addView(pod);
		}
	}
	
	@Override
	public void onCancel(DialogInterface arg0) {
		// Runs when the cancelable progress dialog from reloadPods is cancelled, and stops the
		// pending load.
		if (request != null) {
			// cancel the pending request
			request.cancel(true);
			request = null;
		}
	}

}
