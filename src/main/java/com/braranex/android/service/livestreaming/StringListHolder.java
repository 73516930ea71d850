/*
 * Wraps a list of strings, used here for favorite genre names.
 */
package com.braranex.android.service.livestreaming;

import java.util.ArrayList;

public class StringListHolder {
	public ArrayList<String> getItems() {
		return items;
	}

	private ArrayList<String> items;
}
