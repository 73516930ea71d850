/*
 * One title match from a title search, read from JSON. Its event id, title and category type are
 * what searchShows sends to fetch that title's airings. nextAirTime maps from nextAiringGmTime and
 * is a boxed Long, so it is null when absent.
 */
package com.braranex.android.service.search;

import com.braranex.android.util.GsonMappedWithToString;
import com.google.gson.annotations.SerializedName;

public class SearchTitle extends GsonMappedWithToString {

	private String tmsProgramId;
	private String eventId = null;
	private String title = null;
	private int titleCount = 0;
	private String genre01 = null;
	private String categoryType = null;

	public String getEventId() {
		return eventId;
	}
	
	public String getTmsProgramId() {
		return tmsProgramId;
	}

	public String getTitle() {
		return title;
	}

	public int getTitleCount() {
		return titleCount;
	}

	public String getGenre01() {
		return genre01;
	}

	public String getCategoryType() {
		return categoryType;
	}

	public Long getNextAirTime() {
		return nextAirTime;
	}

	@SerializedName("nextAiringGmTime")
	private Long nextAirTime;


}
