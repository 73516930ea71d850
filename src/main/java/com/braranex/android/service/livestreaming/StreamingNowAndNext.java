/*
 * Maps TMS IDs to lists of shows and records when it was created, so callers can judge how old it
 * is.
 */
package com.braranex.android.service.livestreaming;

import com.braranex.android.util.GsonUtil;
import com.braranex.android.util.JsonEntity;

import java.util.ArrayList;
import java.util.HashMap;

public class StreamingNowAndNext extends HashMap<String, ArrayList<StreamingShow>> implements JsonEntity {
	
	private final long timeStampUtcMsec;
	private long timeSpanStartUtcSec;
	private long timeSpanEndUtcSec;

	public StreamingNowAndNext() {
		timeStampUtcMsec = System.currentTimeMillis();
	}
	
	public long getTimeStampUtcMsec() {
		return timeStampUtcMsec;
	}

	/**
	 * Age is measured from construction: created 30000 ms ago with a limit of 60000 gives true.
	 */
	public final boolean isYoungerThanMsec(long maxAgeMsec) {
		return (System.currentTimeMillis() - timeStampUtcMsec) < maxAgeMsec;
	}
	
	/**
	 * An age exactly equal to the limit counts as older.
	 */
	public final boolean isOlderThaMsec(long maxAgeMsec) {
		return !isYoungerThanMsec(maxAgeMsec);
	}
	
	public ArrayList<StreamingShow> getShowsForTmsId(String tmsId) {
		return  get(tmsId);
	}
	
	public StreamingShow getShowForTmsId(String tmsId, int rowId) {
		ArrayList<StreamingShow> showList = get(tmsId);
		// Returns null when the ID has no list or rowId is past its end, such as rowId 2 on a
		// two-show list.
		if (showList != null && showList.size() > rowId) {
			return showList.get(rowId);
		}
		return null;
	}

	@Override
	public String toString() {
		return GsonUtil.toJson(this);
	}
}
