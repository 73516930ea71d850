/*
 * Shows one media list as a horizontal row of cards in a TwoWayView, under its category name and
 * an optional view-all button. The constructor only inflates the layout; styleVODMajorPodView must
 * be called afterwards to bind the views, set the height and attach the adapter and listeners. The
 * adapter reads mediaList on every call, so replacing the list and resetting the adapter redraws
 * the row. A tap on a card goes to the listener as a selection. A long press on a recently viewed
 * card either starts a drag or, on older systems, asks to remove it, after which
 * updateRecentlyViewed reloads the list.
 */
package com.braranex.android.ui.vod.major;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.BHTV.R;
import com.braranex.android.service.analytics.Analytics;
import com.braranex.android.service.analytics.AnalyticsEnums;
import com.braranex.android.service.vod.VodEvent;
import com.braranex.android.service.vod.VodEventBookmarkTask;
import com.braranex.android.service.vod.VodManager;
import com.braranex.android.service.vod.VodMediaList;
import com.braranex.android.ui.dialogs.ConfirmAlertDialog;
import com.braranex.android.ui.vod.VodShowCard;
import com.braranex.android.ui.vod.VodViewType;
import com.braranex.android.util.async.BackgroundTask;

import org.lucasr.twowayview.TwoWayView;

@SuppressLint("ViewConstructor")
public class VodMajorPod extends LinearLayout implements View.OnClickListener, AdapterView.OnItemClickListener
{
	/**
	 * This is the list the adapter reads live; setMediaList and updateRecentlyViewed replace it.
	 */
	private VodMediaList mediaList;
	private TextView categoryText;
	private TwoWayView listview;
	private boolean showAllEnabled = true;
	private VodViewType podType;
	private VodMajorPodListener vodMajorPodListener;
	private VodMajorPodsController vodMajorListController;
	
