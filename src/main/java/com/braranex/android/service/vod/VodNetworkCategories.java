/*
 * Plain Gson container for a page of network category lists and their result counts. It does no
 * post-processing of its own.
 */
package com.braranex.android.service.vod;

import com.braranex.android.util.GsonMappedWithToString;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Represents a collection of VodNetworkCategoryList, inner field of VodNetworkCategoryList.
 * Used by GSON just as a container.
 */
public class VodNetworkCategories extends GsonMappedWithToString implements Serializable {

    private static final long serialVersionUID = 1L;

    private int max_results;
    private int num_results;
    /**
     * Starts as an empty list, so getResults returns a list when the JSON omits the field.
     * setResults can replace it with any list, including null.
     */
    private ArrayList<VodNetworkCategoryList> results = new ArrayList<>();

    public int getMax_results() {
        return max_results;
    }
    public void setMax_results(int max_results) {
        this.max_results = max_results;
    }
    public int getNum_results() {
        return num_results;
    }
    public void setNum_results(int num_results) {
        this.num_results = num_results;
    }
    public ArrayList<VodNetworkCategoryList> getResults() {
        return results;
    }
    public void setResults(ArrayList<VodNetworkCategoryList> results) {
        this.results = results;
    }


}
