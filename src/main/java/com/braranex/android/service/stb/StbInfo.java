/*
 * Holds the account's box list and guide settings as read from JSON, then finishes them in
 * finishedReading. That step builds the time zone from its ID and replaces a guide-day count of
 * zero or less with seven.
 */
package com.braranex.android.service.stb;

import java.util.ArrayList;
import java.util.TimeZone;

public class StbInfo extends com.braranex.android.util.GsonMappedWithToString 
    implements com.braranex.android.util.GsonMappedWithPostProcessing, java.io.Serializable {
	
	private static final long serialVersionUID = 1L;
	private ArrayList<Stb> setTopBoxes = null;
	private String masDivision = null;
	private String headend = null;
	private String canonicalTimeZone = null;
	/**
	 * Transient, so Java serialization does not keep it; it is rebuilt only when finishedReading
	 * runs.
	 */
	private transient java.util.TimeZone timeZone;
	private String offsetFromGMT = null;
	private String lineupId = null;
	private int guideDaysAvailable = 7;
	
	public ArrayList<Stb> getSetTopBoxes() {
		return setTopBoxes;
	}
	public String getMasDivision() {
		return masDivision;
	}
	public String getHeadend() {
		return headend;
	}
	public String getCanonicalTimeZone() {
		return canonicalTimeZone;
	}
	public String getOffsetFromGMT() {
		return offsetFromGMT;
	}
	public String getLineupId() {
		return lineupId;
	}
	
	public TimeZone getTimeZone() {
		return timeZone;
	}

	public int getGuideDaysAvailable() {
		return guideDaysAvailable;
	}

	@Override
	public void finishedReading() {
		// An ID that TimeZone does not recognise yields GMT rather than an error.
		timeZone = TimeZone.getTimeZone(canonicalTimeZone);
		if (guideDaysAvailable <= 0) {
			guideDaysAvailable = 7;
		}
	}
}
