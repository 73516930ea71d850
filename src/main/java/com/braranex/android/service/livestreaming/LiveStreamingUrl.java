/*
 * Holds a live stream URL with its token, token refresh interval and the session, DRM and DAI
 * flags.
 */
package com.braranex.android.service.livestreaming;

import com.braranex.android.util.GsonMappedWithToString;

public class LiveStreamingUrl extends GsonMappedWithToString {
	private String stream_url = null;
	private int token_refresh_seconds = 0;
	private String vxtoken = null;
	private boolean tooManySessions = false;
	private boolean drm = false;
	private boolean dai = false;

	/**
	 * Builds a result that carries only the too-many-sessions flag, with the URL left null and the
	 * refresh interval left at 0.
	 */
	public static LiveStreamingUrl newInstanceWithTooManySessions() {
		LiveStreamingUrl lsu = new LiveStreamingUrl();
		lsu.tooManySessions = true;
		return lsu;
	}
	
	public String getVxtoken() {
		return vxtoken;
	}
	
	public void setVxtoken(String vxtoken) {
		this.vxtoken = vxtoken;
	}

	public boolean tooManySessions() {
		return tooManySessions;
	}
	
	public String getUrl() {
		return stream_url;
	}

	/**
	 * Zero when no interval was set.
	 */
	public int getTokenRefreshIntervalSec() {
		return token_refresh_seconds;
	}
	
	public void setDrm(boolean drm)
	{
		this.drm = drm;
	}
	
	public boolean isDrm()
	{
		return drm;
	}
	public boolean isDai(){
		return dai;
	}
}
