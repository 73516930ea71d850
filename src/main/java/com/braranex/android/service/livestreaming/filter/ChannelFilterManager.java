/*
 * Holds the user's chosen channel filter and builds the filters on offer: all channels, favorites,
 * then one per genre from a fixed genre list. The chosen filter's name is saved in preferences
 * under a per-user key. getSelectedFilter restores it by matching that name against a fresh filter
 * list, skipping filters that have no channels. Genre filters call back into this manager to
 * collect their channels and update each genre's count.
 */
package com.braranex.android.service.livestreaming.filter;

import com.braranex.android.service.Preferences;
import com.braranex.android.service.ServiceSingleton;
import com.braranex.android.service.auth.BhtvLoginService;
import com.braranex.android.service.livestreaming.LiveStreamingService;
import com.braranex.android.service.livestreaming.StreamingChannel;
import com.braranex.android.util.AppLog;
import com.braranex.android.util.Filter;
import com.braranex.android.util.ListUtil;

import java.util.ArrayList;

public class ChannelFilterManager {
	
	public interface FilterChangeListener {
		void onFilterChanged(final ChannelFilter selected);
	}

    public static final ServiceSingleton<ChannelFilterManager> instance =
            new ServiceSingleton<ChannelFilterManager>(
                    ChannelFilterManager.class, ServiceSingleton.logoutPreloginEvents);

	private static final String TAG = ChannelFilterManager.class.getSimpleName();
	private ArrayList<FilterChangeListener> listeners = new ArrayList<FilterChangeListener>();
	/**
	 * Built once from the username when the manager is created, so each user's saved filter lives
	 * under its own key.
	 */
	private final String filterPrefKey =
			BhtvLoginService.SINGLETON.get().getUsername() + "_TV_CHANNEL_FILTER_NAME";

	private ChannelFilter selectedFilter;
	private GenreList genreList = new GenreList();

	/**
	 * Creates new filter objects on every call, in a fixed order: all channels, favorites, then
	 * the genres in list order.
	 */
	public ArrayList<ChannelFilter> getFilters() {
		ArrayList<ChannelFilter> filters = new ArrayList<ChannelFilter>();
		filters.add(new AllChannelsFilter());
		filters.add(new FavoritesFilter());
		for (Genre genre : genreList.getGenres()) {
			filters.add(new GenreFilter(genre));
		}
		return filters;
	}
	
	public void setSelectedFilter(ChannelFilter selectedFilter) {
		this.selectedFilter = selectedFilter;
		Preferences.holder.get().setString(filterPrefKey, selectedFilter.getName());
		notifyListeners(this.selectedFilter);
	}
	
	public ChannelFilter getSelectedFilter() {
		
		// A filter that has become empty is dropped, so the steps below choose again.
		if(selectedFilter != null && selectedFilter.getChannels().size() == 0) {
			selectedFilter = null;
		}
		
		if (selectedFilter == null) {
			String savedFilterName = Preferences.holder.get().getString(filterPrefKey);
			if (savedFilterName != null) {
				// Names are compared exactly, and if several filters match, the last non-empty one
				// wins. Example: a saved "Favorites" with no favorite channels is skipped, and All
				// Channels is used.
				for (ChannelFilter filter : getFilters()) {
					if (filter.getName().equals(savedFilterName) && filter.getChannels().size() > 0) {
						selectedFilter = filter;
					}
				}
			} 
		} 
		
		if (selectedFilter == null) {
			selectedFilter = new AllChannelsFilter();
		}
		
		return selectedFilter;
	}
	
	public void refreshGenreCounts() {
		if (genreList != null) {
			for (Genre genre : genreList.getGenres()) {
				// Called only for its side effect of updating each genre's count; the returned
				// list is discarded.
				getFilteredChannels(genre);
			}
		}
	}
	
	public ArrayList<StreamingChannel>getFilteredChannels(Genre genre) {
		
		ArrayList<StreamingChannel> filteredChannels= null;
		Filter<StreamingChannel> filter = genreList.createGenreMatcher(genre);

		if (filter != null) {

			try {
				filteredChannels = ListUtil.filter(
						LiveStreamingService.instance.get().loadChannelList(false).getAllChannels(), filter);
			} catch (Exception e) {
				AppLog.logException(TAG, "getFilteredChannels() - Unable to get channel list: ", e);
				// Returns null when the channel list can't be loaded, and the genre's count keeps
				// its old value.
				return filteredChannels;
			}
			
			genre.setCount(filteredChannels.size());
		}

		return filteredChannels;
	}
    
    public GenreList getGenreList() {
    	return genreList;
    }

	public void notifyListeners(final ChannelFilter selected) {
		for (FilterChangeListener l : listeners)
			l.onFilterChanged(selected);
	}
	
}
