/*
 * Wraps one ad beacon URL together with its id and time. The constructor reads the URL's query
 * parameters once: it classifies the event as start or end and picks out the provider and asset
 * ids. After that, the getters only return what the constructor stored.
 */
package com.braranex.android.service.vod;

import android.net.UrlQuerySanitizer;

import com.braranex.android.util.AppLog;
import com.braranex.android.util.TimeUtils;

/**
 * This class represents a start or end ad event
 */

public class VodAdEvent {
	private static final String TAG = VodAdEvent.class.getSimpleName();
	
	/**
	 * UNKNOWN covers every percentile other than exactly "0" or "100", including a missing one.
	 */
	public enum AdEventType {UNKNOWN, START, END}
	
	private String url;
	private long eventId;
	private long timeMillis;
	private AdEventType eventType;
	private String assetId;
	private String providerId;
	
	public VodAdEvent(final String url, final long eventId, final long timeMillis) {
		this.eventId = eventId;
		this.timeMillis = timeMillis;
		this.url = new String(url);
		final UrlQuerySanitizer sanitizer = new UrlQuerySanitizer(url);
		
		// Determine if this is a start or end event by looking at what percentile is requested
		final String percentile = sanitizer.getValue("percentile1");
		// The comparison is exact text: "0" gives START and "100" gives END. Values such as "50",
		// "00" or an absent percentile1 (getValue returns null) fall through to UNKNOWN and log a
		// warning.
		if (percentile != null && percentile.equals("0")) eventType = AdEventType.START;
		else if (percentile != null && percentile.equals("100")) eventType = AdEventType.END;
		else {
			eventType = AdEventType.UNKNOWN;
			AppLog.warn(TAG, "drm-hls - Created ad event of unknown type since percentile = " + percentile);
		}
		
		// Find the Ad provider's asset id
		assetId = sanitizer.getValue("assetid1");
		providerId = sanitizer.getValue("providerid1");
	}
	
	public AdEventType getEventType() {
		return eventType;
	}
	
	public long getTimeMillis() {
		return timeMillis;
	}
	
	public long getTimeOfAdEventSecs() {
		// Integer division truncates, so 1999 ms gives 1 s.
		return timeMillis / 1000;
	}
	
	public long getEventId() {
		return eventId;
	}
	
	public String getAdProviderAssetId() {
		// Joins the two ids with a slash: provider "p" and asset "a" give "p/a". A missing
		// parameter appears as the text "null".
		return providerId + "/" + assetId;
	}
	
	public String getUrl() {
		return url;
	}
	
	@Override
	public String toString() {
		return "VodAdEvent{" +
				"eventId=" + eventId +
				", timeOfAdEvent=" + TimeUtils.formatTime(timeMillis / 1000) +
				", eventType=" + eventType +
				", adProviderAssetId='" + getAdProviderAssetId() + '\'' +
				'}';
	}
}
