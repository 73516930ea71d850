/*
 * Holds the descriptive details of a VOD event read from JSON: descriptions, cast, genres,
 * ratings, runtime, episode numbers and availability dates. finishedReading turns the raw date
 * strings into seconds since the epoch, trying a full timestamp first and a date-only form second,
 * and the date getters then read those second values. Description getters prefer the snake-case
 * fields and fall back to the camel-case ones, since either may be filled.
 */
package com.braranex.android.service.vod;

import android.util.Log;

import com.braranex.android.service.ratings.CommonSenseMedia;
import com.braranex.android.service.ratings.CommonSenseMediaVod;
import com.braranex.android.service.ratings.RottenTomatoes;
import com.braranex.android.service.ratings.RottenTomatoesVod;
import com.braranex.android.util.ContentRating;
import com.braranex.android.util.GsonMappedWithPostProcessing;
import com.braranex.android.util.GsonMappedWithToString;
import com.braranex.android.util.TimeUtils;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class VodEventDetails extends GsonMappedWithToString implements GsonMappedWithPostProcessing, Serializable {
    private static final long serialVersionUID = 1L;

    private static final String TAG = VodEventDetails.class.getSimpleName();

    @SerializedName("closed_captioned")
    private boolean closedCaptioned = false;

    @SerializedName("display_runtime")
    private String displayRunTime = "";
    @SerializedName("latest_episode")
    private VodEvent latestEpisode;

    private ArrayList<VodGenre> genres;

    private ArrayList<String> actors;
    private String available_date = null;

    private String expiration_date = null;
    private String long_desc;
    private String director;
    private String original_air_date;
    private String short_desc;
    private String availableDateStr;

    private String expirationDateStr;
    private long expirationDateUtcSec;
    private long availableDateUtcSec;
    private long originalAirDateUtcSec;

    private int episode_number;

    private int season_number;

    private int num_assets;
    private String longDescription;
    private String shortDescription;
    private CommonSenseMediaVod commonSenseMedia;
    private RottenTomatoesVod rottenTomatoes;
    private ContentRating rating;
    public ArrayList<String> getActors() {
        return actors;
    }

    private int year;


    public String getDirector() {
        return director;
    }

    public ArrayList<VodGenre> getGenres() {
        return genres;
    }

    /**
     * Returns a new list on each call, empty rather than null when no genres were sent.
     */
    public ArrayList<String> getGenreStrings() {
        ArrayList<String> results = new ArrayList<String>();
        if (genres!= null) {
            for (VodGenre genre:this.genres) {
                results.add(genre.getName());
            }
        }
        return results;
    }

    public int getNum_assets() {
        return num_assets;
    }

    public ContentRating getRating() {
        return rating;
    }

    public String getShortDesc() {
        return short_desc != null ? short_desc : shortDescription;
    }

    public int getYear() {
        return year;
    }

    public int getEpisodeNumber() {
        return episode_number;
    }

    public int getSeasonNumber() {
        return season_number;
    }

    public String getLongestDescription() {
        // Prefers the long description and drops to the short one only when both long spellings
        // are null.
        return this.getLongDesc() != null ? this.getLongDesc() : this.getShortDesc();
    }

    public String getLongDesc() {
        return long_desc != null ? long_desc : longDescription;
    }

    public boolean isClosedCaptioned() {
        return closedCaptioned;
    }


    public String getDisplayRunTime() {
        return displayRunTime;
    }

    public VodEvent getLatestEpisode() {
        return this.latestEpisode;
    }

    public CommonSenseMedia getCommonSenseMedia() {
        return commonSenseMedia;
    }

    public RottenTomatoes getRottenTomatoes() {
        return rottenTomatoes;
    }

    public int getRunTimeSec() {
        // Reads the display runtime as colon-separated numbers, multiplying by 60 before adding
        // each new segment: 1:30:00 gives 1, then 90, then 5400 seconds. An empty string yields 0,
        // and an empty segment stops the sum early, so 1::30 gives 1; each non-empty segment must
        // parse as an integer.
        String[] times = this.displayRunTime.split(":");
        int totalTimeSec = 0;
        for (int i = 0; i < times.length; i++) {
            if (times[i] != null && times[i].length() != 0) {
                int timeValue = Integer.valueOf(times[i]);
                totalTimeSec = totalTimeSec*60;
                totalTimeSec += timeValue;
            } else {
                break;
            }
        }
        return totalTimeSec;
    }

    public long getOriginalAirDateUtcSec() {
        return originalAirDateUtcSec;
    }

    public long getExpirationDateUtcSec() {
        return expirationDateUtcSec;
    }

    public long getAvailableDateUtcSec() {
        return availableDateUtcSec;
    }

    public String getExpirationDateStr() {
        return TimeUtils.formatDate(expirationDateUtcSec);
    }

    public String getAvailableDateStr() {
        return TimeUtils.formatDate(availableDateUtcSec);
    }

    @Override
    public void finishedReading() {
        // Each date is parsed only when its string was sent, so absent dates keep the value 0.
        if (original_air_date != null) {
            originalAirDateUtcSec = this.parseDate_yyyy_MM_dd(original_air_date);
        }
        if (expiration_date != null) {
            // Expiration and availability dates may carry a time, while the original air date is
            // parsed as a plain date.
            expirationDateUtcSec = this.parseDateWithTimeIfAvailable(expiration_date);
        }
        if (available_date != null) {
            availableDateUtcSec = this.parseDateWithTimeIfAvailable(available_date);
        }
    }

    private long parseDateWithTimeIfAvailable(String dateWithOptionalTime) {
        long time_ms = parseDate_yyyy_MM_ddTHH_mm_ss_SSSZ(dateWithOptionalTime);
        // 0 is the timestamp parser's failure value, so a date-only string in yyyy-MM-dd form
        // falls through to the second parser; the value is seconds since the epoch.
        if (time_ms == 0) {//If failed, try parsing string with no time
            time_ms = this.parseDate_yyyy_MM_dd(dateWithOptionalTime);
        }
        return time_ms;
    }

    /**
     * SimpleDateFormat is not thread-safe, so each shared static formatter is used only inside a
     * block synchronized on itself.
     */
    final private static SimpleDateFormat dateFormat_yyyy_MM_dd = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

    private long parseDate_yyyy_MM_dd(String string) {
        long time_sec = 0;

        synchronized (dateFormat_yyyy_MM_dd) {
            // Null or empty input returns 0 without parsing, and a parse failure is logged and
            // also returns 0. The date is read as midnight in the default time zone and divided by
            // 1000 to give seconds.
            if (string != null && string.length() != 0) {
                try {
                    Date date = dateFormat_yyyy_MM_dd.parse(string);
                    time_sec = date.getTime()/1000;
                } catch (Throwable t) {
                    Log.e(TAG, "parseDate_yyyy_MM_dd() string=" + string, t);
                }
            }
        }
        return time_sec;
    }


    /**
     * The Z pattern accepts an offset written as -0500 but not -05:00, which is why the colon is
     * removed before parsing.
     */
    final private static SimpleDateFormat dateFormat_yyyy_MM_ddTHH_mm_ss_SSSZ = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US);
    private long parseDate_yyyy_MM_ddTHH_mm_ss_SSSZ(String string) {
        long time_sec = 0;

        synchronized (dateFormat_yyyy_MM_ddTHH_mm_ss_SSSZ) {
            try {
                //Remove the colon in the time zone offset
                String withoutColon = string.replaceAll("(\\d\\d):(\\d\\d)\\z", "$1$2");
                Date date = dateFormat_yyyy_MM_ddTHH_mm_ss_SSSZ.parse(withoutColon);
                time_sec = date.getTime()/1000;
            } catch (Throwable t) {
                // Any failure, including a string with no time part, is logged and leaves the
                // result at 0.
                Log.e(TAG, "parseDate_yyyy_MM_ddTHH_mm_ss_SSSZ() string=" + string, t);
            }
        }

        return time_sec;
    }
}
