/*
 * Pairs a TMS id with a channel number, stored as text in the form id:number through toString and
 * read back by parse.
 */
package com.braranex.android.service.livestreaming;

public class RecentChannelEntry {

	private final String tmsId;
	private final int channelNumber;
	
	public RecentChannelEntry(String tmsId, int channelNumber) {
		this.tmsId = tmsId;
		this.channelNumber = channelNumber;
	}

	public static RecentChannelEntry parse(String s) {
		int i = s.indexOf(':');
		// Splits at the first colon only if a character follows it, e.g. abc:12 gives abc and 12,
		// while abc or abc: becomes the whole string as id with number -1.
		if (i >= 0 && s.length() >= i + 2) {
			return new RecentChannelEntry(s.substring(0, i), Integer.valueOf(s.substring(i + 1)));
		} else {
			return new RecentChannelEntry(s, -1);
		}
	}

	public final String getTmsId() {
		return tmsId;
	}

	public final int getChannelNumber() {
		return channelNumber;
	}

	@Override
	public String toString() {
		return tmsId + ":" + channelNumber;
	}

}
