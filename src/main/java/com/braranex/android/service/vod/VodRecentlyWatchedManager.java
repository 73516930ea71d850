/*
 * Keeps the in-progress list, newest first, and syncs it with the bookmark service.
 * saveInProgressEvent and the hide methods change local entries and then post to the bookmark URL,
 * while setInProgressEvents replaces the whole list with one loaded from the server.
 * getRecentlyWatched picks visible entries, one per series. getRecentlyWatchedMediaList turns
 * those entries into a VodMediaList by fetching metadata for each in parallel on a private thread
 * pool and waiting for every result. Network errors are printed and returned as a null response
 * rather than thrown.
 */
package com.braranex.android.service.vod;

import android.util.Log;

import com.braranex.android.service.analytics.AnalyticsEnums;
import com.braranex.android.service.config.ActivityConfigHolder;
import com.braranex.android.service.http.HttpRequest;
import com.braranex.android.util.AppLog;
import com.braranex.android.util.UrlUtils;
import com.braranex.android.util.async.ServiceUrls;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A class to manage the recently watched / in progress list
 * <p/>
 * It maintains the list and can strip series episodes and erect a corresponding VodMediaList to provide
 * access to the meta-data for each in-progress asset
 * <p/>
 */
public class VodRecentlyWatchedManager
{
    private static final String TAG = VodRecentlyWatchedManager.class.getSimpleName();

    // the most recent event is first in the list
    private ArrayList<VodInProgressEvent> inProgressEvents = new ArrayList<VodInProgressEvent>();

    // private members for retrieving the media list
    private final BlockingQueue<Runnable> pendingTasks =
        new LinkedBlockingQueue<Runnable>();
    /**
     * The queue has no capacity bound, and ThreadPoolExecutor adds threads beyond the core size
     * only when the queue refuses a task. getRecentlyWatchedMediaList therefore raises the core
     * size itself to run fetches in parallel.
     */
    private final ThreadPoolExecutor executor =
        new ThreadPoolExecutor(1, 6, 200, TimeUnit.MILLISECONDS, pendingTasks);

    private String profileId;

    public VodRecentlyWatchedManager()
    {
        super();
    }

    /**
     * Public constructor with profile associated with list
     */
    public VodRecentlyWatchedManager(final String profileId)
    {
        super();
        this.profileId = profileId;
    }

    /**
     * Search for the event with the given assetId.
     *
     * @return Either the found VodInProgressEvent or null
     */
    public VodInProgressEvent findByAssetId(long assetId)
    {
        // Returns the first, that is the most recent, match; null when nothing matches or the list
        // is empty.
        VodInProgressEvent recentEvent = null;
        for (int i = 0; i < inProgressEvents.size(); i++)
        {
            if (inProgressEvents.get(i).getAssetId() == assetId)
            {
                recentEvent = inProgressEvents.get(i);
                break;
            }
        }
        return recentEvent;
    }

    /**
     * @return A shallow copy of in-progress events
     */
    public List<VodInProgressEvent> getInProgressEvents()
    {
        return new ArrayList<VodInProgressEvent>(inProgressEvents);
    }

    /**
     * Replace any existing copy of this event in the list and add this event to the front of the queue
     *
     * @param event - the in-progress event
     */
    public VodBookmarkResponse saveInProgressEvent(VodInProgressEvent event)
    {
        VodBookmarkResponse ret = null;
        // only save events that exceed our bookmark threshold
        if (event.getPositionSec() >= ActivityConfigHolder.CONFIG_HOLDER.get().getConfigRoot().getSettings().getBookmarkThresholdSecs())
        {
            // Removing the old entry first keeps one entry per asset, so re-saving an asset moves
            // it to the front instead of duplicating it.
            removeByAssetId(event.getAssetId());
            inProgressEvents.add(0, event);
            // Caps the list at 1000 by dropping the oldest (last) entry. One insert can exceed the
            // cap by at most one, so a single removal is enough.
            if (inProgressEvents.size() > 1000) inProgressEvents.remove(inProgressEvents.size() - 1);
            // The local list is updated before the post, so it changes even when the post fails
            // and null is returned.
            ret = sendBookmarkUpdate(event);
        }
        return ret;
    }

