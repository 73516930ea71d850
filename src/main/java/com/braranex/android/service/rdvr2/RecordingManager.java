/*
 * Keeps the scheduled, completed and series list caches for one set-top box and sends every
 * recorder request through a RecordingService. After a successful schedule, cancel, delete or
 * reorder, it edits the cached lists in place and marks them dirty, so the list shows the change
 * before the next reload. Read methods serve the cached responses. refreshRecordingList fetches
 * only when the cache needs it or the caller forces it. Only disk usage and list refresh check
 * that the box is online and report success or failure back to it. The shared instance is rebuilt
 * whenever the default box changes.
 */
package com.braranex.android.service.rdvr2;

import com.braranex.android.service.BroadcastShowKey;
import com.braranex.android.service.ServiceSingleton;
import com.braranex.android.service.config.ActivityConfigHolder;
import com.braranex.android.service.rdvr2.model.CancelRecordingsResponse;
import com.braranex.android.service.rdvr2.model.ConflictResolutionResponse;
import com.braranex.android.service.rdvr2.model.ConflictResponse;
import com.braranex.android.service.rdvr2.model.DiskUsageResponse;
import com.braranex.android.service.rdvr2.model.RdvrResponse;
import com.braranex.android.service.rdvr2.model.Recording;
import com.braranex.android.service.rdvr2.model.RecordingList;
import com.braranex.android.service.rdvr2.model.RecordingListResponse;
import com.braranex.android.service.rdvr2.model.RecordingState;
import com.braranex.android.service.stb.Stb;
import com.braranex.android.service.stb.StbManager;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;

import lombok.SneakyThrows;
import rdvr.client.exception.RdvrConnectionException;
import rdvr.client.exception.RdvrServiceException;
import rdvr.client.exception.RdvrTimeoutException;

public class RecordingManager {
    private RecordingService service;
    /**
     * create builds a manager for the current default box, with the web service wrapped in the
     * logging decorator.
     */
    public static final ServiceSingleton<RecordingManager> sharedInstance = new ServiceSingleton<RecordingManager>(
            ServiceSingleton.logoutPreloginEvents) {

        @Override
        public RecordingManager create() {
            Stb stb = StbManager.holder.get().getDefaultStb();
            LoggingRecordingService service = new LoggingRecordingService(new Rdvr2ServiceUncachedWeb(stb));
            return new RecordingManager(stb, service);
        };

        // Recreates the instance when the current set-top box has changed.
        public RecordingManager getChecked() {
            // isCleared is tested first so peek is never called on an empty holder. The box check
            // compares references, so an equal but different Stb object also triggers a rebuild.
            if (isCleared() || peek().getStb() != StbManager.holder.get().getDefaultStb()) {
                clear();
            }
            // The superclass get() is called, since this class's get() comes back here.
            return super.get();
        };

        @Override
        public RecordingManager get() {
            // Routes every plain get through the box check, so callers never receive a manager for
            // a box that is no longer the default.
            return getChecked();
        };
    };

    /**
     * Fixed at construction. The list refresh, canShowCompletedRecordings checks and
     * deleteRecordings all use this box.
     */
    private Stb stb;
    private RecordingListCache completedCache = new RecordingListCache(RecordingListType.COMPLETED);
    private RecordingListCache scheduledCache = new RecordingListCache(RecordingListType.SCHEDULED);
    private RecordingListCache seriesCache = new RecordingListCache(RecordingListType.SERIES);
    /**
     * Filled in the constructor with all three caches, so getCache and getCachedResponse find an
     * entry for every RecordingListType value.
     */
    private HashMap<RecordingListType, RecordingListCache> cachesByType = new HashMap<RecordingListType, RecordingListCache>();

    public RecordingManager(Stb stb, RecordingService service) {
        super();
        this.stb = stb;
        this.service = service;
        cachesByType.put(completedCache.getType(), completedCache);
        cachesByType.put(scheduledCache.getType(), scheduledCache);
        cachesByType.put(seriesCache.getType(), seriesCache);
    }

    public Stb getStb() {
        return stb;
    }

