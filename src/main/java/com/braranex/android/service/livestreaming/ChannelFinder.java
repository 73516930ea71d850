/*
 * Finds a channel's position in a list by scanning TMS ids in order, returning -1 when nothing
 * matches.
 */
package com.braranex.android.service.livestreaming;

import java.util.ArrayList;

public class ChannelFinder {
	public static int indexOfTmsId(String tmsId, ArrayList<StreamingChannel> channelList) {
		for (int i = 0; i < channelList.size(); ++i) {
			if (channelList.get(i).getTmsId().equals(tmsId)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Delegates to the TMS id lookup, so the first channel with that id decides the index.
	 */
	public static int indexOfChannel(int channelNumber, String tmsId, ArrayList<StreamingChannel> channelList) {
		return indexOfTmsId(tmsId, channelList);
	}
}
