/*
 * Runs the one background thread that drains EventSender, sharing state through volatile flags and
 * the thread's own monitor. The thread loops: it sends with retries once the post-login preload is
 * done or the app is closing, then waits for the messaging interval or until woken. On stop or app
 * closing it sends once more and exits; join lets exit code wait for that last send.
 */
package com.braranex.android.service.analytics;

import com.braranex.android.service.config.BhtvConfigSettings;
import com.braranex.android.util.AppLog;

/**
 * Owns the event-gateway thread. Events queued before the post-login preload is done wait; then
 * the thread sends them at the messaging interval, or at once when woken (flush). Sign-out and
 * app exit stop it after a last send.
 */
public class StartupHelper {

    private static final String TAG = "EventGatewayService";
    /**
     * Fallbacks used when the configuration is missing or a value is not an integer.
     */
    private static final int DEFAULT_MESSAGING_INTERVAL_SEC = 30;
    private static final int DEFAULT_RETRY_INTERVAL_SEC = 5;
    private static final int DEFAULT_RETRY_COUNT = 3;

    public static final StartupHelper INSTANCE = new StartupHelper();

    private EventGatewayThread thread;
    /**
     * Volatile because the sender thread reads these without taking a lock.
     */
    private volatile boolean appClosing = false;
    private volatile boolean autoLoadDone = false;

    /**
     * The running sender thread; a new one is started when none runs.
     */
    public synchronized EventGatewayThread getThread() {
        // A thread that has ended is replaced, so any caller of getThread restarts sending.
        if (thread == null || !thread.isAlive()) {
            thread = new EventGatewayThread();
            thread.start();
        }
        return thread;
    }

    public void setAppClosing(boolean appClosing) {
        this.appClosing = appClosing;
    }

    public boolean isAppClosing() {
        return appClosing;
    }

    /**
     * Wakes the thread so it sees the app closing, sends what is queued and ends.
     */
    public void notifyJoinThread() {
        getThread().wake();
    }

    /**
     * Waits up to millis for the thread to end; 0 waits without limit, as Thread.join does.
     */
    public void join(long millis) throws InterruptedException {
        getThread().join(millis);
    }

    /**
     * The post-login preload is done: the session gets the device and head-end facts, and queued
     * events may go out now.
     */
    public void markAutoLoadDone() {
        SessionReporter sessionReporter = Analytics.holder.get().getSessionReporter();
        sessionReporter.sendDeviceInfo();
        sessionReporter.sendHeadendInfo();
        // Set after the session calls, so anything they queue goes out in the first send that the
        // wake below starts. Clearing appClosing lets a restarted thread keep running.
        autoLoadDone = true;
        appClosing = false;
        getThread().wake();
    }

    public boolean isAutoLoadDone() {
        return autoLoadDone;
    }

    private static int configInt(String value, int defaultValue) {
        try {
            // " 45 " gives 45; null or "abc" gives the default.
            return value == null ? defaultValue : Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public class EventGatewayThread extends Thread {

        private boolean stopping = false;
        private boolean woken = false;

        EventGatewayThread() {
            super("EventGatewayThread");
            setDaemon(true);
        }

        public synchronized void setStopping(boolean stopping) {
            this.stopping = stopping;
        }

        public synchronized boolean isStopping() {
            return stopping;
        }

        public synchronized void wake() {
            // Setting the flag before notifyAll keeps a wake that arrives while the thread is
            // sending, so the next pause returns at once.
            woken = true;
            notifyAll();
        }

        private synchronized boolean pause(long millis) {
            if (!woken && !stopping && !appClosing) {
                try {
                    wait(millis);
                } catch (InterruptedException e) {
                    // An interrupt is taken as a request to stop.
                    stopping = true;
                }
            }
            boolean wasWoken = woken;
            woken = false;
            return wasWoken;
        }

        private boolean ending() {
            return isStopping() || appClosing;
        }

        @Override
        public void run() {
            AppLog.info(TAG, "event gateway thread started");
            while (true) {
                // Read once per turn, so the last send and the exit use the same answer; before
                // the preload is done, events go out only when ending.
                boolean ending = ending();
                if (autoLoadDone || ending) {
                    sendWithRetries();
                }
                if (ending) {
                    break;
                }
                BhtvConfigSettings settings = EventSender.getSettings();
                int intervalSec = settings == null ? DEFAULT_MESSAGING_INTERVAL_SEC
                        : configInt(settings.getEventGateway_messagingInterval(), DEFAULT_MESSAGING_INTERVAL_SEC);
                // With a configured interval of "60", the thread waits 60000 ms, or less if woken.
                pause(intervalSec * 1000L);
            }
            AppLog.info(TAG, "event gateway thread ended");
        }

        private void sendWithRetries() {
            BhtvConfigSettings settings = EventSender.getSettings();
            int retryCount = settings == null ? DEFAULT_RETRY_COUNT
                    : configInt(settings.getEventGateway_retryCount(), DEFAULT_RETRY_COUNT);
            int retryIntervalSec = settings == null ? DEFAULT_RETRY_INTERVAL_SEC
                    : configInt(settings.getEventGateway_retryInterval(), DEFAULT_RETRY_INTERVAL_SEC);
            EventSender sender = Analytics.holder.get().getEventSender();
            // sendPending runs first, then once more after each pause. With the defaults, three
            // failures and three 5 s waits lead to a fourth and last try; ending stops the
            // retries.
            for (int attempt = 0; !sender.sendPending() && attempt < retryCount && !ending(); attempt++) {
                pause(retryIntervalSec * 1000L);
            }
        }
    }
}
