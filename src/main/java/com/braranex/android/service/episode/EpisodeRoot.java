/*
 * Top-level wrapper of the episode-detail JSON, whose result field holds the EpisodeResult.
 */
package com.braranex.android.service.episode;

import com.braranex.android.util.GsonMappedWithToString;

public class EpisodeRoot extends GsonMappedWithToString {
    private EpisodeResult result;

    public EpisodeResult getResult() {
        return result;
    }

}
