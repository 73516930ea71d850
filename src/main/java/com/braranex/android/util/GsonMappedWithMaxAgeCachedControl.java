/*
 * Keeps an expiry time beside a Gson-mapped model and resets it from a Cache-Control header value;
 * `isExpired` compares that time with the clock.
 */
package com.braranex.android.util;

/**
 * A model that expires after the max-age of the Cache-Control header it was served with.
 */
public abstract class GsonMappedWithMaxAgeCachedControl extends GsonMappedWithToString {

    private static final String MAX_AGE = "max-age=";

    @JsonExclude
    private transient long defaultMaxAgeMsec;
    @JsonExclude
    private transient long expiresMsec;

    public GsonMappedWithMaxAgeCachedControl() {
        this(0);
    }

    /**
     * Without a max-age from the server the model expires after the default.
     */
    public GsonMappedWithMaxAgeCachedControl(long defaultMaxAgeMsec) {
        this.defaultMaxAgeMsec = defaultMaxAgeMsec;
        this.expiresMsec = System.currentTimeMillis() + defaultMaxAgeMsec;
    }

    public void setCacheControlHeader(String headerValue) {
        // Reset first, so a header without a usable max-age falls back to the default measured
        // from now.
        expiresMsec = System.currentTimeMillis() + defaultMaxAgeMsec;
        if (headerValue == null) {
            return;
        }
        for (String directive : headerValue.split(",")) {
            directive = directive.trim();
            if (directive.startsWith(MAX_AGE)) {
                try {
                    // Seconds become milliseconds: "no-cache, max-age=60" expires 60000 ms from
                    // now. If several max-age directives appear, the last one wins, and a negative
                    // value leaves the model already expired.
                    expiresMsec = System.currentTimeMillis() + Long.parseLong(directive.substring(MAX_AGE.length()).trim()) * 1000;
                } catch (NumberFormatException e) {
                    // An unparsable number, as in "max-age=abc", falls back to the default.
                    expiresMsec = System.currentTimeMillis() + defaultMaxAgeMsec;
                }
            }
        }
    }

    public boolean isExpired() {
        return System.currentTimeMillis() >= expiresMsec;
    }
}
