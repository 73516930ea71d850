/*
 * Models a named list of VOD events read from JSON, along with the provider data used for
 * entitlement and parental checks. Both finishedReading and setMedia first keep only events whose
 * network is carried, then derive the out-of-home subset from that result. The subset therefore
 * never holds an event the first filter removed. getMedia chooses between the two lists on every
 * call using the current home state, and every entitlement check goes through the lists object
 * captured at construction.
 */
package com.braranex.android.service.vod;

import com.braranex.android.service.ServiceManager;
import com.braranex.android.service.entitlements.EntitlementNetworkLists;
import com.braranex.android.service.entitlements.EntitlementNetworkListsRepository;
import com.braranex.android.util.GsonMappedWithPostProcessing;
import com.braranex.android.util.GsonMappedWithToString;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class VodMediaList extends GsonMappedWithToString implements GsonMappedWithPostProcessing, Serializable {

    private static final long serialVersionUID = -6395976958822102162L;

    private String name = null;
    @SerializedName("total_results")
    private int totalResults = 0;
    private String type = null;
    private String uri = null;
    @SerializedName("image_uri")
    private String imageUri = null;
    private String product_provider = null;
    private String callsign = null;

    @SerializedName("product_providers")
    private ArrayList<String> productProvidersList = null;

    private ArrayList<VodEvent> media = new ArrayList<VodEvent>();
    private ArrayList<VodEvent> mediaOutOfHome = new ArrayList<VodEvent>();

    private boolean availableOutOfHome = true;	// Ensure OOH flag is always set (if missing from payload)

    private int num_categories = 0;
    private String twcTvNetworkDisplayMode = null;

    public String getName() {
        return this.name;
    }

    public String getCallsign() {
        return this.callsign;
    }

    public int getTotalResults() {
        return this.totalResults;
    }

    public String getType() {
        return this.type;
    }

    public String getUri() {
        return this.uri;
    }

    public String getImageUri() {
        return this.imageUri;
    }

    public ArrayList<VodEvent> getMedia() {

        return ServiceManager.isOutOfHome2() ? mediaOutOfHome : media;
    }

    public int getNumCategories() {
        return this.num_categories;
    }

    public String getProductProvider() {
        return this.product_provider;
    }

    public boolean isAvailableOutOfHome() {
        return this.availableOutOfHome;
    }

    /**
     * The checks below call this without a null test, so the repository must hold lists both when
     * a list is created and when it is checked.
     */
    private final EntitlementNetworkLists entitlementNetworkLists = EntitlementNetworkListsRepository.provider.get().getLists();

    public Boolean isEntitled() {
        // A missing provider is treated as not entitled.
        if (product_provider == null || product_provider.length() == 0) {
            return false;
        }

        Boolean result = entitlementNetworkLists.isEntitled(this.product_provider);
        return result;
    }

    public Boolean isNetworkEntitled() {
        // An absent or empty provider list gives false before the lists are consulted.
        if (productProvidersList == null || productProvidersList.size() == 0) {
            return false;
        }

        Boolean result = entitlementNetworkLists.isNetworkEntitled(this.productProvidersList);
        return result;
    }

    public Boolean isParentalRestricted() {
        // Unlike the entitlement checks, a missing provider yields true here, as does an empty
        // provider list below.
        if (product_provider == null || product_provider.length() == 0) {
            return true;
        }

        Boolean result = entitlementNetworkLists.isParentalRestricted(this.product_provider);
        return result;
    }

    public Boolean isNetworkParentalRestricted() {
        if (productProvidersList == null || productProvidersList.size() == 0) {
            return true;
        }

        Boolean result = entitlementNetworkLists.isNetworkParentalRestricted(this.productProvidersList);
        return result;
    }

    public ArrayList<String> getProductProvidersList(){
        return productProvidersList;
    }

    public String getTwcTvNetworkDisplayMode() {
        return twcTvNetworkDisplayMode;
    }

    @Override
    public void finishedReading() {
        if (this.imageUri != null) {
            this.imageUri = this.imageUri.replace(" ", "%20");
        }

        updateMediaBhtv();
        updateMediaOutOfHome();
    }

    private void updateMediaOutOfHome() {
        if (media != null) {
            // Replaced with a new list each time, so it never keeps events from an earlier media
            // list.
            mediaOutOfHome = new ArrayList<VodEvent>();
            for (VodEvent vodEvent : media) {
                if (vodEvent.isAvailableOutOfHome()) {
                    mediaOutOfHome.add(vodEvent);
                }
            }
        }
    }

    private void updateMediaBhtv() {
        if (media != null) {
            ArrayList<VodEvent> updatedMedia = new ArrayList<VodEvent>();

            for (VodEvent vodEvent : media) {
                // Events lacking a network or a product provider are dropped, along with those the
                // lists do not report as carried.
                if (vodEvent.getNetwork() != null && vodEvent.getNetwork().getProductProvider() != null
                        && entitlementNetworkLists.isVodEventCarriedByBHTV(vodEvent.getNetwork().getProductProvider())) {
                    updatedMedia.add(vodEvent);
                }
            }

            // totalResults is left as sent, so it counts events from before this filtering.
            media = updatedMedia;
        }
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setTotalResults(int total) {
        this.totalResults = total;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setMedia(ArrayList<VodEvent> array) {
        // Runs both filters, so a caller's list is filtered like parsed media, and the stored list
        // is a new filtered list rather than the array passed in. A null array leaves media null
        // and the previous out-of-home list in place.
        this.media = array;
        updateMediaBhtv();
        updateMediaOutOfHome();
    }

}