    /**
     * Works on the box passed in, not on the field. The online check runs before the lock, so an
     * offline box fails without waiting, and again inside it, in case the box went offline while
     * waiting. Locking on the box makes concurrent disk-usage calls for the same box run one at a
     * time.
     */
    public DiskUsageResponse getDiskUsage(Stb stb, boolean includeScreenSpace) throws Exception {
        stb.assertStbOnline();
        synchronized (stb) {
            stb.assertStbOnline();
            try {
                DiskUsageResponse resp = service.getDiskUsage2(stb);
                stb.operationSucceeded();
                return resp;
            } catch (Exception e) {
                // Reports the failure to the box and then rethrows the original exception.
                stb.operationFailed(e, "getDiskUsage");
                throw e;
            }
        }
    }

    public RecordingListCache getCache(RecordingListType type) {
        return cachesByType.get(type);
    }

    public RecordingListCache getCompletedCache() {
        return completedCache;
    }

    public RecordingListCache getScheduledCache() {
        return scheduledCache;
    }

    public RecordingListCache getSeriesCache() {
        return seriesCache;
    }

    public RecordingListResponse getCachedResponse(RecordingListType type) {
        return cachesByType.get(type).getResponse();
    }

    public RecordingList getRecordingList(RecordingListType type) {
        RecordingListResponse resp = getCachedResponse(type);
        // Each cache starts with a response, so the null branch is reached only if a stored
        // response was null.
        return resp == null ? null : resp.getRecordings();
    }

    public RecordingList getCompletedRecordings() {
        return getRecordingList(RecordingListType.COMPLETED);
    }

    public RecordingList getScheduledRecordings() {
        return getRecordingList(RecordingListType.SCHEDULED);
    }

    public RecordingList getSeriesRecordings() {
        return getRecordingList(RecordingListType.SERIES);
    }

    /**
     * SneakyThrows lets the checked exceptions rethrown below escape without a throws clause. The
     * lock is the enum constant itself, shared across the JVM, so refreshes of the same list type
     * run one at a time even across manager instances. When deferUpdate is true, the fetch happens
     * whatever the cache state.
     */
    @SneakyThrows
    public RecordingListResponse refreshRecordingList(RecordingListType type, boolean deferUpdate) {
        stb.assertStbOnline();
        synchronized (type) {
            stb.assertStbOnline();
            if (deferUpdate || cachesByType.get(type).needsFetch()) {
                try {
                    // Marked before the network call, so isLoadPending reports true while the
                    // fetch is running.
                    cachesByType.get(type).markRefreshing();
                    RecordingListResponse resp = service.getRecordingList2(type);
                    cachesByType.get(type).storeResponse(resp);
                    stb.operationSucceeded();
                } catch (Throwable e) {
                    stb.operationFailed(e, "getRecordingListResponse type=" + type);
                    cachesByType.get(type).markFailed(e.getMessage());
                    if (e instanceof Exception) {
                        throw (Exception) e;
                    } else {
                        throw new Exception("Error getting recording list", e);
                    }
                }
            }
            // Reached only when the fetch succeeded or none was needed, because the failure path
            // always throws.
            return getCachedResponse(type);
        }
    }

    public ConflictResponse scheduleRecording(Recording recording) throws IOException {
        ConflictResponse response = service.scheduleRecording2(recording);
        handleScheduleResponse(response, recording);
        return response;
    }

    private ConflictResponse handleScheduleResponse(ConflictResponse response, Recording recording) {
        // Only a successful response changes the caches. A start time earlier than now puts the
        // recording in the completed list as IN_PROGRESS when the box can show completed
        // recordings; for example, now = 1000 s and start = 900 s. Otherwise it goes into the
        // scheduled list.
        if (response.isSuccess()) {
            if (recording.getStartTimeUtcSec() < System.currentTimeMillis() / 1000 && stb.canShowCompletedRecordings()) {
                // should be in completed list
                recording.setRecordingState(RecordingState.IN_PROGRESS);
                insertDescending(recording, completedCache.getResponse().getRecordings());
                completedCache.markDirty();
            } else {
                insertAscending(recording, scheduledCache.getResponse().getRecordings());
                scheduledCache.markDirty();
            }
            // A series recording is also placed at the top of the series list. Renumbering then
            // shifts the others down: [A, B] becomes [new, A, B] with priorities 1, 2, 3.
            if (recording.isRecordSeries()) {
                seriesCache.markDirty();
                recording.setNumEpisodesScheduled(1);
                seriesCache.getResponse().getRecordings().add(0, recording);
                renumberSeriesPriorities();
            }
        }
        return response;
    }

