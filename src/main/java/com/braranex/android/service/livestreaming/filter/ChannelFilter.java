package com.braranex.android.service.livestreaming.filter;

import com.braranex.android.service.livestreaming.StreamingChannel;

import java.util.ArrayList;

/**
 * Named filter that collects the channels matching a filter type.
 */
public abstract class ChannelFilter {

	/**
	 * The name doubles as the persisted key for the selected filter, so it must be unique and
	 * stable across filters.
	 */
	public abstract String getName();
	public abstract ArrayList<StreamingChannel> getChannels();
	
}
