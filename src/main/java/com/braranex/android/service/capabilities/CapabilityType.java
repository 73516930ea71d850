/*
 * Names the five features a capability can be checked for, with a case-insensitive lookup from
 * text.
 */
package com.braranex.android.service.capabilities;

/**
 * The kinds of capability, decodable from case-insensitive values.
 */
public enum CapabilityType {DvrOperations, TuneToChannel, ViewGuide, WatchLive, WatchOnDemand;

	/**
	 * Compares lowercased names, so "watchlive" gives WatchLive. A value with no match throws
	 * IllegalArgumentException, and a null value throws on toLowerCase.
	 */
	static public CapabilityType fromStringAnyCase(String value) {
		String test = value.toLowerCase();
        for (CapabilityType v : values()) {
           if (v.toString().toLowerCase().equals(test)) {
               return v;
           }
        }
        // not found
        throw new IllegalArgumentException("Unrecognized value " + value);
	}
}
