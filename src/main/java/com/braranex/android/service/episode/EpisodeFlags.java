/*
 * Gson-mapped set of boolean program flags for an episode, readable and writable one at a time.
 * The JSON key "new" is a Java keyword, so it is mapped onto the isNew field, read through
 * getIsNew and written through setNew. EpisodeDetails gets one either from the response or from a
 * Recording through the second constructor.
 */
package com.braranex.android.service.episode;

import com.braranex.android.service.rdvr2.model.Recording;
import com.braranex.android.util.GsonMappedWithToString;
import com.google.gson.annotations.SerializedName;

public class EpisodeFlags extends GsonMappedWithToString {
    private boolean series;
    private boolean movie;
    private boolean cc;
    private boolean stereo;
    private boolean enhanced;
    private boolean letterbox;
    private boolean dolby;
    private boolean ei;
    private boolean hdtv;
    private boolean news;
    private boolean sports;
    private boolean family;
    private boolean lifestyle;
    @SerializedName("new") private boolean isNew;

    /**
     * Used by Gson and by callers that set flags themselves; every flag starts false.
     */
    public EpisodeFlags() {
    }

    /**
     * The flags are fixed rather than taken from the event: series is set and every other flag,
     * including isNew, is cleared, so anything built this way is treated as a series episode.
     */
    public EpisodeFlags(Recording event) {
        this.series = true;
        this.movie = false;
        this.cc = false;
        this.stereo = false;
        this.enhanced = false;
        this.letterbox = false;
        this.dolby = false;
        this.ei = false;
        this.hdtv = false;
        this.news = false;
        this.sports = false;
        this.family = false;
        this.lifestyle = false;
        this.isNew = false;
    }

    public boolean getSeries() {
        return series;
    }

    public boolean getMovie() {
        return movie;
    }

    public boolean getCc() {
        return cc;
    }

    public boolean getStereo() {
        return stereo;
    }

    public boolean getEnhanced() {
        return enhanced;
    }

    public boolean getLetterbox() {
        return letterbox;
    }

    public boolean getDolby() {
        return dolby;
    }

    public boolean getEi() {
        return ei;
    }

    public boolean getHdtv() {
        return hdtv;
    }

    public boolean getNews() {
        return news;
    }

    public boolean getSports() {
        return sports;
    }

    public boolean getFamily() {
        return family;
    }

    public boolean getLifestyle() {
        return lifestyle;
    }

    public boolean getIsNew() {
        return isNew;
    }

    public void setSeries(boolean series) {
        this.series = series;
    }

    public void setMovie(boolean movie) {
        this.movie = movie;
    }

    public void setCc(boolean cc) {
        this.cc = cc;
    }

    public void setStereo(boolean stereo) {
        this.stereo = stereo;
    }

    public void setEnhanced(boolean enhanced) {
        this.enhanced = enhanced;
    }

    public void setLetterbox(boolean letterbox) {
        this.letterbox = letterbox;
    }

    public void setDolby(boolean dolby) {
        this.dolby = dolby;
    }

    public void setEi(boolean ei) {
        this.ei = ei;
    }

    public void setHdtv(boolean hdtv) {
        this.hdtv = hdtv;
    }

    public void setNews(boolean news) {
        this.news = news;
    }

    public void setSports(boolean sports) {
        this.sports = sports;
    }

    public void setFamily(boolean family) {
        this.family = family;
    }

    public void setLifestyle(boolean lifestyle) {
        this.lifestyle = lifestyle;
    }

    public void setNew(boolean isNew) {
        this.isNew = isNew;
    }

}
