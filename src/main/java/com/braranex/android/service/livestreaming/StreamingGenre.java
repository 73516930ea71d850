/*
 * A genre read from JSON, holding its name and subgenre names plus state for the channel filter:
 * whether it is selected, and a sortOrder that filterChannelsByGenre sets to the number of
 * matching channels. readField takes the name and subgenres keys and returns false for any other
 * key.
 */
package com.braranex.android.service.livestreaming;

import com.braranex.android.util.JsonArrayUtil;
import com.braranex.android.util.Timestamped;
import com.google.gson.stream.JsonReader;

import java.io.IOException;
import java.util.ArrayList;

public class StreamingGenre extends Timestamped {

	private String name;
	private ArrayList<String> subgenres;
	private boolean selected;
	private int sortOrder = 0;

	public String getName() {
		return name;
	}

	public ArrayList<String> getSubgenres() {
		return subgenres;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	@Override
	protected boolean readField(String name, JsonReader reader) throws IOException {
		if (name == "name") {
			this.name = JsonArrayUtil.readNullableString(reader);
		} else if (name == "subgenres") {
			subgenres = JsonArrayUtil.readStringList(reader);
		} else {
			return false;
		}
		return true;
	}

	/**
	 * Holds a count of matching channels, not a position.
	 */
	public void setSortOrder(int size) {
		this.sortOrder = size;
	}
	
	
	@Override
	public String toString() {
		return "StreamingChannelGenresResponse [genre=" + name + "]";
	}
}
