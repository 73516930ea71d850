/*
 * Outer JSON wrapper whose result holds the outcome of a title search.
 */
package com.braranex.android.service.search;

import com.braranex.android.util.GsonMappedWithToString;

public class SearchTitlesResponse extends GsonMappedWithToString {

	private SearchTitlesResult result;

	public SearchTitlesResult getResult() {
		return result;
	}

}
