/*
 * Holds a streaming URL response parsed by Gson, with a token refresh interval and DAI and DRM
 * flags. A static factory builds an instance that marks the too-many-sessions case instead.
 */
package com.braranex.android.service.vod;

import com.braranex.android.util.GsonMappedWithToString;
import com.google.gson.annotations.SerializedName;

public class VodStreamingUrl extends GsonMappedWithToString {

    /**
     * URL of the streaming video
     */
    @SerializedName("stream_url")
    private String url = null;

    private int token_refresh_seconds = 0;

    private boolean tooManySessions = false;

    @SerializedName("dai")
    private boolean isDAI = false;

    @SerializedName("drm")
    private boolean isDRM = false;

    /**
     * The resulting instance has a null url, a refresh interval of 0 and both flags false. It sets
     * tooManySessions directly because the class has no setter for it.
     */
    public static VodStreamingUrl newInstanceWithTooManySessions() {
        VodStreamingUrl streamingUrl = new VodStreamingUrl();
        streamingUrl.tooManySessions = true;
        return streamingUrl;
    }

    public String getUrl() {
        return url;
    }

    /**
     * Returns 0 when the JSON omits the field.
     */
    public int getTokenRefreshIntervalSec() {
        return token_refresh_seconds;
    }

    public boolean isTooManySessions() {
        return tooManySessions;
    }

    public boolean isDAI() {
        return isDAI;
    }

    public boolean isDRM() {
        return isDRM;
    }
}