    /**
     * Inserts before the first entry that starts later, so ties go after existing entries. Starts
     * [100, 200, 300] with a new start of 200 give index 2.
     */
    private void insertAscending(Recording recording, RecordingList recList) {
        for (int i = 0; i < recList.size(); i++) {
            if (recList.get(i).getStartTimeUtcSec() > recording.getStartTimeUtcSec()) {
                recList.add(i, recording);
                return;
            }
        }
        recList.add(recording);
    }

    /**
     * Mirror of insertAscending for newest-first lists: starts [300, 200, 100] with a new start of
     * 200 give index 2.
     */
    private void insertDescending(Recording recording, RecordingList recList) {
        for (int i = 0; i < recList.size(); i++) {
            if (recList.get(i).getStartTimeUtcSec() < recording.getStartTimeUtcSec()) {
                recList.add(i, recording);
                return;
            }
        }
        recList.add(recording);
    }

    public ConflictResponse rescheduleRecording(Recording oldRecording, Recording newRecording) throws IOException, IllegalAccessException, InstantiationException, InterruptedException {
        // The series cancel is forced only when both the old and the new recording are series.
        RdvrResponse cancelRecording = cancelRecording(oldRecording, oldRecording.isRecordSeries() && newRecording.isRecordSeries());
        if (!cancelRecording.isSuccess()) {
            // Copies the cancel's response code into a ConflictResponse, so callers get one return
            // type either way.
            ConflictResponse failure = new ConflictResponse();
            failure.setResponseCode(cancelRecording.getResponseCode());
            return failure;
        }
        // Waits before scheduling the new recording: the configured delay for a series, 2000 ms
        // otherwise. An interrupt aborts the reschedule after the cancel has already succeeded.
        if (oldRecording.isRecordSeries()) {
            Thread.sleep(ActivityConfigHolder.CONFIG_HOLDER.get().getConfigRoot().getSettings().getRdvrUpdateDelayMsec());
        } else {
            Thread.sleep(2000);
        }
        ConflictResponse scheduleRecording = scheduleRecording(newRecording);
        return scheduleRecording;
    }

    public RdvrResponse cancelRecording(Recording recording, boolean forceSeriesCancel) throws IOException, IllegalAccessException, InstantiationException {
        RdvrResponse result = service.cancelRecording2(recording, forceSeriesCancel);
        if (result.isSuccess()) {
            // An in-progress recording is only relabelled COMPLETED in place, with the completed
            // cache dirtied. The scheduled and series lists are left as they are.
            if (recording.getRecordingState() == RecordingState.IN_PROGRESS && stb.canShowCompletedRecordings()) {
                recording.setRecordingState(RecordingState.COMPLETED);
                completedCache.markDirty();
            } else {
                // A forced series cancel removes every entry sharing the recording's service id
                // from both the series and scheduled lists, then renumbers the remaining series
                // entries.
                if (recording.isRecordSeries() && forceSeriesCancel) {
                    seriesCache.markDirty();
                    if (seriesCache.getResponse() != null) {
                        seriesCache.getResponse().getRecordings().removeRecordingsWithServiceId(recording.getServiceId());
                        renumberSeriesPriorities();
                    }
                    scheduledCache.markDirty();
                    if (scheduledCache.getResponse() != null) {
                        scheduledCache.getResponse().getRecordings().removeRecordingsWithServiceId(recording.getServiceId());
                    }
                } else {
                    // Removes the single entry via the list's remove(Object), so the match depends
                    // on Recording's equality.
                    scheduledCache.getResponse().getRecordings().remove(recording);
                    scheduledCache.markDirty();
                }
            }
        }
        return result;
    }

    /**
     * Priorities are 1-based and follow the current list order.
     */
    private void renumberSeriesPriorities() {
        RecordingList seriesRecs = seriesCache.getResponse().getRecordings();
        for (int i = 0; i < seriesRecs.size(); i++) {
            seriesRecs.get(i).setSeriesPriority(i + 1);
        }
    }

