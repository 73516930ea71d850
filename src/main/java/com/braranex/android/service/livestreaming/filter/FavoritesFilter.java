/*
 * Filter named "Favorites" whose channels are the list the live streaming service returns as
 * favorites, passed through unsorted.
 */
package com.braranex.android.service.livestreaming.filter;

import com.braranex.android.service.livestreaming.LiveStreamingService;
import com.braranex.android.service.livestreaming.StreamingChannel;

import java.util.ArrayList;

/**
 * Favorites filter
 */
public class FavoritesFilter extends ChannelFilter {
	
	@Override
	public String getName() {
		return "Favorites";
	}

	@Override
	public ArrayList<StreamingChannel> getChannels() {
		return LiveStreamingService.instance.get().getFavoriteChannels();
	}

}
