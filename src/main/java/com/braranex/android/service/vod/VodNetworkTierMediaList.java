/*
 * Holds a network or tier together with a paged list of VOD events parsed by Gson. finishedReading
 * escapes spaces in the image URI, upper-cases the product provider list and builds the
 * out-of-home subset of results. getResults chooses between the full list and that subset at call
 * time, based on ServiceManager.isOutOfHome2(). Unlike VodMinorCategoryList, no entitlement filter
 * is applied to results here.
 */
package com.braranex.android.service.vod;

import com.braranex.android.service.ServiceManager;
import com.braranex.android.util.GsonMappedWithPostProcessing;
import com.braranex.android.util.GsonMappedWithToString;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Vod Network or Tier with all the list of videos inside.
 */
public class VodNetworkTierMediaList extends GsonMappedWithToString implements GsonMappedWithPostProcessing,
        Serializable {

    /**
     * Changing this value makes previously serialized instances fail to deserialize with
     * InvalidClassException.
     */
    private static final long serialVersionUID = -6395976958822102162L;

    /**
     * These fields are populated by GSON from the JSON response.
     */

    private String name = null;
    private long id = 0;
    private String type = null;
    private String uri = null;
    @SerializedName("image_uri")
    private String imageUri = null;
    @SerializedName("num_categories")
    private int numberOfCategories = 0;
    private boolean availableOutOfHome = false;

    @SerializedName("callsign")
    private String callSign = null;

    @SerializedName("max_results")
    private int maxResults = 0;

    @SerializedName("num_results")
    private int numResults = 0;

    private ArrayList<String> product_providers = null;

    @SerializedName("start_index")
    private int startIndex = 0;

    private String twcTvNetworkDisplayMode = null;

    private ArrayList<VodEvent> results = new ArrayList<>();
    /**
     * Stays empty until finishedReading derives it from results.
     */
    private ArrayList<VodEvent> resultsOutOfHome = new ArrayList<>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getId() {
        return id;
    }

    /**
     * Takes an int while the field is a long, so only int-range ids can be set through it.
     */
    public void setId(int id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public String getImageUri() {
        return imageUri;
    }

    public void setImageUri(String imageUri) {
        this.imageUri = imageUri;
    }

    public int getNumberOfCategories() {
        return numberOfCategories;
    }

    public void setNumberOfCategories(int numberOfCategories) {
        this.numberOfCategories = numberOfCategories;
    }

    public boolean isAvailableOutOfHome() {
        return availableOutOfHome;
    }

    public String getCallSign() {
        return callSign;
    }

    public int getMaxResults() {
        return maxResults;
    }

    public int getNumResults() {
        return numResults;
    }

    public ArrayList<String> getProduct_providers() {
        return product_providers;
    }

    public int getStartIndex() {
        return startIndex;
    }

    public String getTwcTvNetworkDisplayMode() {
        return twcTvNetworkDisplayMode;
    }

    private ArrayList<String> allStringsInListToUpperCase(ArrayList<String> list) {
        // Each element must be non-null, since toUpperCase is called on it.
        ArrayList<String> upperCaseList = new ArrayList<>(list.size());

        for (String s : list) {
            upperCaseList.add(s.toUpperCase());
        }

        return upperCaseList;
    }

    public ArrayList<VodEvent> getResults() {
        // If finishedReading has not run, the out-of-home branch returns an empty list.
        return ServiceManager.isOutOfHome2() ? resultsOutOfHome : results;
    }

    @Override
    public void finishedReading() {
        if (imageUri != null) {
            imageUri = imageUri.replace(" ", "%20");
        }

        // Replaces the parsed list with a new upper-cased one.
        if (product_providers != null) {
            product_providers = allStringsInListToUpperCase(product_providers);
        }

        // If Gson set results to null, the out-of-home list keeps whatever value it had before.
        if (results != null) {
            // Recreated on each call, so a repeated finishedReading does not add duplicates.
            resultsOutOfHome = new ArrayList<>();
            for (VodEvent event : results) {
                if (event.isAvailableOutOfHome()) {
                    resultsOutOfHome.add(event);
                }
            }
        }
    }
}
