/*
 * Holds one stream entry parsed by Gson: its URI, the provider asset ids and a list of flags.
 * finishedReading rewrites "/v2/" path segments to "/v3/". The static helpers each add one query
 * parameter through UrlUtils.appendQuery and return the resulting string, so calls can be chained
 * without changing the stored uri.
 */
package com.braranex.android.service.vod;

import com.braranex.android.util.GsonMappedWithPostProcessing;
import com.braranex.android.util.GsonMappedWithToString;
import com.braranex.android.util.UrlUtils;

import java.io.Serializable;
import java.util.ArrayList;

public class VodStream extends GsonMappedWithToString implements GsonMappedWithPostProcessing, Serializable {

    private static final long serialVersionUID = 1L;
    private static final String TAG = VodStream.class.getSimpleName();
    private String uri;
    private String isaVodProviderAssetId;
    private String providerAssetID;
    private ArrayList<Object> flags;
    private boolean availableOnISAVod;

    @Override
    public void finishedReading() {
        // String.replace changes every occurrence. For example, "/api/v2/asset" becomes
        // "/api/v3/asset".
        if (uri != null && uri.contains("/v2/")) {
            // rewrite v2 URLs to v3
            uri = uri.replace("/v2/", "/v3/");
        }
    }

    /**
     * Return the list of key values with different flags set to this URL
     */
    public ArrayList<Object> getFlags() {
        return flags;
    }

    /**
     * Return the media streaming URL
     */
    public String getUri() {
        return uri;
    }

    public boolean isAvailableOnISAVod() {
        return availableOnISAVod;
    }

    public String getIsaVodProviderAssetId() {
        return isaVodProviderAssetId;
    }

    public String getProviderAssetID() {
        return providerAssetID;
    }

    public static String appendEncodingHlsToUri(String uri) {
        return UrlUtils.appendQuery(uri, "encoding=hls");
    }

    public static String appendSessionIdToUri(String uri, String id) {
        // The id is concatenated as given, so a null id yields "sessionId=null".
        return UrlUtils.appendQuery(uri, "sessionId=" + id);
    }

    public static String appendCsidToUri(String uri, String id) {
        return UrlUtils.appendQuery(uri, "csid=" + id);
    }

    public static String appendDrmSupportedToUri(String uri, boolean isMediaDrmCapable) {
        // The boolean is concatenated as text. For example, true gives "drm-supported=true".
        return UrlUtils.appendQuery(uri, "drm-supported=" + isMediaDrmCapable);
    }

    public static String appendDaiSupportedToUri(String uri, boolean isDaiCapable) {
        return UrlUtils.appendQuery(uri, "dai-supported=" + isDaiCapable);
    }
}
