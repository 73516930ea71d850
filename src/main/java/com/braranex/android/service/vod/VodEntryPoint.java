/*
 * Holds one entry point's URI together with the replace type used to select it.
 */
package com.braranex.android.service.vod;

import com.braranex.android.util.GsonMappedWithToString;

public class VodEntryPoint extends GsonMappedWithToString {
	private String replaceString = null;
	private String replaceType = null;
	private String uri = null;
	
	public VodEntryPoint(String replaceString, String replaceType, String uri) {
		this.replaceString = replaceString;
		this.replaceType = replaceType;
		this.uri = uri;
	}
	
	public String getUri() {
		return this.uri;
	}
	
	/**
	 * A null type matches any entry; otherwise matching ignores case, so ABC matches abc.
	 */
	public boolean isReplaceType(String type) {
		return (type == null || type.equalsIgnoreCase(this.replaceType));
	}
}
