/*
 * Single holder of the analytics objects, reached through holder.get() as EventSender and
 * StartupHelper do. Every tracker, the sender and the session and connection records are created
 * with the instance and live as long as it does. A new instance therefore starts with an empty
 * event queue and a sequence number of 0.
 */
package com.braranex.android.service.analytics;

import com.braranex.android.service.ServiceSingleton;
import com.braranex.android.service.search.SearchEventTracker;

/**
 * One place that holds the event trackers, the session and connection records and the sender
 * that queues their events for the event gateway.
 */
public class Analytics {

    public static final ServiceSingleton<Analytics> holder =
            new ServiceSingleton<Analytics>(Analytics.class, ServiceSingleton.clearAllEvents);

    private final SessionReporter sessionReporter = new SessionReporter();
    private final ErrorEventTracker errorEventTracker = new ErrorEventTracker();
    private final LiveTvEventTracker liveTvEventTracker = new LiveTvEventTracker();
    private final GuideEventTracker guideEventTracker = new GuideEventTracker();
    private final DvrEventTracker dvrEventTracker = new DvrEventTracker();
    private final OnDemandEventTracker onDemandEventTracker = new OnDemandEventTracker();
    private final SettingsReporter settingsReporter = new SettingsReporter();
    private final SearchEventTracker searchTracker = new SearchEventTracker();
    /**
     * The sender whose queue StartupHelper's thread drains. Its send reads getConnectionStatus, so
     * both must belong to the same instance.
     */
    private final EventSender eventSender = new EventSender();
    /**
     * Written as the "session" block of every batch; EventSender refreshes its date for each batch
     * and sets its startup override after a successful post.
     */
    private final SessionEvent sessionInfo = new SessionEvent();
    /**
     * Its in-home flags are copied onto each event when it is queued, and it is written as the
     * "connectionStatus" block of each batch.
     */
    private final ConnectionStatusEvent connectionStatus = new ConnectionStatusEvent();

    public SessionReporter getSessionReporter() {
        return sessionReporter;
    }

    public ErrorEventTracker getErrorEventTracker() {
        return errorEventTracker;
    }

    public LiveTvEventTracker getLiveTvEventTracker() {
        return liveTvEventTracker;
    }

    public GuideEventTracker getGuideEventTracker() {
        return guideEventTracker;
    }

    public DvrEventTracker getDvrEventTracker() {
        return dvrEventTracker;
    }

    public OnDemandEventTracker getOnDemandEventTracker() {
        return onDemandEventTracker;
    }

    public SettingsReporter getSettingsReporter() {
        return settingsReporter;
    }

    public SearchEventTracker getSearchTracker() {
        return searchTracker;
    }

    public EventSender getEventSender() {
        return eventSender;
    }

    public SessionEvent getSessionInfo() {
        return sessionInfo;
    }

    public ConnectionStatusEvent getConnectionStatus() {
        return connectionStatus;
    }
}
