/*
 * Gson container that maps the "FASTFORWARD" key to a list of intervals.
 */
package com.braranex.android.service.vod;

import com.braranex.android.util.GsonMappedWithToString;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class VodTricksMode extends GsonMappedWithToString implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Starts as an empty list, so the getter returns a list even when the key is absent.
     */
    @SerializedName("FASTFORWARD")
    private ArrayList<VodTricksModeInterval> fastForwardIntervals = new ArrayList<VodTricksModeInterval>();

    public ArrayList<VodTricksModeInterval> getFastForwardIntervals() {
        return fastForwardIntervals;
    }
}
