/*
 * Read-only feature flags for a show in search results. Each field starts false and keeps that
 * value when the JSON omits its key, so a missing flag reads as not set instead of causing an
 * error.
 */
package com.braranex.android.service.search;

import com.braranex.android.util.GsonMappedWithToString;

public class SearchShowDetails extends GsonMappedWithToString {

	private boolean cc = false;
	private boolean stereo = false;
	private boolean enhanced = false;
	private boolean letterbox = false;
	private boolean dolby = false;
	private boolean ei = false;
	private boolean hdtv = false;
	private boolean news = false;
	private boolean sports = false;

	public boolean getCc() {
		return cc;
	}
	
	public boolean getStereo() {
		return stereo;
	}
	
	public boolean getEnhanced() {
		return enhanced;
	}
	
	public boolean getLetterbox() {
		return letterbox;
	}
	
	public boolean getDolby() {
		return dolby;
	}
	
	public boolean getEi() {
		return ei;
	}
	
	public boolean getHdtv() {
		return hdtv;
	}
	
	public boolean getNews() {
		return news;
	}
	
	public boolean getSports() {
		return sports;
	}
	
}
