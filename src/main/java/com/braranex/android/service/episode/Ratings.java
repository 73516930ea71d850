/*
 * Holds an episode's MPAA and TV content ratings, a star rating and content flags, filled by Gson
 * or partly from a Recording.
 */
package com.braranex.android.service.episode;

import com.braranex.android.service.rdvr2.model.Recording;
import com.braranex.android.util.ContentRating;
import com.braranex.android.util.GsonMappedWithToString;

public class Ratings extends GsonMappedWithToString {
    private ContentRating mpaa;
    private String star;
    private ContentRating tv;
    private boolean sex;
    private boolean violence;
    private boolean language;
    private boolean dialog;
    private boolean fv;

    public Ratings() {
    }

    public Ratings(Recording event) {
        // Both mpaa and tv take the same event.getRating() value; star stays null and every flag
        // stays false.
        this.mpaa = event.getRating();
        this.tv  = event.getRating();
    }

    public ContentRating getMpaa() {
        return mpaa;
    }

    public String getStar() {
        return star;
    }

    public ContentRating getTv() {
        return tv;
    }

    public boolean getSex() {
        return sex;
    }

    public boolean getViolence() {
        return violence;
    }

    public boolean getLanguage() {
        return language;
    }

    public boolean getDialog() {
        return dialog;
    }

    public boolean getFv() { return fv; }

}
