/*
 * Gson-read, Serializable model of a network media list. After parsing, finishedReading encodes
 * the spaces in the image address.
 */
package com.braranex.android.service.vod;

import com.braranex.android.util.GsonMappedWithPostProcessing;
import com.braranex.android.util.GsonMappedWithToString;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One media list of a network category: its name and one page of its events ("media").
 */
public class VodNetworkMediaList extends GsonMappedWithToString implements GsonMappedWithPostProcessing, Serializable {

    private static final long serialVersionUID = 1L;

    private String name = null;
    private String type = null;
    private String uri = null;
    @SerializedName("image_uri")
    private String imageUri = null;
    /**
     * The events of this list, held as a VodMinorCategoryList; null when the JSON has no media.
     */
    private VodMinorCategoryList media = null;

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public String getUri() {
        return uri;
    }

    public String getImageUri() {
        return imageUri;
    }

    public VodMinorCategoryList getMedia() {
        return media;
    }

    @Override
    public void finishedReading() {
        // Only spaces are encoded; for example "net logo.png" becomes "net%20logo.png". A missing
        // image_uri stays null.
        if (imageUri != null) {
            imageUri = imageUri.replace(" ", "%20");
        }
    }
}
