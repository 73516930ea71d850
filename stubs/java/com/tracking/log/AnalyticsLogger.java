/*
 * Stand-in for the tracking library's key/value logger (the library can't be had): record() sets a
 * key of the crash log, as the crash-report kit's key setter does.
 */
package com.tracking.log;

public class AnalyticsLogger {

    public static void record(String key, String value) {
        com.c.a.a_2.a(key, value);
    }
}
