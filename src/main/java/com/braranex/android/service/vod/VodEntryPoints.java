package com.braranex.android.service.vod;

import com.braranex.android.util.GsonMappedWithToString;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * A named group of entry points, mapped from "name" and "entryPoints".
 */
public class VodEntryPoints extends GsonMappedWithToString {
	@SerializedName("name")
	private String entryPointsType;
	@SerializedName("entryPoints")
	private ArrayList<VodEntryPoint> vodEntryPointArrayList;
	
	public VodEntryPoints(String entryPointsType, ArrayList<VodEntryPoint> vodEntryPointArrayList) {
		this.entryPointsType = entryPointsType;
		this.vodEntryPointArrayList = vodEntryPointArrayList;
	}
	
	/**
	 * Get the list of VodEntryPoint objects.
	 * @return A list (not a map) of the entry points
	 */
	public ArrayList<VodEntryPoint> getVodEntryPointArrayList() {
		return vodEntryPointArrayList;
	}

	/**
	 * Get the type (name) of the entry points.
	 * @return The entry points name
	 */
	public String getEntryPointsType() {
		return entryPointsType;
	}
	
	/**
	 * Get the Entry Point URI, given a specified "replace_type"
	 * @param replaceType The replace_type, or null for the first entry point
	 * @return The entry point, or null if no corresponding URI found
	 */
	public String getEntryPointUri(String replaceType) {
		// Walks the list in order and returns the first match. A null replaceType therefore yields
		// the first entry. A null list throws a NullPointerException.
		String result = null;
		for (int i = 0; i < vodEntryPointArrayList.size(); i++) {
			VodEntryPoint vodEntryPoint = vodEntryPointArrayList.get(i);
			if (vodEntryPoint.isReplaceType(replaceType)) {
				result = vodEntryPoint.getUri();
				break;
			}
		}
		return result;
	}
}
