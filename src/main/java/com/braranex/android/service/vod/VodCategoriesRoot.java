/*
 * Holds the top-level category list from JSON, cached for ten minutes, with its elements taken
 * from the results key.
 */
package com.braranex.android.service.vod;

import com.braranex.android.util.GsonMappedWithMaxAgeCachedControl;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class VodCategoriesRoot extends GsonMappedWithMaxAgeCachedControl {
	
	/**
	 * Starts as an empty list, which remains when the results key is absent.
	 */
	@SerializedName("results")
	private ArrayList<VodCategoriesRootElement> elementList = new ArrayList<VodCategoriesRootElement>();
	private String uri;
	
	protected VodCategoriesRoot() {
		super(10*60000); ///EXPIRATION_TEN_MINUTES
	}
	
	public ArrayList<VodCategoriesRootElement> getElementList() {
		return this.elementList;
	}
	
	public String getUri() {
		return this.uri;
	}
}
