/*
 * Loads TV guide listings over HTTP and caches them per channel as ChannelSchedule objects.
 * Callers queue GuideDataRequests through requestGuide. One background thread waits until requests
 * are pending, the service is not paused and idleWaitMs has passed since the last request or
 * cancel. It then takes the whole batch, splits it into RequestBlocks, fetches each block with one
 * query, merges the shows into schedulesByChannel and delivers each request's channel schedule.
 * The lock object guards pendingRequests and lastActivityTime and wakes the thread.
 */
package com.braranex.android.service.guide;

import android.annotation.SuppressLint;
import android.app.Activity;

import com.braranex.android.service.ServiceManager;
import com.braranex.android.service.ServiceSingleton;
import com.braranex.android.service.analytics.AnalyticsEnums;
import com.braranex.android.service.channels.ChannelService;
import com.braranex.android.service.channels.TvChannel;
import com.braranex.android.service.http.HttpRequest;
import com.braranex.android.service.stb.StbManager;
import com.braranex.android.util.AppLog;
import com.braranex.android.util.TimeUtils;
import com.braranex.android.util.async.ServiceUrls;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class GridGuideService {

    private static final String logTag = GridGuideService.class.getSimpleName();

    private final String guideUrl;
    private final String headendId;
    /**
     * After each requestGuide or cancelRequest, the thread holds off this many milliseconds, so
     * requests that arrive in a burst are gathered into one batch.
     */
    private long idleWaitMs = 50;
    /**
     * This class only stores and returns topVisibleRow and loadedUntil; it never reads them
     * itself.
     */
    private int topVisibleRow;
    private long loadedUntil;
    /**
     * Guarded by lock. The thread swaps in a new list rather than clearing this one, so requests
     * added during a fetch land in the fresh list.
     */
    private ArrayList<GuideDataRequest> pendingRequests = new ArrayList<GuideDataRequest>();
    private Thread processingThread;
    private long lastActivityTime = System.currentTimeMillis();
    private final Object lock = new Object();
    /**
     * Stopped is only checked while the thread would wait, so a batch already taken is finished
     * before the thread exits.
     */
    private boolean stopped = false;
    /**
     * While paused, requests keep queuing but the thread does not take them until resume2.
     */
    private boolean paused;
    @SuppressLint("UseSparseArrays")
	private Map<Integer, ChannelSchedule> schedulesByChannel = Collections.synchronizedMap(new HashMap<Integer, ChannelSchedule>());
	private ChannelService.ChannelFilter channelFilter;
    /**
     * Counts fetchShows calls, including failed ones; nothing in this class reads it.
     */
    private int requestCount;

    /**
     * Example: with 7 guide days and now at 1,000,000 s, endTime = 7*86400 + 1,000,000 = 1,604,800
     * s. That value goes with the set-top box time zone to TimeUtils.getDayStart, and its result
     * is returned.
     */
    public long getGuideEndTime() {
        int guideDaysAvailable = StbManager.holder.get().getStbRoot().getStbInfo().getGuideDaysAvailable();
        AppLog.debug(logTag, "guideDaysAvailable is : " + guideDaysAvailable);
        AppLog.debug(logTag, "currentTimesMillis is : " + System.currentTimeMillis());
        long endTime = (guideDaysAvailable*24*60*60 + System.currentTimeMillis()/1000);
        return TimeUtils.getDayStart(endTime, ServiceManager.getStbTimeZone());
    }

    /**
     * The overridden clear stops only an instance that already exists, before the singleton drops
     * it, so the processing thread does not keep running after the service is discarded.
     */
    public static final ServiceSingleton<GridGuideService> instance
            = new ServiceSingleton<GridGuideService>(GridGuideService.class,
            ServiceSingleton.logoutPreloginEvents) {
        @Override
        public void clear() {
            if (isSet()) {
                get().stop();
            }
            super.clear();
        }
    };

    /**
     * The guide URL and headend id are read once here, so StbManager must already hold STB info
     * when the service is created. The processing thread starts before the constructor returns.
     */
    public GridGuideService() {
        ServiceUrls serviceUrls = ServiceUrls.getInstance();
        guideUrl = serviceUrls.getGuideUrl();
        headendId = StbManager.holder.get().getStbRoot().getStbInfo().getHeadend();
        processingThread = new Thread() {

            @Override
            public void run() {
                AppLog.info(logTag, "GridGuideService thread started");
                while (true) {
                    ArrayList<GuideDataRequest> requests = null;

                    synchronized (lock) {
                        // The timed 50 ms wait rechecks isBusy as time passes, even with no
                        // notify. Example: a request at t=0 wakes the thread, isBusy stays true
                        // until t=50, and the next timed wakeup takes the batch.
                        while (pendingRequests.size() == 0 || isBusy() || paused) {
                            if (stopped) {
                                AppLog.info(logTag, "GridGuideService thread exiting");
                                return;
                            }
                            try {
                                // An interrupt only prints the stack trace; the loop goes on
                                // waiting.
                                lock.wait(50);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        // The batch is taken under the lock, then processed outside it below, so
                        // requestGuide and cancelRequest are not blocked during network fetches.
                        requests = pendingRequests;
                        pendingRequests = new ArrayList<GuideDataRequest>();
                    }
                    processRequests(requests);
                }
            }
        };
        processingThread.setName("GridGuideService");
        processingThread.start();
    }

    /**
     * Clears paused and wakes the thread at once, so queued requests don't wait for the next 50 ms
     * timeout.
     */
    public void resume2() {
    	AppLog.info(logTag, "resume()");
        paused = false;
        synchronized (lock) {
            lock.notifyAll();
        }
    }

    public void pause() {
        AppLog.info(logTag, "pause()");
        paused = true;
    }

    /**
     * Example: with lastActivityTime 30 ms ago and idleWaitMs of 50, 30 < 50 gives true, so the
     * thread keeps waiting.
     */
    private final boolean isBusy() {
        return (System.currentTimeMillis() - lastActivityTime) < idleWaitMs ? true : false;
    }

    /**
     * Each pass fills a fresh RequestBlock with the requests it accepts and removes them from the
     * batch. It loads that block, then delivers to every request in it. The loop ends only when
     * every request has gone into some block, so a fresh block must accept at least one remaining
     * request.
     */
    private void processRequests(ArrayList<GuideDataRequest> requests) {
        AppLog.debug(logTag, "entered processRequests()");
        while (requests.size() > 0) {
            RequestBlock requestBlock = new RequestBlock();
            // Find next block of requests
            Iterator<GuideDataRequest> itr = requests.iterator();
            while (itr.hasNext()) {
                GuideDataRequest request = itr.next();
                if (requestBlock.addRequest(request)) {
                    itr.remove(); // remove request from big list because it was added to block
                }
            }
            try {
                loadGuideData(requestBlock);
            } catch (Exception e) {
                AppLog.logException(logTag, "processRequests() ", e);
                // Complete all requests with null schedule
                for(GuideDataRequest request : requestBlock.getRequests()) {
                    request.deliverResult(null);
                }
                continue;
            }
            // Deliver results
            for (GuideDataRequest request : requestBlock.getRequests()) {
                // The schedule comes from the shared cache and can be null if no shows for that
                // channel have ever been stored. This delivery also happens when loadGuideData
                // skipped the fetch because every request was cancelled.
                request.deliverResult(schedulesByChannel.get(request.getChannel().getChannelId()));              
            }
        }
    }

    private void loadGuideData(RequestBlock requestBlock) throws IOException, IllegalAccessException, InstantiationException {
        AppLog.debug(logTag, "entered loadGuideData() requestBlock=", requestBlock);
        // Skipping here avoids a network call, but processRequests still delivers the cached
        // schedules to these requests.
        if (requestBlock.allRequestsCancelled()) {
            AppLog.debug(logTag, "loadGuideData() skipping block, all requests cancelled");
            return;
        }
        // Fetch shows for a range
        long padding = 60 * 60; // 1hr
        ArrayList<GuideShow> shows = fetchShows(requestBlock.getMinStartTimeUtcSec(),
                padding + requestBlock.getMaxEndTimeUtcSec(), requestBlock.getChannelNumbers());
        // Add shows to schedules
        for (GuideShow show : shows) {
            synchronized (schedulesByChannel) {
                ChannelSchedule schedule = schedulesByChannel.get(show.getChannelId());
                if (schedule == null) {
                    schedule = new ChannelSchedule(show.getChannelId());
                    schedulesByChannel.put(show.getChannelId(), schedule);
                }
                schedule.addShow(show);
            }
        }
    }

    public ChannelSchedule getSchedule(TvChannel currentChannel) {
        return schedulesByChannel.get(currentChannel.getChannelId());
    }

    /**
     * If the channel is cached, the request shrinks to the gaps getGaps reports, from their start
     * to their end. If there are no gaps, the callback runs at once on the caller's thread and
     * null is returned, so callers must check for null before passing the result to cancelRequest.
     */
    public GuideDataRequest requestGuide(TvChannel channel, long startTimeUtcSec, long endTimeUtcSec,
            ScheduleCallback callback, Activity activity) {
        ChannelSchedule schedule = getSchedule(channel);
        if (schedule != null) {

            TimeRange requestRange = schedule.getGaps(startTimeUtcSec, endTimeUtcSec);
            if (requestRange.isEmpty()) {
                callback.onSchedule(schedule, null);
                return null;
            } else {
                startTimeUtcSec = requestRange.getStart();
                endTimeUtcSec = requestRange.getEnd();
            }
        }
        GuideDataRequest request = new GuideDataRequest(channel, startTimeUtcSec, endTimeUtcSec, callback, activity);
        synchronized (lock) {
            pendingRequests.add(request);
            lock.notifyAll();
            // Each new request resets the idle delay, so a steady stream of requests keeps the
            // thread waiting until a pause of idleWaitMs.
            lastActivityTime = System.currentTimeMillis();
        }
        return request;
    }

    /**
     * A request still queued is removed. One already taken by the thread stays in its batch and
     * relies on its cancel flag, seen through allRequestsCancelled.
     */
    public void cancelRequest(GuideDataRequest request) {
        synchronized (lock) {
            request.cancel();
            pendingRequests.remove(request);
            lastActivityTime = System.currentTimeMillis();
        }
    }

    /**
     * Hours are relative to now. Example: with now at 10,000 s, start 8,000 gives floorDiv(-2000,
     * 3600) = -1, and end 20,000 gives 10,000/3600 + 1 = 3. Channels are joined with '.', as in
     * 5.12.40.
     */
    public ArrayList<GuideShow> fetchShows(long startTimeUtcSec, long endTimeUtcSec, ArrayList<Integer> channelNumbers)
            throws IOException, IllegalAccessException, InstantiationException {
        // hours relative to now
        long hourBegin = Math.floorDiv(startTimeUtcSec - (System.currentTimeMillis()/1000), 3600);
        long hourEnd = (endTimeUtcSec - (System.currentTimeMillis()/1000))/3600 + 1;

        StringBuilder channelList = new StringBuilder();
        for (int channel : channelNumbers) {
            if (channelList.length() > 0) {
                channelList.append('.');
            }
            channelList.append(channel);
        }
        String query = this.guideUrl + "?headend=" + headendId 
                + "&hourBegin=" + hourBegin + "&hourEnd=" + hourEnd  
                + "&channelList=" + channelList;
        requestCount++;
        GuideShowList showlists = HttpRequest.getJsonWithBody(query, GuideShowList.class,
                AnalyticsEnums.ServiceRequest.GuideShowList);
        // If the reply has no "shows" key this returns null; the loop in loadGuideData then
        // throws, and processRequests delivers null to that block.
        return showlists.getShows();
    }

    /**
     * The thread exits the next time it would wait, not mid-batch.
     */
    public void stop() {
        stopped = true;
        synchronized (lock) {
            lock.notifyAll();
        }
    }

    public long getLoadedUntil() {
        return loadedUntil;
    }

    public void setLoadedUntil(long loadedUntil) {
        this.loadedUntil = loadedUntil;
    }

    public int getTopVisibleRow() {
        return topVisibleRow;
    }

    public void setTopVisibleRow(int topVisibleRow) {
        this.topVisibleRow = topVisibleRow;
    }

	public ChannelService.ChannelFilter getChannelFilter() {
		return channelFilter;
	}

	public void setChannelFilter(ChannelService.ChannelFilter channelFilter) {
		this.channelFilter = channelFilter;
	}

    // Allows global killing of schedules at any time
    public void clearSchedules() {
        synchronized (schedulesByChannel) {
            schedulesByChannel.clear();
        }
    }
}