    public ConflictResponse getConflictsForRecording(Recording recording) throws IOException, RdvrTimeoutException, RdvrConnectionException, RdvrServiceException, IllegalAccessException, InstantiationException {
        // Passed straight to the service; the caches are not touched.
        ConflictResponse response = service.getConflictsForRecording2(recording);
        return response;
    }

    public RdvrResponse playRecording(Recording recording, boolean noThumbs) throws IOException, RdvrTimeoutException, RdvrConnectionException, RdvrServiceException, IllegalAccessException, InstantiationException {
        RdvrResponse response = service.playRecording2(recording, noThumbs);
        return response;
    }

    /**
     * For grouped entries only the episodes are checked, never the parent itself.
     */
    public RecordingList getCompletedMarkedForDelete() {
        RecordingList marked = new RecordingList();
        RecordingList recordings = completedCache.getResponse().getRecordings();
        for (Recording rec : recordings) {
            if (rec.hasEpisodes()) {
                for (Recording episode : rec.getEpisodes()) {
                    if (episode.isMarkedForDelete()) {
                        marked.add(episode);
                    }
                }
            } else {
                if (rec.isMarkedForDelete()) {
                    marked.add(rec);
                }
            }
        }
        return marked;
    }

    public RdvrResponse deleteCompletedMarked() throws IOException {
        return deleteRecordings(getCompletedMarkedForDelete());
    }

    public int countCompletedMarkedForDelete() {
        return countMarkedForDelete(completedCache);
    }

    /**
     * Applies the same episode-or-item rule as getCompletedMarkedForDelete to whichever cache it
     * is given.
     */
    private int countMarkedForDelete(RecordingListCache cache) {
        int markedCount = 0;
        RecordingList recordings = cache.getResponse().getRecordings();
        for (Recording rec : recordings) {
            if (rec.hasEpisodes()) {
                for (Recording episode : rec.getEpisodes()) {
                    if (episode.isMarkedForDelete()) {
                        markedCount++;
                    }
                }
            } else {
                if (rec.isMarkedForDelete()) {
                    markedCount++;
                }
            }
        }
        return markedCount;
    }

    public RecordingList getScheduledMarkedForDelete() {
        RecordingList marked = new RecordingList();
        RecordingList recordings = scheduledCache.getResponse().getRecordings();
        for (Recording rec : recordings) {
            if (rec.isMarkedForDelete()) {
                marked.add(rec);
            }
        }
        return marked;
    }

    public RdvrResponse cancelScheduledMarked() throws IOException, IllegalAccessException, InstantiationException {
        RecordingList scheduledMarked = getScheduledMarkedForDelete();
        // These are the cached objects themselves, so clearing the series flag changes the
        // scheduled list as well as the request.
        for (Recording recording : scheduledMarked) {
            recording.setRecordSeries(false);
        }
        return cancelRecordings(scheduledMarked);
    }

    public int countScheduledMarkedForDelete() {
        return countMarkedForDelete(scheduledCache);
    }


    public RdvrResponse deleteRecordings(RecordingList toDelete) throws IOException {
        RdvrResponse deleteRecordings = service.deleteRecordings2(toDelete);
        if (deleteRecordings.isSuccess()) {
            // Runs only on success. The percent-full figure is cleared because the deletion frees
            // space.
            stb.invalidateCachedPercentFull();
            completedCache.markDirty();
            RecordingList completedRecordings = completedCache.getResponse().getRecordings();
            // Iterator removal is used because entries are dropped while the list is being walked.
            // A group is dropped once none of its episodes remain, for example a group of two
            // episodes with both deleted.
            for (Iterator<Recording> iterator = completedRecordings.iterator(); iterator.hasNext();) {
                Recording rec = iterator.next();
                if (rec.hasEpisodes()) {
                    boolean removeparent = true;
                    for (Iterator<Recording> iterator2 = rec.getEpisodes().iterator(); iterator2.hasNext();) {
                        Recording episode = iterator2.next();
                        if (toDelete.contains(episode)) {
                            iterator2.remove();
                        } else {
                            removeparent = false;
                        }
                    }
                    if (removeparent) {
                        iterator.remove();
                    }
                } else {
                    if (toDelete.contains(rec)) {
                        iterator.remove();
                    }
                }
            }
        }
        return deleteRecordings;
    }

