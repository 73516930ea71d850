/*
 * One airing returned by a show search, filled from JSON and usable wherever a broadcast show key
 * is needed, such as RecordingList.findRecording. The channel field serves as the key's channel
 * number, and gmTime serves as its start time in seconds.
 */
package com.braranex.android.service.search;

import com.braranex.android.service.BroadcastShowKey;
import com.braranex.android.util.GsonMappedWithToString;
import com.google.gson.annotations.SerializedName;

public class SearchShow extends GsonMappedWithToString implements BroadcastShowKey {

	private String eventId = null;
	private int serviceId = 0;
	private String episodeId = null;
	private String airDate = null;
	private String airTime = null;
	private long gmTime = 0;
	private String series = null;
	private String title = null;
	private String episodeTitle = null;	
	private String language = null;
	private int duration = 0;
	private String callSign = null;
	private String genre01 = null;
	private String genre02 = null;
	/**
	 * The JSON key new is a Java keyword, so the field needs another name.
	 */
	@SerializedName("new")
	private String isNew = null;
	private int channel = 0;
	private SearchShowDetails details = null;

	public String getEventId() {
		return eventId;
	}

	@Override
	public int getServiceId() {
		return serviceId;
	}
	
	@Override
	public String getEpisodeId() {
		return episodeId;
	}

	public String getAirDate() {
		return airDate;
	}

	public String getAirTime() {
		return airTime;
	}

	@Override
	public long getGmTimeSec() {
		return gmTime;
	}

	public String getSeries() {
		return series;
	}

	public String getTitle() {
		return title;
	}

	public String getEpisodeTitle() {
		return episodeTitle;
	}

	public String getLanguage() {
		return language;
	}

	public int getDurationMin() {
		return duration;
	}

	public String getCallSign() {
		return callSign;
	}

	public String getGenre01() {
		return genre01;
	}

	public String getGenre02() {
		return genre02;
	}

	/**
	 * True only for the text new in any letter case; null or any other value gives false.
	 */
	public boolean getIsNew() {
		return isNew != null && isNew.equalsIgnoreCase("new");
	}

	public int getChannel() {
		return channel;
	}

	public SearchShowDetails getDetails() {
		return details;
	}

	@Override
	public String getAirDateTime() {
		return airDate + airTime;
	}

	@Override
	public int getChannelNumber() {
		return channel;
	}
}
