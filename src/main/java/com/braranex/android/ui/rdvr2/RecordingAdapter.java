/*
 * Turns a RecordingList into the flat row list behind the completed-recordings ListView.
 * sortAndRefresh sorts the recordings newest first and flattens them into displayedItems. It may
 * then re-sort that list by title, and it notifies the list view. getCount, getItem, getView and
 * the view-type methods all read displayedItems. Rows are CompletedRecRow views inflated from one
 * of three layouts chosen by getViewType. Edit mode and sort order are kept here; the fragment and
 * the rows read them back.
 */
package com.braranex.android.ui.rdvr2;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.BHTV.R;
import com.braranex.android.service.rdvr2.model.Recording;
import com.braranex.android.service.rdvr2.model.RecordingList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class RecordingAdapter extends BaseAdapter
{
	public enum SortOrder { NAME, DATE };
	
	/**
	 * ListView requires each view type to fall in the range 0 to getViewTypeCount() - 1, so these
	 * three must stay 0, 1 and 2.
	 */
	private final int seriesViewType = 0;
	private final int episodeViewType = 1;
	private final int showViewType = 2;
	
	/**
	 * Starting with an empty list lets getCount and sortAndRefresh work before any recordings are
	 * set.
	 */
	private RecordingList recordings = new RecordingList();
	private SortOrder sortOrder = SortOrder.DATE;
	private boolean editMode;
	private CompletedRecordingsFragment fragment;
	private ArrayList<Recording> displayedItems = new ArrayList<Recording>();
	
	//============================================================================================
	public void setFragment(final CompletedRecordingsFragment fragment)
	{
		this.fragment = fragment;
	}
	
	//============================================================================================
	public void setRecordings(final RecordingList recordings)
	{
		// A null list is ignored, and the previous recordings stay displayed.
		if (recordings != null)
		{
			this.recordings = recordings;
			sortAndRefresh();
		}
	}
	
	//============================================================================================
	public void setSortOrder(final SortOrder sortOrder)
	{
		this.sortOrder = sortOrder;
	}
	
	//============================================================================================
	public SortOrder getSortOrder()
	{
		return sortOrder;
	}
	
	//============================================================================================
	public void sortAndRefresh()
	{
		// The stored RecordingList is sorted in place, so the list object passed to setRecordings
		// is reordered too. Only displayedItems is rebuilt from scratch.
		displayedItems.clear();

		// sort by start time with title sort as tie breaker if needed
		Collections.sort(recordings, new Comparator() 
		{
			public int compare(Object obj1, Object obj2) 
			{
				return compareRecordings((Recording)obj1, (Recording)obj2);
			}

			public int compareRecordings(final Recording rec1, final Recording rec2) 
			{
				// sorts in descending order by start time
				
				int result;
				
				// When start times are equal, the order is decided by lowercase title with a
				// leading article removed. For example, "The Wire" and "Archer" compare as "wire"
				// and "archer", so Archer comes first.
				if (rec2.getStartTimeUtcSec() == rec1.getStartTimeUtcSec())
				{
					String title1 = rec1.getTitle().toLowerCase();
					String title2 = rec2.getTitle().toLowerCase();
					
					title1 = stripArticle(title1);
					title2 = stripArticle(title2);
					
					result = title1.compareTo(title2);
				}
				else
				{
					// rec2 minus rec1 is positive when rec2 starts later, which puts newer
					// recordings first.
					result = (int)(rec2.getStartTimeUtcSec() - rec1.getStartTimeUtcSec());
				}
				
				return result;
			}
		});
		
		for (Recording rec : recordings)
		{
			// A series with one episode is shown as that episode alone. Its expand flag is reset,
			// so getViewType picks the show layout for it.
			if (rec.hasOneEpisode())
			{
				displayedItems.add(rec.getEpisodes().get(0));
				rec.getEpisodes().get(0).setExpandInList(false);
			}
			else
			{
				// Series with multiple episodes OR non-series Show
				
				displayedItems.add(rec);
				
				// Episodes follow their series row only while that series is expanded.
				if (rec.hasMoreThanOneEpisode() && rec.isExpandInList())
				{
					// Series is expanded so show episodes
					
					for (Recording episode : rec.getEpisodes())
					{
						displayedItems.add(episode);
					}
				}
			}
		}
		
		// The title sort is applied to the flattened rows, so episodes of an expanded series are
		// placed by their own titles and no longer sit under their series.
		if (sortOrder == SortOrder.NAME)
		{
			// sort by title
			Collections.sort(displayedItems, new Comparator() 
			{
				public int compare(Object obj1, Object obj2) 
				{
					return compareRecordings((Recording)obj1, (Recording)obj2);
				}
	
				public int compareRecordings(final Recording rec1, final Recording rec2) 
				{
					int result;
					
					String title1 = rec1.getTitle().toLowerCase();
					String title2 = rec2.getTitle().toLowerCase();
					
					title1 = stripArticle(title1);
					title2 = stripArticle(title2);
					
					result = title1.compareTo(title2);
					
					return result;
				}
			});
		}
		
		notifyDataSetChanged();
	}
	
	//============================================================================================
	private String stripArticle(String title)
	{
		// Only the first matching article is removed, and the trailing space is part of each
		// match. For example, "the office" becomes "office", while "theory" is left as it is.
		String[] articles = { "the ", "an ", "a "};
		
		for (int i = 0; i < articles.length; i++)
		{
			String article = articles[i];
			
			if (title.startsWith(article))
			{
				title = title.substring(article.length());
				break;
			}
		}
		
		return title;
	}
	
	//============================================================================================
	@Override
	public int getCount()
	{
		return displayedItems.size();
	}

	//============================================================================================
	@Override
	public Object getItem(final int position)
	{
		return displayedItems.get(position);
	}
	
	//============================================================================================
	@Override
	public long getItemId(final int position)
	{
		// The ID is tied to the Recording object, so a list rebuilt with new objects gives new
		// IDs.
		return System.identityHashCode(displayedItems.get(position));
	}

	//============================================================================================
	@Override
	public View getView(final int position, View convertView, final ViewGroup parent)
	{
		final Recording rec = displayedItems.get(position);
		
		CompletedRecRow rowView = null;
		
		// ListView hands back only views of the same view type, so a recycled row already has the
		// right layout.
		if (convertView != null)
		{
			rowView = (CompletedRecRow)convertView;
		}
		
		if (rowView == null)
		{
			rowView = (CompletedRecRow)View.inflate(fragment.getActivity(), 
					getLayoutForRecording(rec), null);
		}
		
		rowView.setAdapter(this);
		
		// In date order a row heads its section when it is the first or starts on another day
		// than the row above.
		rowView.setRecording(rec, sortOrder == SortOrder.DATE &&
				(position == 0 || !rec.startsOnSameDayAs(displayedItems.get(position - 1))));
		
		return rowView;
	}

	//============================================================================================
	private int getLayoutForRecording(final Recording recording)
	{
		return getLayoutForViewType(getViewType(recording));
	}
	
	//============================================================================================
	private int getLayoutForViewType(final int viewType)
	{
		int layoutResourceId = 0;
		
		switch (viewType)
		{
			case seriesViewType:
				layoutResourceId = R.layout.rdvr2_completed_series_row;
				break;
			case episodeViewType:
				layoutResourceId = R.layout.rdvr2_completed_episode_row;
				break;
			case showViewType:
				layoutResourceId = R.layout.rdvr2_completed_show_row;
				break;
			default:
				// getViewType only returns the three values above.
				throw new IllegalArgumentException("Unrecognized viewType");
		}
		
		return layoutResourceId;
	}
	
	//============================================================================================
	public void setEditMode(final boolean editMode)
	{
		this.editMode = editMode;
		sortAndRefresh();
	}
	
	//============================================================================================
	public boolean isEditMode()
	{
		return this.editMode;
	}

	//============================================================================================
	public void refreshDeleteButton()
	{
		// Rows call this after changing a mark, so the fragment's button count stays current.
		fragment.updateDeleteButton();
	}
	
	//============================================================================================
	@Override
	public int getItemViewType(final int position)
	{
		final Recording rec = (Recording)getItem(position);
		return getViewType(rec);
	}
	
	//============================================================================================
	private int getViewType(final Recording recording)
	{
		// Any recording with episodes uses the series layout. Otherwise the expand flag separates
		// an episode shown under an expanded series from a standalone show.
		int viewType = recording.hasEpisodes() ? seriesViewType :
			recording.isExpandInList() ? episodeViewType : showViewType;
		return viewType;
	}

	//============================================================================================
	@Override
	public int getViewTypeCount()
	{
		return 3;
	}

	//============================================================================================
}
