/*
 * Body of the episode-detail response: the matching episode records, an error flag and a message,
 * all set by Gson and only read afterwards.
 */
package com.braranex.android.service.episode;

import com.braranex.android.util.GsonMappedWithToString;

import java.util.ArrayList;

public class EpisodeResult extends GsonMappedWithToString {
    private ArrayList<EpisodeDetails> episodeDetails;
    private boolean error;
    private String message;

    public boolean getError() {
        return error;
    }

    public String getMessage() {
        return message;
    }

    public ArrayList<EpisodeDetails> getEpisodeDetails() {
        return episodeDetails;
    }

}
