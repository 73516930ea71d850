/*
 * Represents one category list read from JSON and cached for ten minutes. finishedReading encodes
 * spaces in the image URI, falls back to the categories array when results is empty, keeps only
 * carried networks for network_list types, then builds the out-of-home subset from what remains.
 * getResults picks the full or out-of-home list on each call from the current home state.
 */
package com.braranex.android.service.vod;

import com.braranex.android.service.ServiceManager;
import com.braranex.android.service.entitlements.EntitlementNetworkLists;
import com.braranex.android.service.entitlements.EntitlementNetworkListsRepository;
import com.braranex.android.util.GsonMappedWithMaxAgeCachedControl;
import com.braranex.android.util.GsonMappedWithPostProcessing;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class VodCategoryList extends GsonMappedWithMaxAgeCachedControl implements GsonMappedWithPostProcessing {

	@SerializedName("image_uri")
	private String imageUri = null;
	private String name = null;
	private String type = null;
	private String uri = null;
	private boolean availableOutOfHome=false;
	
	@SerializedName("num_categories")
	private int numCategories = 0;
	
	private ArrayList<VodMediaList> results = new ArrayList<VodMediaList>();
	private ArrayList<VodMediaList> categories = new ArrayList<VodMediaList>();
	private ArrayList<VodMediaList> resultsOutOfHome = new ArrayList<VodMediaList>();
	
	public VodCategoryList() {
		super(10*60000);//EXPIRATION_TEN_MINUTES
	}

    /**
     * Copies image, name and type, and makes new lists holding the same VodMediaList objects, so
     * adding to or removing from either copy's lists does not affect the other.
     */
    public VodCategoryList(VodCategoryList source) {
        super(10*60000);
        this.imageUri = source.imageUri;
        this.name = source.name;
        this.type = source.type;
        this.results = new ArrayList<VodMediaList>(source.results);
        this.resultsOutOfHome = new ArrayList<VodMediaList>(source.resultsOutOfHome);
    }

	public String getImageUri() {
		return this.imageUri;
	}
	
	public String getName() {
		return this.name;
	}
	
	public String getType() {
		return this.type;
	}
	
	public String getUri() {
		return this.uri;
	}
	
	public ArrayList<VodMediaList> getResults() {
		return ServiceManager.isOutOfHome2() ? resultsOutOfHome : results;
	}

	/**
	 * Read once when the object is constructed, including through the copy constructor, and used
	 * by the network filter.
	 */
	private final EntitlementNetworkLists entitlementNetworkLists = EntitlementNetworkListsRepository.provider.get().getLists();
	private void updateResultsBhtv() {
		if (results != null) {
			ArrayList<VodMediaList> updatedResults = new ArrayList<VodMediaList>();
			for (VodMediaList listItem : results) {
				// Items with no product provider list are dropped, as are those whose providers
				// the entitlement lists do not report as carried.
				if (listItem.getProductProvidersList()!= null && entitlementNetworkLists.isNetworkCarriedByBHTV(listItem.getProductProvidersList())) {
					updatedResults.add(listItem);
				}
			}
			results = updatedResults;
		}
	}
	private void updateResultsOutOfHome() {
		if (results!= null) {
			resultsOutOfHome = new ArrayList<VodMediaList>();
			for (VodMediaList listItem : results) {
				if (listItem.isAvailableOutOfHome()) {
					resultsOutOfHome.add(listItem);
				}
			}
		}
	}
	public boolean isAvailableOutOfHome() {
		return availableOutOfHome;
	}

	@Override
	public void finishedReading() {
		if (this.imageUri != null) {
			this.imageUri = this.imageUri.replace(" ", "%20");
		}
		// When the payload carries its lists under categories instead, results becomes that same
		// list object rather than a copy.
		if (results == null || results.isEmpty()) {
			results = categories;
		}
		if ("network_list".equalsIgnoreCase(type)) {
			updateResultsBhtv();
		}
		updateResultsOutOfHome();

	}
}
