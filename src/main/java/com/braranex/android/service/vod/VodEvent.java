/*
 * Models one video-on-demand event, either a single event or an episode list, read from JSON or
 * built from a series. finishedReading percent-encodes spaces in the image URI. The entitlement
 * and parental checks consult the shared entitlement lists only once the service manager reports
 * ready. Resume state comes from the VOD manager's playback tracker, keyed by this event's id.
 */
package com.braranex.android.service.vod;

import com.braranex.android.service.ServiceManager;
import com.braranex.android.service.entitlements.EntitlementNetworkListsRepository;
import com.braranex.android.util.GsonMappedWithPostProcessing;
import com.braranex.android.util.GsonMappedWithToString;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class VodEvent extends GsonMappedWithToString implements GsonMappedWithPostProcessing, Serializable {
    private static final long serialVersionUID = 1L;

    private static final String TAG = VodEvent.class.getSimpleName();

    /**
     * The SerializedName values map the JSON strings episode_list and event onto these constants.
     */
    public enum EventType {
        @SerializedName("episode_list")
        EPISODE_LIST,
        @SerializedName("event")
        EVENT
    }

    private EventType type;

    private String uri;
    private long seriesId;
    private String seriesUri;
    private String seriesTitle;
    private long id;
    private VodEventDetails details;
    private String image_uri;
    private String title;
    private String alphaSortOn;
    private VodStreamList streams;
    private VodTricksMode tricks_mode;
    private boolean inRecentlyViewed;
    private boolean availableOutOfHome;
    private boolean avialableOnISAVod;

    @SerializedName("stream")
    private VodStream playlistStream;

    /**
     * Builds an episode-list entry for a series by borrowing details and the nmd main and series
     * URIs from the first episode of the first season, so the series must have at least one season
     * holding at least one episode.
     */
    public VodEvent(VodSeries series, long id, String uri) {
        VodEvent event = series.getSeasons().get(0).getEpisodes().get(0);
        details = event.getDetails();
        image_uri = series.getImageUri();
        network = series.getNetwork();
        nmd_main_uri = event.getNmdMainUri();
        nmd_series_uri = event.getNmdSeriesUri();
        title = series.getTitle();
        alphaSortOn = series.getAlphaSortOn();

        type = EventType.EPISODE_LIST;

        this.uri = uri;
        this.id = id;

        seriesId = series.getId();
        seriesUri =  series.getUri();
        availableOutOfHome = series.isAvailableOutOfHome();
    }

    public VodEvent() {
    }

    private VodNetwork network;
    private String nmd_main_uri;
    private String nmd_series_uri;

    public VodEventDetails getDetails() {
        return details;
    }

    public boolean isImageUriDefined() {
        // Null, empty and whitespace-only URIs count as undefined; getImageUri appends its
        // parameters to whatever is stored, so callers use this to test whether an image exists.
        return image_uri != null && !image_uri.trim().equals("");
    }

    public String getImageUri() {
        // Adds fixed poster query parameters on every call; the stored value itself is unchanged.
        return image_uri + "&twccategory=Poster&sourceType=colorhybrid&default=false";
    }

    public VodNetwork getNetwork() {
        return network;
    }

    public String getNmdMainUri() {
        return nmd_main_uri;
    }

    public String getNmdSeriesUri() {
        return nmd_series_uri;
    }

    public VodStreamList getStreams() {
        return streams;
    }

    public String getTitle() {
        return title;
    }

    public void setSeriesTitle(String title) {
        this.seriesTitle = title;
    }

    public String getSeriesTitle() {
        return seriesTitle;
    }

    public String getAlphaSortOn() {
        // Falls back to the title when no sort key was supplied.
        return alphaSortOn != null ? alphaSortOn : title;
    }

    public EventType getType() {
        return type;
    }

    public long getId() {
        return id;
    }

    public String getUri() {
        return uri;
    }

    public VodTricksMode getTricksMode() {
        return tricks_mode;
    }

    public boolean isAvailableOutOfHome() {
        return availableOutOfHome;
    }

    public VodStream getPlaylistStream() {
        return playlistStream;
    }

    /**
     * Returns false while the service manager is not ready, no entitlement lists exist, or the
     * network is missing.
     */
    public Boolean isParentalRestricted() {
        // A missing network or a service manager that is not ready both yield false, so the event
        // is treated as unrestricted.
        if (network == null || !ServiceManager.isReady()) {
            return false;
        }

        // Null entitlement lists also give false; otherwise the network's product provider
        // decides.
        return (EntitlementNetworkListsRepository.provider.get().getLists() == null)
                ? false
                : (EntitlementNetworkListsRepository.provider.get().getLists().isParentalRestricted (network.getProductProvider()));
    }

    public Boolean isEntitled() {
        // A null or empty product provider means the event cannot be entitled.
        if ((network == null)
                || (network.getProductProvider() == null)
                || (network.getProductProvider().length() == 0)) {
            return false;
        }

        if (!ServiceManager.isReady()) {
            return false;
        }

        return (EntitlementNetworkListsRepository.provider.get().getLists() == null)
                ? false
                : (EntitlementNetworkListsRepository.provider.get().getLists().isEntitled(network.getProductProvider()));
    }

    @Override
    public void finishedReading() {
        // Spaces become %20, so a name like a b.jpg becomes a%20b.jpg.
        if (this.image_uri != null) {
            this.image_uri = this.image_uri.replace(" ", "%20");
        }
    }

    public long getSeriesId() {
        return seriesId;
    }

    public void setSeriesId(long seriesId) {
        this.seriesId = seriesId;
    }

    public boolean isInRecentlyViewed() {
        return inRecentlyViewed;
    }

    public boolean canBeResumed() {
        // Resumable only if the tracker has a record for this id that was not played to the end;
        // an event never started returns false.
        VodInProgressEvent inProgessEvent =
                (VodManager.instance.get().getPlaybackTracker()).findByAssetId(this.getId());
        boolean canBeResumed = (inProgessEvent != null && !inProgessEvent.isPlayedToEnd());

        return canBeResumed;
    }

    public void setInRecentlyViewed(boolean inRecentlyViewed) {
        this.inRecentlyViewed = inRecentlyViewed;
    }

    public String getSeriesUri() {
        return seriesUri;
    }

    public void setSeriesUri(String seriesUri) {
        this.seriesUri = seriesUri;
    }

    public boolean isAvialableOnISAVod() {
        // False when either the stream list or its HLS stream is absent; otherwise the HLS stream
        // decides.
        return (getStreams() == null || getStreams().getHls() == null) ? false : getStreams().getHls().isAvailableOnISAVod();
    }

    private VodSeasons season;

    public VodSeasons getSeason() {
        return season;
    }

    public void setSeason(VodSeasons season) {
        this.season = season;
    }

}
