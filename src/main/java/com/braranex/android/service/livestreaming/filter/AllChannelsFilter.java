/*
 * Filter that offers every channel from the live streaming service, sorted ascending. When the
 * service has no channel list yet, it returns a new empty list, so callers can check size()
 * without a null check.
 */
package com.braranex.android.service.livestreaming.filter;

import com.braranex.android.service.livestreaming.LiveStreamingService;
import com.braranex.android.service.livestreaming.StreamingChannel;

import java.util.ArrayList;

/**
 * All channels filter
 */
public class AllChannelsFilter extends ChannelFilter {
	@Override
	public String getName() {
		return "All Channels";
	}

	@Override
	public ArrayList<StreamingChannel> getChannels() {
		return LiveStreamingService.instance.get().getChannelList() != null ? 
				LiveStreamingService.instance.get().getChannelList().sortChannelAscendingListAndReturnResult().getAllChannels() 
				: new ArrayList<StreamingChannel>();
	}
}
