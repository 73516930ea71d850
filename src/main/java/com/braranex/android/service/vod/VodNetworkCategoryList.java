/*
 * Holds one network category entry parsed by Gson, which can nest further categories through
 * VodNetworkCategories and so form a tree. finishedReading escapes spaces in the image URI.
 */
package com.braranex.android.service.vod;

import com.braranex.android.util.GsonMappedWithPostProcessing;
import com.braranex.android.util.GsonMappedWithToString;
import com.google.gson.annotations.SerializedName;

public class VodNetworkCategoryList extends GsonMappedWithToString implements GsonMappedWithPostProcessing {

    /**
     * These fields are populated by GSON from the JSON response.
     */
    private String name = null;
    private String type = null;
    private String uri = null;
    @SerializedName("image_uri")
    private String imageUri = null;
    /**
     * Stored as a long, which Gson can fill from the JSON. setId takes an int, however, so values
     * set through it are limited to the int range.
     */
    private long id = 0;
    private int num_categories = 0;
    private VodNetworkCategories categories = null;

    public VodNetworkCategories getCategories() {
        return categories;
    }

    public void setCategories(VodNetworkCategories categories) {
        this.categories = categories;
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

    public long getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getNum_categories() {
        return num_categories;
    }

    public void setNum_categories(int num_categories) {
        this.num_categories = num_categories;
    }

    @Override
    public void finishedReading() {
        // Only spaces are replaced. The braceless if covers just this one statement.
        if (imageUri != null)
            imageUri = imageUri.replace(" ", "%20");
    }
}
