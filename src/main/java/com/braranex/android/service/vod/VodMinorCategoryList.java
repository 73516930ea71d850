/*
 * Holds one page of VOD events for a category, together with paging counts parsed by Gson, and
 * passes 600000 to the max-age cache base. After Gson fills the fields, finishedReading escapes
 * spaces in the image URI. It then keeps only the events whose network product provider passes the
 * entitlement lists' BHTV check, and finally builds the out-of-home subset from that filtered
 * list. getResults chooses between the two lists at call time, based on
 * ServiceManager.isOutOfHome2().
 */
package com.braranex.android.service.vod;

import com.braranex.android.service.ServiceManager;
import com.braranex.android.service.entitlements.EntitlementNetworkLists;
import com.braranex.android.service.entitlements.EntitlementNetworkListsRepository;
import com.braranex.android.util.GsonMappedWithMaxAgeCachedControl;
import com.braranex.android.util.GsonMappedWithPostProcessing;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class VodMinorCategoryList extends GsonMappedWithMaxAgeCachedControl
        implements GsonMappedWithPostProcessing, Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * These fields are populated by GSON from the JSON response.
     */
    private String name = null;
    private String type = null;
    private String uri = null;
    private String id;
    @SerializedName("image_uri")
    private String imageUri;
    @SerializedName("total_results")
    private int totalResults = 0;
    @SerializedName("start_index")
    private int startIndex = 0;
    @SerializedName("num_results")
    private int numResults = 0;
    @SerializedName("max_results")
    private int maxResults = 0;
    private ArrayList<VodEvent> results = new ArrayList<>();

    private ArrayList<VodEvent> resultsOutOfHome = new ArrayList<>();

    /**
     * Fetched from the repository in the constructor, so the filter in finishedReading uses the
     * lists as they were when this object was created.
     */
    private final EntitlementNetworkLists entitlementNetworkLists;

    public VodMinorCategoryList() {
        super(600000);
        entitlementNetworkLists = EntitlementNetworkListsRepository.provider.get().getLists();
    }

    public int getMaxResults() {
        return maxResults;
    }

    public void setMaxResults(int maxResults) {
        this.maxResults = maxResults;
    }

    public String getImageUri() {
        return imageUri;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public String getUri() {
        return uri;
    }

    public ArrayList<VodEvent> getResults() {
        // Both lists are only derived in finishedReading; until then the out-of-home list is
        // empty.
        return ServiceManager.isOutOfHome2() ? resultsOutOfHome : results;
    }

    public int getStartIndex() {
        return startIndex;
    }

    public void setStartIndex(int startIndex) {
        this.startIndex = startIndex;
    }

    public int getNumResults() {
        return numResults;
    }

    public void setNumResults(int numResults) {
        this.numResults = numResults;
    }

    public int getTotalResults() {
        return totalResults;
    }

    public void setTotalResults(int totalResults) {
        this.totalResults = totalResults;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    @Override
    public void finishedReading() {
        // Only spaces are replaced. For example, "a b.png" becomes "a%20b.png".
        if (imageUri != null) {
            imageUri = imageUri.replace(" ", "%20");
        }
        // Order matters: the BHTV filter replaces results before the out-of-home pass reads it, so
        // the out-of-home list is always a subset of the filtered results.
        updateResultBhtv();
        updateResultOutOfHome();
    }

    private void updateResultBhtv() {
        if (results != null) {
            ArrayList<VodEvent> filteredResults = new ArrayList<>();
            for (VodEvent event : results) {
                // Events with no network or no product provider are dropped, along with those the
                // entitlement check rejects.
                if (event.getNetwork() != null && event.getNetwork().getProductProvider() != null &&
                        entitlementNetworkLists.isVodEventCarriedByBHTV(
                                event.getNetwork().getProductProvider())) {
                    filteredResults.add(event);
                }
            }

            // The parsed list is replaced, so the unfiltered events are no longer reachable from
            // this object.
            this.results = filteredResults;
        }
    }

    private void updateResultOutOfHome() {
        if (results != null) {
            // Recreated on each call, so running finishedReading again does not add duplicates.
            resultsOutOfHome = new ArrayList<>();
            for (VodEvent event : results) {
                if (event.isAvailableOutOfHome()) {
                    resultsOutOfHome.add(event);
                }
            }
        }
    }
}
