/*
 * Describes one playable stream: after its fields are read, finishedReading turns the type string
 * into a StreamFormat and, for DAI streams, appends a csid query parameter to the URI.
 */
package com.braranex.android.service.livestreaming;

import android.os.Build;

import com.braranex.android.util.GsonMappedWithPostProcessing;
import com.braranex.android.util.GsonMappedWithToString;

public class Stream extends GsonMappedWithToString implements GsonMappedWithPostProcessing {
	private boolean drm = false;
	private String uri;
	private String type = null;
	private StreamFormat streamType = null;
	public Stream() {}

	@Override
	public void finishedReading() {
		// Matching ignores case: "hls-dai" maps to HLS_DAI and "hls" to HLS; any other type leaves
		// streamType null, so getType returns null and isDai is false.
		if ("hls-dai".equalsIgnoreCase(type)){
			streamType = StreamFormat.valueOf("HLS_DAI");
		} else if ("hls".equalsIgnoreCase(type)){
			streamType = StreamFormat.valueOf(type.toUpperCase());
		}
		appendCSIDToURL();
	}

	public boolean  isDrm() {	
		return drm;
	}

	public boolean isDai(){
		return streamType == StreamFormat.HLS_DAI;
	}
	
	public StreamFormat getType() {
		return streamType;
	}
	
	public String getUri() {		
		return uri;
	}

	/**
	 * Appends the CSID to the URL of a DAI live stream.
	 * */
	private void appendCSIDToURL() {
		if(type != null && streamType == StreamFormat.HLS_DAI){
			if(uri != null){
				// Picks the separator so the query stays well formed: a URI with no query gains
				// "?csid=...", while one that already has "?" gains "&csid=...".
				if(uri.contains("?")){
					if(isKindleDevice()){
						uri = uri + "&csid=exampletv_kindle_livetv";
					}else {
						uri = uri + "&csid=exampletv_android_livetv";
					}
				}else{
					if(isKindleDevice()){
						uri = uri + "?csid=exampletv_kindle_livetv";
					}else {
						uri = uri + "?csid=exampletv_android_livetv";
					}
				}
			}
		}
	}

	private static boolean isKindleDevice() {
		if (Build.MANUFACTURER.equals("Amazon")
				&& (Build.MODEL.startsWith("Kindle") || Build.MODEL.startsWith("KF"))) {
			return true;
		}
		return false;
	}
}
