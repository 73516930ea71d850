/*
 * Holds one season parsed by Gson. finishedReading sorts its episodes so that getEpisodes returns
 * the highest episode number first.
 */
package com.braranex.android.service.vod;

import com.braranex.android.util.GsonMappedWithPostProcessing;
import com.braranex.android.util.GsonMappedWithToString;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class VodSeasons extends GsonMappedWithToString implements GsonMappedWithPostProcessing, Serializable {

    private static final long serialVersionUID = 1L;

    private String name;

    private int number;

    private ArrayList<VodEvent> episodes = new ArrayList<>();

    public ArrayList<VodEvent> getEpisodes() {
        return episodes;
    }

    public String getName() {
        return name;
    }

    public int getNumber() {
        return number;
    }

    @Override
    public void finishedReading() {
        sortEpisodeByDescendingOrder();
    }

    private void sortEpisodeByDescendingOrder() {
        // create a comparator to sort them by descending order
        Comparator<VodEvent> comparator = new Comparator<VodEvent>() {

            @Override
            public int compare(VodEvent lhs, VodEvent another) {
                // Subtraction order puts larger numbers first. For example, comparing episode 3
                // with episode 5 gives 5 - 3 = 2, which is positive, so 5 sorts ahead.
                // Collections.sort is stable, so equal numbers keep their parsed order. Every
                // episode must have non-null details.
                return another.getDetails().getEpisodeNumber() - lhs.getDetails().getEpisodeNumber();
            }
        };
        // sort the local collection
        Collections.sort(episodes, comparator);
    }

}
