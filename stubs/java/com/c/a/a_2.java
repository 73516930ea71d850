/*
 * Stand-in for the crash-report kit under the obfuscated name the app calls (the kit can't be had):
 * keeps the log lines and the key/value pairs it is given in memory, so a test can read them.
 */
package com.c.a;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class a_2 {

    private static final List<String> lines = new ArrayList<String>();
    private static final Map<String, String> keys = new LinkedHashMap<String, String>();

    /** Adds a line to the crash log. */
    public static synchronized void a(String message) {
        lines.add(message);
    }

    /** Sets a key shown with a crash report. */
    public static synchronized void a(String key, String value) {
        keys.put(key, value);
    }

    public static synchronized List<String> getLines() {
        return new ArrayList<String>(lines);
    }

    public static synchronized Map<String, String> getKeys() {
        return new LinkedHashMap<String, String>(keys);
    }
}
