/*
 * Stand-in for the tracking library's custom event (the library can't be had): a name and its
 * attributes.
 */
package com.tracking.log.events;

import java.util.LinkedHashMap;
import java.util.Map;

public class EventBuilder {

    private final String name;
    private final Map<String, String> attributes = new LinkedHashMap<String, String>();

    public EventBuilder(String name) {
        this.name = name;
    }

    public EventBuilder put(String key, String value) {
        attributes.put(key, value);
        return this;
    }

    public String getName() {
        return name;
    }

    public Map<String, String> getAttributes() {
        return attributes;
    }
}
