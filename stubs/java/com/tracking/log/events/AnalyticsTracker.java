/*
 * Stand-in for the tracking library's custom-event tracker (the library can't be had): keeps every
 * tracked event, in order, so a test can read them.
 */
package com.tracking.log.events;

import java.util.ArrayList;
import java.util.List;

public class AnalyticsTracker {

    private static final AnalyticsTracker INSTANCE = new AnalyticsTracker();

    private final List<EventBuilder> events = new ArrayList<EventBuilder>();

    public static AnalyticsTracker getInstance() {
        return INSTANCE;
    }

    public synchronized void track(EventBuilder event) {
        events.add(event);
    }

    public synchronized List<EventBuilder> getEvents() {
        return new ArrayList<EventBuilder>(events);
    }
}
