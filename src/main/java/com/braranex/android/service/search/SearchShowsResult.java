/*
 * Show search outcome holding an error flag, a message and the list of airings, which is sorted
 * once JSON reading ends.
 */
package com.braranex.android.service.search;

import com.braranex.android.util.GsonMappedWithPostProcessing;
import com.braranex.android.util.GsonMappedWithToString;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class SearchShowsResult extends GsonMappedWithToString implements GsonMappedWithPostProcessing {

	private boolean error = false;
	private String message = null;
	private ArrayList<SearchShow> shows = null;

	public boolean getError() {
		return error;
	}
	
	public String getMessage() {
		return message;
	}

	public ArrayList<SearchShow> getShows() {
		return shows;
	}

	@Override
	public void finishedReading() {
		
		// Sort the shows by air time, earliest first.
		if (shows != null) {
			// Sorts in place by start second, earliest first; a null list stays null, and shows
			// with equal times keep their JSON order because Collections.sort is stable.
			Collections.sort(shows, 
				new Comparator() {
					@Override
					public int compare(Object lhs, Object rhs) {
						return compareShows((SearchShow) lhs, (SearchShow) rhs);
					}
					
					public int compareShows(SearchShow show1, SearchShow show2) {
						return (int) (show1.getGmTimeSec() - show2.getGmTimeSec());
					}
				});
		}
	}

}
