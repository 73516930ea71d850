/*
 * Filter for one genre, named after that genre. Each getChannels call asks the shared filter
 * manager for matching channels, which also refreshes the genre's count, and returns them sorted
 * ascending.
 */
package com.braranex.android.service.livestreaming.filter;

import com.braranex.android.service.livestreaming.StreamingChannel;
import com.braranex.android.service.livestreaming.StreamingChannelList;

import java.util.ArrayList;

/**
 * Genre filter.
 */
public class GenreFilter extends ChannelFilter {
	
	private Genre genre;

	public GenreFilter(Genre genre) {
		this.genre = genre;
	}
	
	@Override
	public String getName() {
		return genre.getName();
	}

	@Override
	public ArrayList<StreamingChannel> getChannels() {
		return
				new StreamingChannelList(ChannelFilterManager.instance.get().getFilteredChannels(genre)).sortChannelAscendingListAndReturnResult().getChannels();
	}

}
