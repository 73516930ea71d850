/*
 * Gson-mapped set of content advisory flags for an episode, each exposed through a read-only
 * getter.
 */
package com.braranex.android.service.episode;

import com.braranex.android.util.GsonMappedWithToString;

public class Advisories extends GsonMappedWithToString {
    /**
     * Each flag starts false, so a key missing from the JSON reads as no advisory; there are no
     * setters, so values come only from deserialization.
     */
    private boolean adultSituations = false;
    private boolean briefNudity = false;
    private boolean graphicLanguage = false;
    private boolean graphicViolence = false;
    private boolean language = false;
    private boolean mildViolence = false;
    private boolean nudity = false;
    private boolean rape = false;
    private boolean strongSexualContent = false;
    private boolean violence = false;

    public boolean getAdultSituations() { return adultSituations; }


    public boolean getBriefNudity() { return briefNudity; }


    public boolean getGraphicLanguage() {
        return graphicLanguage;
    }


    public boolean getGraphicViolence() {
        return graphicViolence;
    }


    public boolean getLanguage() {
        return language;
    }


    public boolean getMildViolence() {
        return mildViolence;
    }


    public boolean getNudity() {
        return nudity;
    }


    public boolean getRape() {
        return rape;
    }


    public boolean getStrongSexualContent() {
        return strongSexualContent;
    }


    public boolean getViolence() {
        return violence;
    }

}
