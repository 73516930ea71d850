/*
 * Holds a series of seasons parsed by Gson and passes 600000 to the max-age cache base.
 * finishedReading sorts the seasons by number in descending order and copies the series id, title
 * and uri into every episode. It also escapes spaces in the image URI. getEpisodesOfAllSeasons
 * then flattens the episodes season by season, each season in its own sorted order.
 */
package com.braranex.android.service.vod;

import com.braranex.android.util.GsonMappedWithMaxAgeCachedControl;
import com.braranex.android.util.GsonMappedWithPostProcessing;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class VodSeries extends GsonMappedWithMaxAgeCachedControl implements GsonMappedWithPostProcessing, Serializable {

    private static final long serialVersionUID = 1L;

    private static final String TAG = VodSeries.class.getSimpleName();

    private String image_uri;

    private VodNetwork network;

    private String nmd_series_uri;

    private String title;
    private String alphaSortOn;

    private String type;
    private String uri;

    private long id;

    private boolean availableOutOfHome;

    private ArrayList<VodSeasons> seasons = new ArrayList<>();

    public VodSeries() {
        super(600000);
    }

    /**
     * Builds a new list on each call. Once finishedReading has run, episodes of the
     * highest-numbered season come first.
     */
    public ArrayList<VodEvent> getEpisodesOfAllSeasons() {
        ArrayList<VodEvent> list = new ArrayList<>();
        for (VodSeasons seasons : this.seasons) {
            list.addAll(seasons.getEpisodes());
        }
        return list;
    }

    public String getImageUri() {
        return image_uri;
    }

    public VodNetwork getNetwork() {
        return network;
    }

    public String getNmdSeriesUri() {
        return nmd_series_uri;
    }

    public String getTitle() {
        return title;
    }

    public String getAlphaSortOn() {
        // Falls back to the title when no sort key was parsed, so sorting still has a value.
        return (alphaSortOn != null) ? alphaSortOn : title;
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

    public ArrayList<VodSeasons> getSeasons() {
        return seasons;
    }

    public boolean isAvailableOutOfHome() {
        return availableOutOfHome;
    }

    @Override
    public void finishedReading() {
        // Both the sort and the stamping read fields Gson has already filled, so they must run
        // after parsing, as they do here.
        sortSeasonByDescendingOrder();
        setSeriesIdInVodEvents();
        if (image_uri != null) {
            image_uri = image_uri.replace(" ", "%20");
        }
    }

    /**
     * Set the series id, title and uri in every episode of this series.
     */
    private void setSeriesIdInVodEvents() {
        // Episodes receive the values this object holds right now. Changing id, title or uri later
        // does not update them.
        for (VodSeasons season : seasons) {
            for (VodEvent event : season.getEpisodes()) {
                event.setSeriesId(id);
                event.setSeriesTitle(title);
                event.setSeriesUri(uri);
            }
        }
    }

    private void sortSeasonByDescendingOrder() {
        // create a comparator to sort them by descending order
        Comparator<VodSeasons> comparator = new Comparator<VodSeasons>() {

            @Override
            public int compare(VodSeasons lhs, VodSeasons another) {
                // Larger season numbers first. For example, seasons 1, 2 and 3 end up ordered 3,
                // 2, 1.
                return another.getNumber() - lhs.getNumber();
            }
        };
        // sort the local collection
        Collections.sort(seasons, comparator);
    }

}
