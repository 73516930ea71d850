/*
 * Read-only identity of a broadcast show: service id, a time in seconds, episode id, air date-time
 * text and channel number.
 */
package com.braranex.android.service;

public interface BroadcastShowKey {

	public abstract int getServiceId();

	public abstract long getGmTimeSec();

	public abstract String getEpisodeId();

	public abstract String getAirDateTime();
	
	public abstract int getChannelNumber();

}
