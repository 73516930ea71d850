/*
 * Gson target for the channel-list response; ChannelService takes the channels list out of it and
 * keeps nothing else.
 */
package com.braranex.android.service.channels;

import com.braranex.android.util.GsonMappedWithToString;

import java.util.ArrayList;

public class ChannelList extends GsonMappedWithToString {
	private ArrayList<TvChannel> channels;

	public ChannelList() {
	}

	public ArrayList<TvChannel> getChannels() {
		return channels;
	}
}
