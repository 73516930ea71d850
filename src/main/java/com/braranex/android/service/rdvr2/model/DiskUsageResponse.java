/*
 * Gson fills these disk usage fields, each defaulting to zero when absent from the data, and then
 * calls finishedReading, which derives percentFull from usedPercentage. Of these values, only
 * percentFull has a getter and setter here.
 */
package com.braranex.android.service.rdvr2.model;

import com.braranex.android.util.GsonMappedWithPostProcessing;
import com.google.gson.annotations.SerializedName;

/**
 * Current disk usage for the selected STB.
 * 
 */
public class DiskUsageResponse extends RdvrResponse implements
		GsonMappedWithPostProcessing {

	@SerializedName("freeSpaceGigabytes")
	private double freeSpaceGB = 0;
	@SerializedName("usedSpaceGigabytes")
	private double usedSpaceGB = 0;
	@SerializedName("totalSpaceGigabytes")
	private double totalSpaceGB = 0;
	@SerializedName("usedPercentage")
	private double usedPercentage = 0;
	@SerializedName("freePercentage")
	private double freePercentage = 0;
	@SerializedName("hdStorageGigabytes")
	private double hdStorageGB = 0;
	@SerializedName("hdDurationMinutes")
	private int hdDurationMinutes = 0;
	@SerializedName("sdStorageGigabytes")
	private double sdStorageGB = 0;
	@SerializedName("sdDurationMinutes")
	private int sdDurationMinutes = 0;
	
	private int percentFull = 0;

	@Override
	public void finishedReading() {
		// usedPercentage is treated as a fraction and the cast truncates toward zero, so 0.42
		// becomes 42 and 0.999 becomes 99.
		this.percentFull = (int) (usedPercentage * 100);
	}

	/**
	 * @return the percentFull
	 */
	public int getPercentFull() {
		return percentFull;
	}

	/**
	 * @param percentFull
	 *            the percentFull to set
	 */
	public DiskUsageResponse setPercentFull(int percentFull) {
		// Overwrites the value derived in finishedReading and returns this for chaining.
		this.percentFull = percentFull;
		return this;
	}
}