	public VodMajorPod(Context context, VodMediaList mediaList, VodViewType podType, VodMajorPodListener vodMajorPodListener, VodMajorPodsController vodMajorListController)
	{
		super(context);
		
		this.mediaList = mediaList;
		this.podType = podType;
		this.vodMajorPodListener = vodMajorPodListener;
		this.vodMajorListController = vodMajorListController;
		
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.vod_pod, this);	
		// The pod tag keeps the raw list name; the card tags in getView remove its spaces.
		this.setTag("VodMajorPod_"+mediaList.getName());
	}
	
	public void setMediaList(VodMediaList mediaList)
	{
		// This only swaps the reference; the row changes once the adapter is reset or notified.
		this.mediaList = mediaList;
	}
	
	public void setvodMajorPodListener(VodMajorPodListener vodMajorPodListener)
	{
		this.vodMajorPodListener = vodMajorPodListener;
	}

	public void styleVODMajorPodView()
	{	
		// The views are bound here and not in the constructor, so listview stays null until this
		// runs.
		categoryText = (TextView)findViewById(R.id.vodPodCategoryText);
		categoryText.setText(mediaList.getName());
		
		Button viewAllButton =  (Button)findViewById(R.id.vodPodViewAll);
		// Editorial lists, and lists with a null or empty URI, get no view-all button; otherwise
		// both the button and the category text call onClick, which sends onShowAllSelected.
		if(mediaList.getType().equalsIgnoreCase("editorial_media_list") ||
			(mediaList.getUri() == null || mediaList.getUri().length() <= 0) )
		{
			viewAllButton.setVisibility(View.GONE);
		}
		else
		{
			viewAllButton.setOnClickListener(this);
			viewAllButton.setVisibility(View.VISIBLE);
			
			// set individual listener to cat text
			categoryText.setOnClickListener(this);
		}

		listview = (TwoWayView)findViewById(R.id.podContainerView);
		ViewGroup.LayoutParams params = listview.getLayoutParams();
		
		// card height plus one fifth of it
		int height;
		if(podType == VodViewType.VOD_MAJOR_FEATURED_POD)
		{
			// The result is truncated to an int. For example, a dimension of 203.5 px gives 203 +
			// 203/5 = 203 + 40 = 243 px.
			height = (int)getResources().getDimension(R.dimen.vodShowCardLayoutFeaturedHeight) 
					+ (int)getResources().getDimension(R.dimen.vodShowCardLayoutFeaturedHeight)/5;
		}
		else
		{
			height = (int)getResources().getDimension(R.dimen.vodShowCardLayoutMajorHeight) 
					+ (int)getResources().getDimension(R.dimen.vodShowCardLayoutMajorHeight)/5;
		}
		
		params.height = height;
		listview.setAdapter(podViewAdapter);
		listview.setOnItemClickListener(this);

		listview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
		{
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
			{
				boolean result = false;
				// The cast holds because getView only ever returns VodShowCard views.
				VodShowCard card = (VodShowCard) view;
			
				// Returning false for cards that are not in recently viewed leaves the normal
				// long-press handling in place.
				if (!card.getVodEvent().isInRecentlyViewed())
					return false;
				
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) 
				{
					card.startDrag();
					// The card is hidden while its drag shadow is being moved.
					card.setVisibility(View.INVISIBLE);
					result = true;
				}
				else {
					// older OS, a drag won't work
					showDeleteDialogForInProgressEvent(card.getVodEvent());
					result = true;
				}
				
				return result;
			}
		});
		
		listview.setOnScrollListener(new TwoWayView.OnScrollListener()
		{
			@Override
			public void onScrollStateChanged(TwoWayView view, int scrollState)
			{
				// The event is reported only when scrolling stops, with the last visible position,
				// so one fling gives one event.
				if (scrollState == TwoWayView.OnScrollListener.SCROLL_STATE_IDLE)
				{	
					Analytics.holder.get().getOnDemandEventTracker().podScrolled(mediaList.getName(), view.getLastVisiblePosition());
				}
			}

			@Override
			public void onScroll(TwoWayView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
			{
			}
		});
		
		podViewAdapter.notifyDataSetChanged();

	}
	
	//--------------------------------------------------------------------------------------

	private BaseAdapter podViewAdapter  = new BaseAdapter()
	{

		@Override
		public int getCount()
		{	
			// The count is read from the list on every call, so an empty list shows no cards.
			return	mediaList.getMedia().size();
		}

		@Override
		public Object getItem(int position)
		{	
			return mediaList.getMedia().get(position);
		}

		@Override
		public long getItemId(int position)
		{
			// The id is the event's hashCode, or -1 for a position out of range; ids are unique
			// only as far as the hash codes differ.
			return position >= 0 && position <  mediaList.getMedia().size() ? 
				mediaList.getMedia().get(position).hashCode() : -1; 
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{	
			// A recycled view is reused as it is; because one pod uses only one layout, a recycled
			// card always fits the pod type.
			VodShowCard showCard = (VodShowCard)convertView;
			if(showCard == null)
			{
				int layout = R.layout.vod_major_showcard;
				if(podType == VodViewType.VOD_MAJOR_FEATURED_POD)
				{
					layout = R.layout.vod_major_showcard_featured;
				}

				LayoutInflater inflater = LayoutInflater.from(parent.getContext());				
				showCard = (VodShowCard) inflater.inflate(layout, parent, false);
			}

			showCard.setVodEvent(mediaList.getMedia().get(position));
			// For example, the name "Kids Shows" at position 3 gives the tag
			// "VodMajorPod_KidsShows_3".
			showCard.setTag("VodMajorPod_"+mediaList.getName().replace(" ", "")+"_"+position);
			return showCard;
		}	
	};

	//--------------------------------------------------------------------------------------

	public interface VodMajorPodListener
	{
		public void onShowAllSelected(VodMediaList mediaList);
		public void onMediaItemSelected(VodEvent event, VodMediaList mediaList);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		VodEvent event = (VodEvent)podViewAdapter.getItem(position);
		// With no listener set the tap is ignored and no analytics event is sent either.
		if (vodMajorPodListener != null)
		{
			Analytics.holder.get().getOnDemandEventTracker().userSelected(AnalyticsEnums.SelectionAction.click, null, position, 0, event, mediaList.getName());
			vodMajorPodListener.onMediaItemSelected(event, mediaList);
		}
	}

	//--------------------------------------------------------------------------------------

	public boolean isShowAllEnabled()
	{
		return showAllEnabled;
	}

	//--------------------------------------------------------------------------------------

	public void setShowAllEnabled(boolean showAllEnabled)
	{
		this.showAllEnabled = showAllEnabled;
	}

	//--------------------------------------------------------------------------------------

	@Override
	public void onClick(View v)
	{
		if (vodMajorPodListener != null)
		{
			// Both the view-all button and the category text end up here.
			vodMajorPodListener.onShowAllSelected(mediaList);
		}
	}

	public VodViewType getPodType()
	{
		return podType;
	}

	//--------------------------------------------------------------------------------------

	public void setPodType(VodViewType podType)
	{
		this.podType = podType;
	}
	
	@SuppressWarnings("deprecation")
	private void showDeleteDialogForInProgressEvent(final VodEvent event)
	{
		new ConfirmAlertDialog(getContext()) {
			@Override
			public void onPositive()
			{
				// On confirmation a VodEventBookmarkTask is created for the event and the row
				// reloads its recently viewed list.
				new VodEventBookmarkTask(event);
				VodMajorPod.this.updateRecentlyViewed();
			}
		}.
		setTitle("Delete").setMessage("Remove \"" + event.getTitle() + "\" from recently viewed?").show();
	}
	
	public void updateRecentlyViewed() {
		// fetchRecentlyViewed supplies work()'s result, and deliverResult passes its arguments on
		// to onRecentlyViewedLoaded.
		BackgroundTask task = new BackgroundTask() {
			@Override
			protected Object work()
			{
				return fetchRecentlyViewed();
			}

			@Override
			protected void deliverResult(Object result, Throwable ex, boolean cancelled)
			{
				onRecentlyViewedLoaded((VodMediaList) result, ex, cancelled);
			}

			protected VodMediaList fetchRecentlyViewed()
			{
				return VodManager.instance.get().getPlaybackTracker().getRecentlyWatchedMediaList();
			}

			protected void onRecentlyViewedLoaded(VodMediaList result, Throwable ex, boolean canceled) {
				// A null or empty result makes the controller reload every pod; any other result
				// replaces this pod's list, and resetting the adapter redraws the row.
				if(result == null || result.getMedia() == null || result.getMedia().size() == 0) {
					vodMajorListController.reloadPods();
				} else {
					VodMajorPod.this.setMediaList(result);
					listview.setAdapter(podViewAdapter);
				}
			}
		};
		task.start();
	}
	
}
