/*
 * Holds a snapshot of another key's values, optionally with a different channel number.
 */
package com.braranex.android.service;

public class BroadcastShowKeyImpl implements BroadcastShowKey {

	private int serviceId;
	private long gmTimeSec;
	private String episodeId;
	private int channelNumber;
	
	/**
	 * Copies the values once, so later changes to the source are not reflected. A null source
	 * throws NullPointerException.
	 */
	public BroadcastShowKeyImpl(BroadcastShowKey broadcastShowKey)
	{
		this.serviceId = broadcastShowKey.getServiceId();
		this.gmTimeSec = broadcastShowKey.getGmTimeSec();
		this.episodeId = broadcastShowKey.getEpisodeId();
		this.channelNumber = broadcastShowKey.getChannelNumber();
	}

	/**
	 * Copies everything and then replaces the channel. For example, copying a key on channel 5
	 * with 12 reports 12.
	 */
	public BroadcastShowKeyImpl(BroadcastShowKey broadcastShowKey, int channelNumber)
	{
		this(broadcastShowKey);
		this.channelNumber = channelNumber;
	}

	@Override
	public int getServiceId() {
		return this.serviceId;
	}

	@Override
	public long getGmTimeSec() {
		return this.gmTimeSec;
	}

	@Override
	public String getEpisodeId() {
		return this.episodeId;
	}

	@Override
	public String getAirDateTime() {
		// The air date-time is not copied and is always reported as null.
		return null;
	}
	
	@Override
	public int getChannelNumber() {
		return this.channelNumber;
	}

	@Override
	public String toString() {
		return "BroadcastShowKeyImpl [serviceId=" + serviceId + ", gmTimeSec="
				+ gmTimeSec + ", episodeId=" + episodeId + ", channelNumber="
				+ channelNumber + "]";
	}

}
