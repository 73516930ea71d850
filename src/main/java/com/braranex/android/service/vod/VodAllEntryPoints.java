package com.braranex.android.service.vod;

import com.braranex.android.util.GsonMappedWithMaxAgeCachedControl;
import com.braranex.android.util.GsonMappedWithPostProcessing;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Mapped from the VOD entry-points payload. After reading, each entry-point group is indexed by
 * its name so lookups need no scan of the list.
 */
public class VodAllEntryPoints extends GsonMappedWithMaxAgeCachedControl implements GsonMappedWithPostProcessing {
	private String uri;
	/**
	 * Transient, so it is never read from or written to JSON. It is filled only by
	 * finishedReading().
	 */
	private transient HashMap<String, VodEntryPoints> entryPointsMap = new HashMap<String, VodEntryPoints>();
	private ArrayList<VodEntryPoints> entryPointList = null;
	
	public VodAllEntryPoints() {
		super(10*60000); ///EXPIRATION_TEN_MINUTES
	}	
	
	@Override
	public void finishedReading() {
		// A payload without an entry-point list leaves the map empty, and every lookup then
		// returns null.
		if (entryPointList != null) {
			for (VodEntryPoints entryPoint : entryPointList) {
				 // If two groups share a name, the later one in the list replaces the earlier.
				 entryPointsMap.put(entryPoint.getEntryPointsType(), entryPoint);
		    }			
		}
	}
	
	/**
	 * Get the VodEntryPoints with a given name
	 * @param vodEntryPointsType The entry_point name
	 * @return The VodEntryPoints, or null if not available.
	 */
	public VodEntryPoints getEntryPoints(String vodEntryPointsType) {
		return entryPointsMap.get(vodEntryPointsType);
	}
	
	/**
	 * Get the URL that corresponds to a particular entry point
	 * @param vodEntryPointsName The entry_point name to look up
	 * @param vodEntryPointName The replace type of the entry to look up in that entry point, or null for the first entry
	 * @return The URL, or null if unable to find entry point
	 */
	public String getEntryPointURL(String vodEntryPointsName, String vodEntryPointName) {
		String result = null;
		VodEntryPoints vodEntryPoints = entryPointsMap.get(vodEntryPointsName);
		if (vodEntryPoints != null) {
			result = vodEntryPoints.getEntryPointUri(vodEntryPointName);
		}
		return result;
	}
}
