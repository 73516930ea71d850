/*
 * Holds one bookmark record for an asset: position, runtime, completion and series. It is filled
 * either from server JSON through readField or locally through chained setters. A visibility flag
 * decides whether the entry shows in the recently-viewed list. The flag starts true, takes the
 * inverse of "hidden" when parsed, and is set true again by setLastPlayedUtcSec once the position
 * reaches the configured bookmark threshold. getPercentComplete turns position and duration into
 * the progress shown for the entry.
 */
package com.braranex.android.service.vod;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import com.braranex.android.service.config.ActivityConfigHolder;
import com.braranex.android.util.JsonModel;

import java.io.IOException;

/**
 * Contains all metadata related to one recently viewed asset, including series info, if applicable.
 */
public class VodInProgressEvent extends JsonModel {
	public VodInProgressEvent setLastPlayedUtcSec(long lastPlayedUtcSec) {
		this.lastPlayedUtcSec = lastPlayedUtcSec;
		// Reads positionSec, so call setPositionSec before this. With a threshold of 60, position
		// 90 turns visibility on, while position 30 leaves the flag as it was.
		if (positionSec >= ActivityConfigHolder.CONFIG_HOLDER.get().getConfigRoot().getSettings().getBookmarkThresholdSecs()) showInRecentlyViewed = true;
		return this;
	}
	
	public VodInProgressEvent setAssetId(long assetId) {
		this.assetId = assetId;
		return this;
	}
	
	public VodInProgressEvent setDurationSec(long durationSec) {
		this.durationSec = durationSec;
		return this;
	}
	
	public VodInProgressEvent setPositionSec(long positionSec) {
		this.positionSec = positionSec;
		// Keeps duration at least equal to position so the percentage cannot pass 100. Position
		// 3700 with duration 3600 raises duration to 3700.
		if (positionSec > durationSec) durationSec = positionSec;
		return this;
	}
	
	public VodInProgressEvent setPlayedToEnd(boolean playedToEnd) {
		this.playedToEnd = playedToEnd;
		return this;
	}
	
	public VodInProgressEvent setExpiresUtcSec(long expiresUtcSec) {
		this.expiresUtcSec = expiresUtcSec;
		return this;
	}

	public long getAssetId() {
		return assetId;
	}

	public long getDurationSec() {
		return durationSec;
	}

	public long getPositionSec() {
		return positionSec;
	}

	public boolean isPlayedToEnd() {
		return playedToEnd;
	}
	
	/**
	 * @return a percentage 0-100, always positive if we have a valid pos and duration
	 */
	public int getPercentComplete() {
		// Stays 0 when either position or duration is zero, unless the item was played to the end.
		int result = 0;
		if (isPlayedToEnd()) result = 100;
		else if (getPositionSec() != 0 && getDurationSec() != 0) {
			result = (int) (getPositionSec() * 100 / getDurationSec());
			// Small nonzero progress is raised to 2. For example, 30 of 3000 s computes 1 and
			// becomes 2, so a started item never reads 0 or 1.
			if (result <= 1) result = 2;
		}
		return result;
	}
	
	@Override
	protected boolean readField(String name, JsonReader reader) throws IOException {
		boolean valid = true;
		if (name == "lastUpdatedUtcSeconds") {
			lastUpdatedUtcSeconds = reader.nextLong();
		} else if (name == "playMarkerSeconds") {
			positionSec = reader.nextLong();
		} else if (name == "runtimeSeconds") {
			durationSec = reader.nextLong();
		} else if (name == "assetId") {
			assetId = reader.nextLong();
		} else if (name == "hidden") {
			// The server sends "hidden", and the visibility flag stores its inverse.
			showInRecentlyViewed = !reader.nextBoolean();
		} else if (name == "tmsSeriesId" && reader.peek() != JsonToken.NULL) {
			seriesId = reader.nextLong();
		} else if (name == "complete") {
			playedToEnd = reader.nextBoolean();
		} else {
			// Returning false marks the field name as not handled by this class.
			valid = false;
		}
		return valid;
	}
    
    @Override
    public String toString()
    {
        return "VodInProgressEvent [lastPlayedUtcSec=" + lastPlayedUtcSec	+ ", assetId="
                + assetId + ", durationSec=" + durationSec
                + ", positionSec=" + positionSec + ", playedToEnd="
                + playedToEnd + ", seriesId=" + seriesId + ", expiresUtcSec="
                + expiresUtcSec + ", showInRecentlyViewed="
                + showInRecentlyViewed + ", url=" + url + ", seriesUri="
                + seriesUri + "]";
    }

	public long getSeriesId() {
		return seriesId;
	}
	
	public VodInProgressEvent setSeriesId(long seriesId) {
		this.seriesId = seriesId;
		return this;
	}
	
	private long lastUpdatedUtcSeconds;
	private long lastPlayedUtcSec;
	private long assetId;
	private long durationSec;
	private long positionSec;
	private boolean playedToEnd;
	private long seriesId;
	private long expiresUtcSec;
	/**
	 * Defaults to true, so an event parsed without a "hidden" field is visible.
	 */
	private boolean showInRecentlyViewed = true;
    private String url;
    private String seriesUri;

	public boolean isShowInRecentlyViewed() {
		return showInRecentlyViewed;
	}

	public void setShowInRecentlyViewed(boolean showInRecentlyViewed) {
		this.showInRecentlyViewed = showInRecentlyViewed;
	}
    
    public void setUrl(String url) {
        this.url = url;
    }
    
    public void setSeriesUri(String seriesUri) {
        this.seriesUri = seriesUri;
    }
	
}
