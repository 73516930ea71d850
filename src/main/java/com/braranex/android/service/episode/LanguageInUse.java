/*
 * Gson-mapped pair telling whether a language feature is in use and which language; the values are
 * false and null when absent.
 */
package com.braranex.android.service.episode;

import com.braranex.android.util.GsonMappedWithToString;

public class LanguageInUse extends GsonMappedWithToString {
    private boolean inuse = false;
    private String language = null;

    public boolean getInuse() {
        return inuse;
    }

    public String getLanguage() {
        return language;
    }

}
