/*
 * Gson container for the alternative stream formats of one asset. Any of them is null when its key
 * is absent.
 */
package com.braranex.android.service.vod;

import com.braranex.android.util.GsonMappedWithToString;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class VodStreamList extends GsonMappedWithToString implements Serializable {

    private static final long serialVersionUID = 1L;

    private VodStream hls;

    private VodStream smooth;

    /**
     * The JSON key contains a colon, so it cannot match a Java field name without this mapping.
     */
    @SerializedName("drm:hls")
    private VodStream drmHls;

    public VodStream getHls() {
        return hls;
    }

    public VodStream getSmooth() {
        return smooth;
    }

    public VodStream getDrmHls() {
        return drmHls;
    }

    /**
     * Availability means only that the entry was present in the JSON.
     */
    public boolean isDrmHlsAvailable() {
        return drmHls != null;
    }
}
