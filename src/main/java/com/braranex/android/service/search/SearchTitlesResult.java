/*
 * Title search outcome with an error flag, a message and the matching titles, which stay null when
 * the JSON lacks them.
 */
package com.braranex.android.service.search;

import com.braranex.android.util.GsonMappedWithToString;

import java.util.ArrayList;

public class SearchTitlesResult extends GsonMappedWithToString {

	private boolean error;
	private String message;
	private ArrayList<SearchTitle> titles;

	public boolean getError() {
		return error;
	}
	
	public String getMessage() {
		return message;
	}

	public ArrayList<SearchTitle> getTitles() {
		return titles;
	}

}
