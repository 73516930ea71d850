/*
 * Carries two groups of data for one playable item: catalog details shown to the user, and a
 * playback-analytics snapshot that the player updates and a reporter reads. All state is plain
 * mutable fields with no validation. The only logic is in the analytics getters, which filter the
 * title by stream mode, split a series name out of a VOD title, and convert the stored millisecond
 * position to seconds.
 */
package com.braranex.android.util;

@SuppressWarnings("unused")
public class Asset {
    /**
     * Used only through toString(), which yields the constant name, so playbackType must hold
     * exactly "LIVE" or "VOD" for the title getters to match.
     */
    public enum StreamMode {LIVE, VOD}

	private String name;
	private String id;
	private boolean hd;
	private String imageUrl;
    private boolean live;
    private boolean dvr;
	private String genre;
	private String cast;
	private String director;
	
	private String year;
	private String country;
	private String language;

	private String summary;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public boolean isHd() {
		return hd;
	}

	public void setHd(boolean hd) {
		this.hd = hd;
	}

	public String getImageUrl() {
		return imageUrl;
	}

    public boolean isLive() {
        return live;
    }

    public void setLive(boolean live) {
        this.live = live;
    }

    public boolean isDvr() {
        return dvr;
    }

    public void setDvr(boolean dvr) {
        this.dvr = dvr;
    }

    public String getGenre() {
		return genre;
	}

	public void setGenre(String genre) {
		this.genre = genre;
	}

	public String getCast() {
		return cast;
	}

	public void setCast(String cast) {
		this.cast = cast;
	}

	public String getDirector() {
		return director;
	}

	public void setDirector(String director) {
		this.director = director;
	}

	public String getYear() {
		return year;
	}

	public void setYear(String year) {
		this.year = year;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}


	// Playback analytics record (AnalyticsReporter reads it)
	private String playbackType;
	private String title;
	private String callSign;
	private String tmsId;
	private String streamUrl;
	private String bitrate;
	private String position;
	private String playbackMinutes;
	private boolean drm;
	private boolean dai;
	private boolean inAdBreak;
	private boolean fullScreen;
	private String errorMessage;

	/**
	 * Stores into playbackType; no check is made that the value names a StreamMode constant.
	 */
	public void setStreamType(String playbackType) {
		this.playbackType = playbackType;
	}

	public String getPlaybackType() {
		return playbackType;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * Returns the title only when playbackType equals "LIVE"; for VOD, a null type or any other
	 * text it returns null.
	 */
	public String getLiveWhatsNowTitle() {
		return StreamMode.LIVE.toString().equals(playbackType) ? title : null;
	}

	public String getVodAssetTitle() {
		return StreamMode.VOD.toString().equals(playbackType) ? title : null;
	}

	/**
	 * VOD titles are given as "series | episode".
	 */
	public String getVodAssetSeriesTitle() {
		String vodTitle = getVodAssetTitle();
		// Keeps the text before the first " | ", so "Show | Pilot" gives "Show" and "A | B | C"
		// gives "A"; a title without the separator, or any non-VOD asset, gives null.
		return vodTitle != null && vodTitle.contains(" | ") ? vodTitle.substring(0, vodTitle.indexOf(" | ")) : null;
	}

	public void setCallSign(String callSign) {
		this.callSign = callSign;
	}

	public String getLiveChannelCallSign() {
		return callSign;
	}

	public void setTmsId(String tmsId) {
		this.tmsId = tmsId;
	}

	public String getLiveChannelTmsId() {
		return tmsId;
	}

	public void setStreamUrl(String streamUrl) {
		this.streamUrl = streamUrl;
	}

	public String getStreamUrl() {
		return streamUrl;
	}

	public void setBitrate(String bitrate) {
		this.bitrate = bitrate;
	}

	public String getCurrentBitRate() {
		return bitrate;
	}

	/**
	 * The player position in milliseconds.
	 */
	public void setPosition(String positionMs) {
		this.position = positionMs;
	}

	/**
	 * Parses the stored milliseconds and divides by 1000 with integer division, so "90500" gives
	 * "90" and "999" gives "0".
	 */
	public String getPlayerCurrentTimeInSeconds() {
		if (position == null) {
			return null;
		}
		try {
			return String.valueOf(Long.parseLong(position) / 1000);
		} catch (NumberFormatException e) {
			// A value that is not a whole number, such as "12.5", is returned unchanged, so the
			// result is then not in seconds.
			return position;
		}
	}

	public void setPlaybackMinutes(String playbackMinutes) {
		this.playbackMinutes = playbackMinutes;
	}

	public void setDrm(boolean drm) {
		this.drm = drm;
	}

	public boolean isDrm() {
		return drm;
	}

	public void setDai(boolean dai) {
		this.dai = dai;
	}

	public boolean isDai() {
		return dai;
	}

	public void setInAdBreak(boolean inAdBreak) {
		this.inAdBreak = inAdBreak;
	}

	public boolean isPlayingAd() {
		return inAdBreak;
	}

	public void setFullScreen(boolean fullScreen) {
		this.fullScreen = fullScreen;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	public String getErrorMessage() {
		return errorMessage;
	}
}