    /**
     * If there is an event in the queue with this assetId, remove it
     *
     * @param assetId the id to search for
     */
    private void removeByAssetId(long assetId)
    {
        for (int i = 0; i < inProgressEvents.size(); i++)
        {
            if (inProgressEvents.get(i).getAssetId() == assetId)
            {
                // Only the first match is removed, which is enough while saveInProgressEvent is
                // the only path that adds entries.
                inProgressEvents.remove(i);
                break;
            }
        }
    }

    private boolean containsSeries(ArrayList<VodInProgressEvent> events, long seriesId)
    {
        boolean ret = false;
        // A seriesId of 0 means no series, so such events never count as duplicates of one
        // another.
        if (seriesId != 0)
        {
            for (VodInProgressEvent event : events)
            {
                if (event.getSeriesId() == seriesId)
                {
                    ret = true;
                    break;
                }
            }
        }
        return ret;
    }

    /**
     * Returns the recently watched events after stripping out series episodes
     */
    public synchronized ArrayList<VodInProgressEvent> getRecentlyWatched(int limit)
    {
        ArrayList<VodInProgressEvent> ret = new ArrayList<VodInProgressEvent>();
        // Walks the list newest first, so the newest episode of each series wins. With A(series
        // 7), B(series 7) and C(no series) and a limit of 2, the result is A and C.
        for (VodInProgressEvent event : inProgressEvents)
        {
            if (!event.isShowInRecentlyViewed()) continue;
            if (!containsSeries(ret, event.getSeriesId()))
            {
                ret.add(event);
                // The limit is checked only after adding, so a limit of 0 or less still returns
                // one visible event if any exists.
                if (ret.size() >= limit) break;
            }
        }
        return ret;
    }

    public synchronized VodMediaList getRecentlyWatchedMediaList()
    {
        // This is a fresh list from getRecentlyWatched, so workers can remove entries as they
        // finish without touching the field.
        final ArrayList<VodInProgressEvent> inProgressEvents =
            getRecentlyWatched(ActivityConfigHolder.CONFIG_HOLDER.get().getConfigRoot().getSettings().getRecentlyWatchedNumberToDisplay());
        final ArrayList<VodEvent> events = new ArrayList<VodEvent>();
        int mediaListSize = 0;
        int insertPosition = 0;
        // Pre-fills one null slot per event. Each worker sets only its own index, so the final
        // order matches recently-watched order whatever order the fetches finish in.
        for (int i = 0; i < inProgressEvents.size(); i++)
        {
            events.add(insertPosition, null);
            insertPosition++;
        }

        final ArrayList<VodEvent> results = events;

        mediaListSize = inProgressEvents.size();
        // Core size is clamped to 1..6: 3 events get 3 threads, while 10 events get 6 threads with
        // the rest queued.
        if (mediaListSize < 1) mediaListSize = 1;
        if (mediaListSize > 6) mediaListSize = 6;
        executor.setCorePoolSize(mediaListSize);

        // Holding the lock while submitting stops a worker from calling notifyAll before the wait
        // loop starts. wait() releases the lock so workers can enter.
        synchronized (results)
        {
            for (int i = 0; i < inProgressEvents.size(); i++)
            {
                final VodInProgressEvent inProgressEvent = inProgressEvents.get(i);

                final int position = i;
                executor.execute(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        VodEvent assetVodEvent = null;
                        try
                        {
                            // A series entry becomes a series-level VodEvent carrying the asset id
                            // and series URL; any other entry takes its asset's first event.
                            if (inProgressEvent.getSeriesId() != 0)
                            {
                                final String seriesUrl =
                                    VodManager.instance.get()
                                                      .getSeriesUrl(inProgressEvent.getSeriesId());
                                assetVodEvent =
                                    new VodEvent(VodManager.instance.get().getSeries(inProgressEvent.getSeriesId()),
                                                 inProgressEvent.getAssetId(), seriesUrl);
                            }
                            else
                            {
                                final VodAsset asset =
                                    VodManager.instance.get().getAsset(inProgressEvent.getAssetId());
                                // An asset with no events throws here. The catch below turns that
                                // into a null slot, which is removed later.
                                assetVodEvent = asset.getEvents().get(0);
                            }
                        }
                        catch (Throwable caught)
                        {
                            // don't skip adding if we can't get asset, just put a null event
                            Log.e(TAG,
                                  "run() unable to get meta-data for inProgressEvent=" + inProgressEvent,
                                  caught);
                        }
                        synchronized (results)
                        {
                            if (assetVodEvent != null) results.set(position,
                                                                   assetVodEvent);
                            // Removing entries from the local list is the completion count, and
                            // the worker that empties it wakes the waiter.
                            inProgressEvents.remove(inProgressEvent);

                            if (inProgressEvents.size() == 0) results.notifyAll();

                        }
                    }
                });
            }

