/*
 * Keeps the analytics events waiting to be sent in a queue guarded by the instance lock. send
 * stamps and queues an event on the caller's thread. sendPending, called by StartupHelper's
 * thread, takes the whole queue as one batch, posts it as JSON built by toJson, and puts it back
 * on failure so no event is dropped. flush only wakes that thread.
 */
package com.braranex.android.service.analytics;

import com.braranex.android.service.config.ActivityConfigHolder;
import com.braranex.android.service.config.BhtvConfigSettings;
import com.braranex.android.service.config.ConfigRoot;
import com.braranex.android.service.http.HttpRequest;
import com.braranex.android.util.AppLog;
import com.braranex.android.util.Base64Decoder;
import com.braranex.android.util.TimeUtils;
import com.braranex.android.util.async.ServiceUrls;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

/**
 * Queues analytics events; StartupHelper's thread posts them in batches to the event gateway
 * (ServiceUrls.getEventGatewayUrl(), basic auth from the config) at the messaging interval and
 * on flush, retrying per the config.
 */
public class EventSender {

    /**
     * Same tag as StartupHelper, so both log under one name.
     */
    private static final String TAG = "EventGatewayService";

    private final List<AnalyticsEvent> queue = new ArrayList<AnalyticsEvent>();
    /**
     * Pre-incremented under the lock, so the first event gets 1 and numbers never repeat within
     * one instance; a failed batch keeps its numbers when it is put back.
     */
    private int sequenceNumber = 0;

    /**
     * Stamps the event with its sequence number, time and in-home state and queues it.
     */
    public synchronized void send(AnalyticsEvent event) {
        // The in-home flags are taken when the event is queued, not when it is posted.
        ConnectionStatusEvent connection = Analytics.holder.get().getConnectionStatus();
        event.setSequenceNumber(++sequenceNumber);
        event.setTimestamp(TimeUtils.getCurrentTimestamp());
        event.setInHome(connection.isInHome());
        event.setInHomeOverride(connection.isBehindModemFailed());
        queue.add(event);
    }

    /**
     * Asks the sender thread to post what is queued now.
     */
    public void flush() {
        // getThread starts a new sender thread if none is alive, so a flush after the thread has
        // ended still gets the queue sent.
        StartupHelper.INSTANCE.getThread().wake();
    }

    public synchronized int getPendingCount() {
        return queue.size();
    }

    /**
     * Posts every queued event in one batch; on failure the batch is put back at the head of the
     * queue. Returns true when nothing is left to send.
     */
    boolean sendPending() {
        BhtvConfigSettings settings = getSettings();
        String url = ServiceUrls.getInstance().getEventGatewayUrl();
        List<AnalyticsEvent> batch;
        synchronized (this) {
            // An empty queue counts as success, so the retry loop ends; missing settings or a
            // missing URL keep the events queued and report failure.
            if (queue.isEmpty()) {
                return true;
            }
            if (settings == null || url == null) {
                return false;
            }
            // Copying and then clearing hands the batch over, so events queued during the post go
            // into the next batch.
            batch = new ArrayList<AnalyticsEvent>(queue);
            queue.clear();
        }
        try {
            // "username:password" as UTF-8 bytes, Base64-encoded without line breaks, becomes the
            // basic-auth value.
            String credentials = settings.getEventGateway_username() + ":" + settings.getEventGateway_password();
            HttpRequest.postJsonWithBasicAuth(url, toJson(batch), EventGatewayResponse.class,
                    Base64Decoder.encode(credentials.getBytes("UTF-8"), android.util.Base64.NO_WRAP));
            AppLog.info(TAG, "sent ", batch.size(), " events to ", url);
            // the startup block goes out once per session
            Analytics.holder.get().getSessionInfo().setStartupOverride(true);
            return true;
        } catch (Exception e) {
            AppLog.warn(TAG, "sending events failed: " + e);
            synchronized (this) {
                // Putting the batch back at index 0 keeps the order: if events 1 to 3 fail while
                // event 4 was queued, the queue becomes 1, 2, 3, 4.
                queue.addAll(0, batch);
            }
            return false;
        }
    }

    /**
     * {"session":{...},"connectionStatus":{...},"events":[{...},...]}
     */
    String toJson(List<AnalyticsEvent> batch) throws IOException {
        Analytics analytics = Analytics.holder.get();
        StringWriter text = new StringWriter();
        JsonWriter out = new JsonWriter(text);
        out.beginObject();
        out.name("session").beginObject();
        // The session date is set on every build, so a retried batch carries the time of the
        // retry.
        analytics.getSessionInfo().setDate(TimeUtils.getCurrentTimestamp());
        analytics.getSessionInfo().writeTo(out);
        out.endObject();
        out.name("connectionStatus").beginObject();
        analytics.getConnectionStatus().writeTo(out);
        out.endObject();
        out.name("events").beginArray();
        for (AnalyticsEvent event : batch) {
            event.writeTo(out);
        }
        out.endArray();
        out.endObject();
        out.close();
        return text.toString();
    }

    /**
     * Null while no configuration root is loaded; StartupHelper then uses its defaults, and
     * sendPending keeps the events queued.
     */
    static BhtvConfigSettings getSettings() {
        ConfigRoot configRoot = ActivityConfigHolder.CONFIG_HOLDER.get().getConfigRoot();
        return configRoot == null ? null : configRoot.getSettings();
    }
}
