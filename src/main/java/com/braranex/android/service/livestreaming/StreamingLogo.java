package com.braranex.android.service.livestreaming;

import com.braranex.android.util.GsonMappedWithToString;

/**
 * Logo entry mapped by Gson. Both fields are null when absent.
 */
public class StreamingLogo extends GsonMappedWithToString {
	private String dimensions = null;
	private String url = null;
	
	public StreamingLogo() {}
	
	/**
	 * @return The dimensions of the logo
	 */
	public String getDimensions() {
		return dimensions;
	}

	/**
	 * @return The URL of the logo
	 */
	public String getUrl() {
		return url;
	}
}
