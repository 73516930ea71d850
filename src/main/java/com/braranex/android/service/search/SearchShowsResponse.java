/*
 * Outer JSON wrapper whose result holds the show search outcome; it is null when absent.
 */
package com.braranex.android.service.search;

import com.braranex.android.util.GsonMappedWithToString;

public class SearchShowsResponse extends GsonMappedWithToString {

	private SearchShowsResult result = null;

	public SearchShowsResult getResult() {
		return result;
	}

}