    public RdvrResponse cancelRecordings(RecordingList recordings) throws IOException, IllegalAccessException, InstantiationException {
        CancelRecordingsResponse cancelRecordings = service.cancelRecordings2(recordings);
        // Drops from the scheduled list every recording the response does not report as failed,
        // even if the batch as a whole failed. The cache state is left unchanged.
        for (Recording recording : recordings) {
            if (!cancelRecordings.didRecordingFailToDelete(recording)) {
                getScheduledRecordings().remove(recording);
            }
        }
        return cancelRecordings;
    }

    public RdvrResponse reorderSeriesPriority(RecordingList sortedList) throws IOException {
        RdvrResponse response = service.reorderSeriesPriority(sortedList);
        // On success the given list becomes the series list, renumbered 1-based with its moved
        // flags cleared.
        if (response.isSuccess()) {
            for (int i = 0; i < sortedList.size(); i++) {
                sortedList.get(i).setSeriesPriority(i + 1);
                sortedList.get(i).setMovedInSeriesPriority(false);
            }
            seriesCache.getResponse().setRecordings(sortedList);
            seriesCache.markDirty();
            scheduledCache.markDirty();
        }
        return response;
    }

    public Recording findRecording2(BroadcastShowKey bk) {
        RecordingList recordings;
        Recording foundRec = null;
        // Searches the scheduled list first, and the completed list only if the box shows
        // completed recordings and the show's time is already past.
        recordings = scheduledCache.getResponse().getRecordings();
        foundRec = recordings.findRecording(bk);
        if (foundRec == null) {
            if (stb.canShowCompletedRecordings() && (bk.getGmTimeSec() < (System.currentTimeMillis() / 1000))) {
                recordings = completedCache.getResponse().getRecordings();
                foundRec = recordings.findRecording(bk);
            }
        }
        return foundRec;
    }

    public Recording findRecordingAfterRefresh(BroadcastShowKey bk, boolean deferUpdate) {
        // May throw through SneakyThrows if the box is offline or the fetch fails.
        refreshRecordingList(RecordingListType.SCHEDULED, deferUpdate);
        return findRecording2(bk);
    }

    public ConflictResolutionResponse resolveConflicts(RecordingList toDelete, RecordingList toSchedule)
            throws IOException, IllegalAccessException, InstantiationException {
        ConflictResolutionResponse result = new ConflictResolutionResponse();
        // Deletes run before schedules, each without forcing a series cancel. The first failure
        // reported by result.isSuccess stops the loop, and the earlier steps stay applied.
        for (Recording del : toDelete) {
            RdvrResponse delResponse = cancelRecording(del, false);
            result.setDeleteResponse(delResponse);
            if (!result.isSuccess()) {
                return result;
            }
        }
        for (Recording sched : toSchedule) {
            ConflictResponse schedResponse = scheduleRecording(sched);
            result.setRescheduleResponse(schedResponse);
            if (!result.isSuccess()) {
                return result;
            }
        }
        return result;
    }

    public int countInConflict() {
        int recordingsInConflict = 0;
        RecordingList list2 = scheduledCache.getResponse().getRecordings();
        for (Recording rec : list2) {
            recordingsInConflict = rec.isInConflict() ? recordingsInConflict + 1 : recordingsInConflict;
        }
        return recordingsInConflict;
    }

    public void collapseCompletedList() {
        RecordingList completed = getCompletedRecordings();
        // Null only if a stored completed response was null.
        if (completed != null) {
            completed.setExpandedInList(false);
        }
    }

    public void clearCompletedMarks() {
        RecordingList completed = getCompletedRecordings();
        if (completed != null) {
            completed.setMarkedForDelete(false);
        }
    }

    public void clearScheduledMarks() {
        RecordingList scheduled = getScheduledRecordings();
        if (scheduled != null) {
            scheduled.setMarkedForDelete(false);
        }
    }
}
