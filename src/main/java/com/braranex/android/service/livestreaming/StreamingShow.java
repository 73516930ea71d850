/*
 * Holds one show's details as read from JSON; finishedReading restores ampersands in the title,
 * and the getters derive the end time, a title without a leading article and a fallback
 * description.
 */
package com.braranex.android.service.livestreaming;

import com.braranex.android.util.ContentRating;
import com.braranex.android.util.GsonMappedWithPostProcessing;
import com.braranex.android.util.GsonMappedWithToString;

public class StreamingShow extends GsonMappedWithToString implements GsonMappedWithPostProcessing {	
	private String episodeTitle = null;
	private String channelId = null;
	private String tmsId = null;
	private String episodeId = null;
	private String shortDesc = null;
	private String starRating = null;
	/**
	 * Minutes, as getDurationMin and the end-time calculation treat it.
	 */
	private int duration;
	private String title = null;
	private String titleNoPredicate = null;
	private String airDateTime = null;
	private String callSign = null;
	private String genre01 = null;
	private ContentRating rating = null;
	/**
	 * Start time in UTC seconds; getStartTimeUtcSeconds and getGmTimeSec both return it.
	 */
	private long gmTime;
	private int seasonNumber = 0;
	private int episodeNumber = 0;
	private String year = "";
	private String longestDescription = "";
	
	public StreamingShow() {
	}
	
	public String getEpisodeTitle() {
		return episodeTitle;
	}
	
	public String getChannelId() {
		return channelId;
	}
	
	public String getTmsId() {
		return tmsId;
	}
	
	public String getEpisodeId() {
		return episodeId;
	}
	
	public String getShortDesc() {
		return shortDesc;
	}
	
	public String getStarRating() {
		return starRating;
	}
	
	public int getDurationMin() {
		return duration;
	}
	
	public String getTitle() {
		return title;
	}
	
	public String getTitleNoPredicate() {
		// Computed from title on the first call and cached after that.
		if( titleNoPredicate == null ) {
			// The check ignores case but the kept text keeps its own: "The Office" gives "Office"
			// and "a Team" gives "Team", while "Theatre" stays whole because the space is
			// required.
			if( title.toUpperCase().startsWith("THE ") ) {
				titleNoPredicate = title.substring(4);
			} else if ( title.toUpperCase().startsWith("AN ") ) {
				titleNoPredicate = title.substring(3);
			} else if ( title.toUpperCase().startsWith("A ") ) {
				titleNoPredicate = title.substring(2);
			} else {
				titleNoPredicate = title;
			}
		}
		return titleNoPredicate;
	}
	
	public String getAirDateTime() {
		return airDateTime;
	}
	
	public long getStartTimeUtcSeconds() {
		return gmTime;
	}
	
	public long getEndTimeUtcSec() {
		// Start plus duration in seconds: a start of 1000 with 30 minutes gives 1000 + 1800 =
		// 2800.
		return getGmTimeSec() + getDurationMin() * 60;
	}
	  
	public String getCallSign() {
		return callSign;
	}
	
	public String getGenre01() {
		return genre01;
	}
	
	public long getGmTimeSec() {
		return gmTime;
	}
	
	public ContentRating getRating() {
		return rating;
	}
	
	/**
	 * These VOD and blocking checks, like showBlocked below, always return false here.
	 */
	public boolean isAvailableAsVod() {
		return false;
	}
	
	public boolean isRatingsBlocked() {
		return false;
	}
	
	public boolean showBlocked() {
		return false;
	}
	
	@Override
	public void finishedReading() {
		// deal with title with unintended HTML entities
		if ( title != null ) {
			// Runs after reading, so getTitle and later getTitleNoPredicate calls see the cleaned
			// title.
			title = fixAmpersand(title);
		}
		
	}
	
	/**
	 * Turns the HTML entity for an ampersand back into the character, e.g. "Law &amp; Order" gives
	 * "Law & Order".
	 */
	private String fixAmpersand(String text) {
		return text.replace("&amp;", "&");
	}

	public int getSeasonNumber() {
		return seasonNumber;
	}
	
	public int getEpisodeNumber() {
		return episodeNumber;
	}
	
	public String getYear() {
		return year;
	}
	
	public String getLongestDescription() {
		// An empty longest description falls back to shortDesc, and to an empty string when that
		// is null.
		return (longestDescription.equals("")) ? ((shortDesc != null) ? shortDesc : "") : longestDescription; 
	}
}
