/*
 * Gson parses the guide query reply into this map. Only the "shows" entry is used; getShows
 * returns null when it is absent, and toString serializes just that list.
 */
package com.braranex.android.service.guide;

import com.braranex.android.util.GsonUtil;
import com.braranex.android.util.JsonEntity;

import java.util.ArrayList;
import java.util.HashMap;

public class GuideShowList extends HashMap<String, ArrayList<GuideShow>> implements JsonEntity {

	public GuideShowList() {
		super();
	}

	public ArrayList<GuideShow> getShows() {
		return get("shows");
	}
	
	@Override
	public String toString() {
		return GsonUtil.toJson(get("shows"));
	}
	
}
