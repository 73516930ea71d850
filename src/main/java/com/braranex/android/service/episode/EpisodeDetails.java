/*
 * Carries the detail record of one broadcast episode, either deserialized by Gson from the
 * episode-detail response or built from a Recording. As a BroadcastShowKey it supplies the service
 * id, episode id, air date-time and start time, and EpisodeRepository puts the first three into
 * its query. Getters expose the raw fields. A few helpers derive values: whether the episode is
 * airing now, a preferred description, the year as a number, whether the id marks a series, and a
 * capped list of cast names.
 */
package com.braranex.android.service.episode;

import com.braranex.android.service.BroadcastShowKey;
import com.braranex.android.service.ratings.CommonSenseMedia;
import com.braranex.android.service.ratings.CommonSenseMediaGuide;
import com.braranex.android.service.ratings.RottenTomatoes;
import com.braranex.android.service.ratings.RottenTomatoesGuide;
import com.braranex.android.service.rdvr2.model.Recording;
import com.braranex.android.util.GsonMappedWithToString;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class EpisodeDetails extends GsonMappedWithToString implements BroadcastShowKey {
    private int serviceId;
    private String episodeId;
    private String airDateTime;
    private int duration;
    private long gmTime;
    private String title;
    private String episodeTitle;
    private String desc;
    private String longDesc;
    private String genre01;
    private String genre02;
    private String year;
    @SerializedName("prem_fin") private String premFin;
    private LanguageInUse sap;
    private LanguageInUse subtitled;
    private LanguageInUse dubbed;
    private EpisodeFlags details;
    private Ratings ratings;
    private Advisories advisories;
    private ArrayList<Credit> cast;
    private ArrayList<Credit> credits;
    private CommonSenseMediaGuide commonSenseMedia;
    private RottenTomatoesGuide rottenTomatoes;

    public EpisodeDetails() {
    }

    /**
     * Copies what a Recording provides and fills the rest with empty strings, nulls or empty
     * containers, so callers see blank text rather than null for airDateTime, genres, year and
     * premFin. Only the first two genres are kept: for genres ["Drama", "Comedy", "News"], genre01
     * is Drama, genre02 is Comedy and News is dropped. Each actor name becomes Credit(actor,
     * "actor").
     */
    public EpisodeDetails(Recording event) {
        this.serviceId = event.getServiceId();
        this.episodeId = event.getEpisodeId();
        this.airDateTime = "";
        this.duration = event.getDurationMinutes();
        this.gmTime = event.getGmTimeSec();
        this.title = event.getTitle();
        this.episodeTitle = event.getEpisodeTitle();
        this.desc = event.getDescription();
        this.longDesc = event.getLongDescription();
        this.genre01 = "";
        this.genre02 = "";
        if (event.getGenres() != null) {
            if (event.getGenres().size() > 0) {
                this.genre01 = event.getGenres().get(0);
            }
            if (event.getGenres().size() > 1) {
                this.genre02 = event.getGenres().get(1);
            }
        }
        this.year = "";
        this.premFin = "";
        // EpisodeFlags(Recording) marks the episode as a series with all other flags cleared.
        this.details = new EpisodeFlags(event);
        this.sap = null;
        this.subtitled = null;
        this.dubbed = null;
        this.ratings = new Ratings();  //TODO get from event
        this.advisories = null;
        this.cast = new ArrayList<>();
        for (String actor : event.getActors()) {
            cast.add(new Credit(actor, "actor"));
        }
        this.credits = new ArrayList<>(); //TODO get from event
        this.rottenTomatoes = null;
        this.commonSenseMedia = null;
    }

    @Override
    public int getServiceId() {
        return serviceId;
    }

    @Override
    public String getEpisodeId() {
        return episodeId;
    }

    @Override
    public int getChannelNumber() {
        // A details record carries no channel, so it always reports -1.
        return -1;
    }

    @Override
    public String getAirDateTime() {
        return airDateTime;
    }

    /** Episode duration in minutes */
    public int getDurationMin() {
        return duration;
    }

    @Override
    public long getGmTimeSec() {
        return gmTime;
    }

    /** True if start time <= now <= end time. */
    public boolean isInProgress() {
        // Both ends are inclusive: for a start of 1000 s and a 30-minute duration, the episode is
        // in progress for any now from 1000 through 2800 seconds since the epoch.
        long startTimeSec = getGmTimeSec();
        long endTimeSec = startTimeSec + getDurationMin() * 60;
        long nowSec = System.currentTimeMillis() / 1000L;
        return ( nowSec <= endTimeSec && nowSec >= startTimeSec);
    }

    public String getTitle() {
        return title;
    }

    public String getEpisodeTitle() {
        return episodeTitle;
    }

    public String getDesc() {
        return desc;
    }

    public String getLongDesc() {
        return longDesc;
    }

    public String getLongDescOrDesc() {
        // A longDesc that is null or only whitespace falls back to desc, which may itself be null.
        return (longDesc != null && longDesc.trim().length()>0 ? longDesc : desc);
    }

    public String getGenre01() {
        return genre01;
    }

    public String getGenre02() {
        return genre02;
    }

    public String getYear() {
        return year;
    }

    public int getYearAsInt() {
        // A null or blank year gives 0. Otherwise the untrimmed text goes to Integer.parseInt, so
        // "1999" gives 1999 and any non-numeric text throws NumberFormatException.
        return (year != null && year.trim().length() != 0) ? Integer.parseInt(year) : 0;
    }

    public String getPremFin() {
        return premFin;
    }

    public EpisodeFlags getDetails() {
        return details;
    }

    public LanguageInUse getSap() {
        return sap;
    }

    public LanguageInUse getSubtitled() {
        return subtitled;
    }

    public LanguageInUse getDubbed() {
        return dubbed;
    }

    public Ratings getRatings() {
        return ratings;
    }

    public Advisories getAdvisories() {
        return advisories;
    }

    public ArrayList<Credit> getCast() { return cast; }

    public ArrayList<Credit> getCredits() { return credits; }
    
    public CommonSenseMedia getCommonSenseMedia() { return commonSenseMedia; }

    public RottenTomatoes getRottenTomatoes() { return rottenTomatoes; }

    public void setServiceId(int serviceId) {
        this.serviceId = serviceId;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setEpisodeTitle(String episodeTitle) {
        this.episodeTitle = episodeTitle;
    }

    public void setDetails(EpisodeFlags details) {
        this.details = details;
    }

    public void setRatings(Ratings ratings) {
        this.ratings = ratings;
    }

    public void setAdvisories(Advisories advisories) {
        this.advisories = advisories;
    }

    public void setCast(ArrayList<Credit> cast) {
        this.cast = cast;
    }

    public void setCredits(ArrayList<Credit> credits) {
        this.credits = credits;
    }

    public boolean isSeriesEpisode() {
        // Case-sensitive prefix test: "EP0123" and "SH0123" count as series, while "ep0123" or a
        // null id do not.
        return episodeId != null && (episodeId.startsWith("SH") || episodeId.startsWith("EP"));
    }

    public ArrayList<String> getActors(int max) {
        ArrayList<String> actors = new ArrayList<>();
        if (cast != null) {
            for (Credit person : cast) {
                actors.add(person.getName());
                // The size check follows the add, so a max of 0 or less still returns the first
                // name when the cast is not empty; with max 3 and five cast members, the result
                // holds the first three.
                if (actors.size() >= max) {
                    break;
                }
            }
        }
        return actors;
    }
}
