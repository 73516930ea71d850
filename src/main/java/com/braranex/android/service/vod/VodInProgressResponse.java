/*
 * Parses the bookmarks reply, keeping only the "result" array as a list of VodInProgressEvent.
 */
package com.braranex.android.service.vod;

import com.google.gson.stream.JsonReader;

import com.braranex.android.util.JsonArrayUtil;
import com.braranex.android.util.JsonModel;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Set of JSON in Progress events
 */
public class VodInProgressResponse extends JsonModel {
		
	@Override
	protected boolean readField(String name, JsonReader reader) throws IOException, IllegalAccessException, InstantiationException {
		boolean processedValue = false;
		
		if (name == "result") {
            items = JsonArrayUtil.readList(VodInProgressEvent.class, reader);
			processedValue =  true;
		}
		
		// Any other field name returns false. items stays null if "result" never appears, which is
		// why VodInProgressTask checks getItems for null.
		return processedValue;
	}

	public ArrayList<VodInProgressEvent> getItems() {
		return items;
	}
	
	private ArrayList<VodInProgressEvent> items;
}
