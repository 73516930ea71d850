package com.braranex.android;

/**
 * Provides an externally-usable version identifier.
 */
public class AppVersion {
    /**
     * Returns the application version.
     */
    public static String getVersion() {
        // Returned as a fixed string rather than read from the package.
        return "3.4.0";
    }
}