            // Wait for pending tasks to complete.
            while (inProgressEvents.size() > 0)
            {
                // The loop re-checks the remaining count after every wake. An interrupt is only
                // logged and waiting resumes, so this call returns only after every worker has
                // finished.
                try
                {
                    AppLog.info(TAG, "getRecentlyViewedMedialList() waiting");
                    results.wait();
                    AppLog.info(TAG, "getRecentlyViewedMedialList() resumed");
                }
                catch (InterruptedException caught)
                {
                    Log.e(TAG, "getRecentlyViewedMedialList()", caught);
                }
            }
        }
        // Returns to one core thread. The extra threads end once idle past the 200 ms keep-alive.
        executor.setCorePoolSize(1);

        // now clean up the results by removing entries where the event was null
        for (int i = results.size() - 1; i >= 0; --i)
        {
            // Iterates backwards so a removal does not shift indices not yet visited; slots whose
            // fetch failed disappear here.
            if (results.get(i) == null) results.remove(i);
        }

        VodMediaList list = null;
        if (results.size() != 0) // if no content in the main list, do not add recently watched section
        {
            // Flags each event as coming from the recently-viewed list before it is handed to the
            // media list.
            for (final VodEvent event : results)
                event.setInRecentlyViewed(true);
            list = new VodMediaList();
            list.setMedia(results);
            list.setName("Recently Watched");
            list.setTotalResults(results.size());
            list.setType("media_list");
        }

        // Null when nothing could be fetched, so callers must handle a missing section.
        return list;
    }

    /**
     * Sets showInRecentlyViewed to false, hiding every matching event locally, and returns their
     * ids.
     */
    public ArrayList<String> hideByAssetId(long assetId)
    {
        ArrayList<String> ret = new ArrayList<String>();
        for (VodInProgressEvent event : inProgressEvents)
        {
            if (event.getAssetId() == assetId)
            {
                event.setShowInRecentlyViewed(false);
                // Collects the asset id of each hidden event; hideEvent does not use the returned
                // list.
                ret.add(String.valueOf(event.getAssetId()));
            }
        }
        return ret;
    }

    public ArrayList<String> hideBySeriesId(long seriesId)
    {
        ArrayList<String> ret = new ArrayList<String>();
        for (VodInProgressEvent event : inProgressEvents)
        {
            // Hides every episode of the series. Called with 0, it would match all entries without
            // a series, but hideEvent calls it only with a nonzero id.
            if (event.getSeriesId() == seriesId)
            {
                event.setShowInRecentlyViewed(false);
                ret.add(String.valueOf(event.getAssetId()));
            }
        }
        return ret;
    }

    public VodBookmarkResponse hideEvent(VodEvent event)
    {
        VodBookmarkResponse response;
        // A series event hides all its episodes locally and the request names the series.
        // Otherwise the event's id is used as the asset id.
        if (event.getSeriesId() != 0)
        {
            hideBySeriesId(event.getSeriesId());
            response = requestHide(String.valueOf(event.getSeriesId()), true);
        }
        else
        {
            hideByAssetId(event.getId());
            response = requestHide(String.valueOf(event.getId()), false);
        }
        return response;
    }

    /**
     * Sets each event's show flag to the given value (clearing the history passes false) and posts
     * every asset id to the hide endpoint.
     */
    public VodBookmarkResponse setAllHidden(boolean hidden)
    {
        ArrayList<String> assetList = new ArrayList<String>();
        for (VodInProgressEvent event : inProgressEvents)
        {
            event.setShowInRecentlyViewed(hidden);
            assetList.add(String.valueOf(event.getAssetId()));
        }
        // A request is sent even when the list is empty, with an empty assetIds array.
        return requestHideAssets(assetList);
    }

    private VodBookmarkResponse requestHide(String assetOrSeries, boolean isSeries)
    {
        VodBookmarkResponse ret = null;
        // For example, series 7 posts to the bookmark URL plus "/hide" with tmsSeriesId=7, and
        // asset 42 posts with assetId=42.
        String url = ServiceUrls.getInstance().getBookmarkUrl() + "/hide";
        if (isSeries) url = UrlUtils.appendQuery(url, "tmsSeriesId=" + assetOrSeries);
        else url = UrlUtils.appendQuery(url, "assetId=" + assetOrSeries);
        try
        {
            // Both branches report under the HideRecentlyWatchedSeries analytics value.
            ret =
                HttpRequest.postJsonWithCookie(url, VodBookmarkResponse.class, AnalyticsEnums.ServiceRequest.HideRecentlyWatchedSeries);
        }
        catch (Exception e)
        {
            // Any failure is printed and the method returns null.
            e.printStackTrace();
        }
        return ret;
    }

    private VodBookmarkResponse requestHideAssets(ArrayList<String> assets)
    {
        VodBookmarkResponse ret = null;
        // The body takes the form {"assetIds":["42","43"]}, with the ids sent as strings.
        JSONObject jsonRequest = new JSONObject();
        JSONArray assetIdArray = new JSONArray();
        for (String asset : assets)
        {
            assetIdArray.put(asset);
        }
        try
        {
            // The assetIds array is sent as the JSON body.
            jsonRequest.put("assetIds", assetIdArray);
            ret =
                new HttpRequest(ServiceUrls.getInstance().getBookmarkUrl() + "/hide").post().setJsonBody(jsonRequest.toString())
                        .acceptJson().addCookieHeader().expectOkWithBody(AnalyticsEnums.ServiceRequest.HideRecentlyWatched.toString())
                        .readJsonStream(VodBookmarkResponse.class);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return ret;
    }

    public VodBookmarkResponse sendBookmarkUpdate(VodInProgressEvent event)
    {
        VodBookmarkResponse ret = null;
        JSONObject jsonRequest = new JSONObject();
        try
        {
            jsonRequest.put("runtime", event.getDurationSec());
            jsonRequest.put("playMarker", event.getPositionSec());
            // Values travel in the query. Asset 42, runtime 3600, marker 900 and series 7 post to
            // the bookmark URL plus "/42", with runtime=3600, playMarker=900 and tmsSeriesId=7
            // appended in that order.
            String runtime = "runtime=" + String.valueOf(event.getDurationSec());
            String playMarker = "playMarker=" + String.valueOf(event.getPositionSec());
            String seriesId = "";
            if (String.valueOf(event.getSeriesId()) != null) seriesId =
                "tmsSeriesId=" + event.getSeriesId();
            String url =
                ServiceUrls.getInstance().getBookmarkUrl() + "/" + String.valueOf(event.getAssetId());
            if (!seriesId.equalsIgnoreCase("")) url =
                UrlUtils.appendQuery(UrlUtils.appendQuery(UrlUtils.appendQuery(url,
                                                                               runtime),
                                                          playMarker),
                                     seriesId);
            else url =
                UrlUtils.appendQuery(UrlUtils.appendQuery(url, runtime),
                                     playMarker);
            // Any exception from building or posting is printed and yields a null response.
            ret =
                HttpRequest.postJsonWithCookie(url, VodBookmarkResponse.class, AnalyticsEnums.ServiceRequest.UpdateBookmark);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return ret;
    }

    public void setInProgressEvents(ArrayList<VodInProgressEvent> inProgressEvents)
    {
        // Stores the caller's list itself, not a copy, so later changes through either reference
        // are shared.
        this.inProgressEvents = inProgressEvents;
    }

}
