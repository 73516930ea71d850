/*
 * Represents one airing in the guide, filled in by Gson from the guide service or copied from a
 * SearchShow. The start is gmTime in UTC seconds and the length is duration in minutes; the end
 * time is derived from both, and ChannelSchedule sorts and searches shows by these values. It also
 * carries display state, an x position and a header flag, which callers set.
 */
package com.braranex.android.service.guide;

import com.braranex.android.service.BroadcastShowKey;
import com.braranex.android.service.ServiceManager;
import com.braranex.android.service.search.SearchShow;
import com.braranex.android.util.GsonMappedWithToString;
import com.braranex.android.util.TimeUtils;

import java.util.ArrayList;

public class GuideShow extends GsonMappedWithToString implements BroadcastShowKey {

	public static enum ShowIcon {
	    Live,
        New,
        CC,
        Series,
        Stereo,
        Movie,
        HD,
        SAP,
	}
	
	protected int duration;
	protected String starRating;
	protected String rating;
	protected String shortDesc;
	protected String title;
	protected int serviceId;
	protected String callSign;
	protected int channelId;
	protected String airDateTime;
	/**
	 * Starts as an empty list, so shows built from a SearchShow have no icons rather than a null
	 * list.
	 */
	protected ArrayList<ShowIcon> icons = new ArrayList<ShowIcon>();
	protected long x;
	/**
	 * ChannelSchedule orders shows by this value through getGmTimeSec.
	 */
	protected long gmTime; // in seconds
	protected boolean addHeader;
	protected String episodeId;
	protected String episodeTitle;

	public GuideShow() {
	    // depends on Guide webservice's usage of GSON to de-serialize to this class
	}

    /**
     * The copy leaves star rating, rating and description empty. The title is taken from the
     * episode title, and the duration is already in minutes.
     */
    public GuideShow(SearchShow searchShow) {
        this.duration = searchShow.getDurationMin();
        this.serviceId = searchShow.getServiceId();
        this.callSign = searchShow.getCallSign();
        this.channelId = searchShow.getChannel();
        this.airDateTime = searchShow.getAirDateTime();
        this.starRating = "";
        this.rating = "";
        this.shortDesc = "";
        this.gmTime = searchShow.getGmTimeSec();
        this.episodeId = searchShow.getEpisodeId();
        this.episodeTitle = searchShow.getEpisodeTitle();
        this.title = searchShow.getEpisodeTitle();
    }

	public int getDurationMinutes() {
		return duration;
	}

	@Override
	public int getServiceId() {
		return serviceId;
	}

	public String getCallSign() {
		return callSign;
	}

	public int getChannelId() {
		return channelId;
	}

	@Override
	public String getAirDateTime() {
	    // Date and time formatted from gmTime in the set-top box time zone, as for a recording; the
	    // airDateTime field is not used here.
	    return TimeUtils.formatDateTime(gmTime, ServiceManager.getStbTimeZone());
	}

    public ArrayList<ShowIcon> getIcons() {
	    return icons;
	}

	public String getStarRating() {
		return starRating;
	}

	public String getRating() {
		return rating;
	}

	public String getShortDesc() {
		return shortDesc;
	}

	/**
	 * Both UTC accessors return the same values as getGmTimeSec and getGmEndTimeSec.
	 */
	public long getStartTimeUtcSeconds() {
	    return getGmTimeSec();
	}

	public long getEndTimeUtcSeconds() {
	    return getGmEndTimeSec();
	}

	@Override
	public long getGmTimeSec() {
		return gmTime;
	}

	/**
	 * Example: gmTime 3600 with duration 30 gives 3600 + 30*60 = 5400.
	 */
	public long getGmEndTimeSec(){
		return gmTime + (duration*60);
	}

    @Override
    public String getEpisodeId() {
        return episodeId;
    }

    public String getEpisodeTitle() {
        return episodeTitle;
    }

    public String getTitle() {
		return title;
	}

    public void setXPosition(long x) {
        this.x = x;
    }

    public long getXPosition() {
        return x;
    }

    public boolean isAddHeader() {
        return addHeader;
    }

    public void setAddHeader(boolean addHeader) {
        this.addHeader = addHeader;
    }

    /**
     * Returns channelId, the same value as getChannelId.
     */
    @Override
    public int getChannelNumber() {
        return channelId;
    }
}
