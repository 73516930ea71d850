/*
 * Holds network metadata parsed by Gson. finishedReading normalizes the product provider values to
 * upper case and escapes spaces in the image URI. getProductProvider falls back to the first entry
 * of the provider list when no single provider was given.
 */
package com.braranex.android.service.vod;

import com.braranex.android.util.GsonMappedWithPostProcessing;
import com.braranex.android.util.GsonMappedWithToString;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class VodNetwork extends GsonMappedWithToString implements GsonMappedWithPostProcessing, Serializable {

    private static final long serialVersionUID = 1L;
    private static final String TAG = VodNetwork.class.getSimpleName();

    private String type;
    private String name;
    @SerializedName("callsign")
    private String callSign;
    private String uri;
    private String image_uri;
    private String num_categories;
    private String product_provider;
    private ArrayList<String> product_providers;
    private ArrayList<String> stars_ids;
    private boolean availableOutOfHome;

    public ArrayList<String> getStars_id() {
        return stars_ids;
    }

    public String getCallSign() {
        return callSign;
    }

    public String getImageUri() {
        return image_uri;
    }

    public String getName() {
        return name;
    }

    public String getNumCategories() {
        return num_categories;
    }

    public String getProductProvider() {
        // Lazy fallback: a null provider with a list of ["ABC", "DEF"] caches and returns "ABC"
        // from then on. The cached value is upper case only if finishedReading has already run.
        if (product_provider == null && product_providers != null && !product_providers.isEmpty()) {
            product_provider = product_providers.get(0);
        }
        return product_provider;
    }

    public ArrayList<String> getProductProviderList() {
        return product_providers;
    }

    public String getType() {
        return type;
    }

    public String getUri() {
        return uri;
    }

    public boolean isAvailableOutOfHome() {
        return availableOutOfHome;
    }

    @Override
    public void finishedReading() {
        if (product_providers != null) {
            // Replaced by a new upper-cased list. Each element must be non-null, since toUpperCase
            // is called on it.
            product_providers = allStringsInListToUpperCase(product_providers);
        }
        if (product_provider != null) {
            product_provider = product_provider.toUpperCase();
        }

        if (image_uri != null) {
            image_uri = image_uri.replace(" ", "%20");
        }
    }

    private ArrayList<String> allStringsInListToUpperCase(ArrayList<String> list) {
        // Presized to the source length, because each element maps to exactly one output element.
        ArrayList<String> upperCaseList = new ArrayList<>(list.size());

        for (String s : list) {
            upperCaseList.add(s.toUpperCase());
        }

        return upperCaseList;
    }


}
