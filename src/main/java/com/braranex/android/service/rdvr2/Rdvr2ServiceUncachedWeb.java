/*
 * Talks to a set-top box's remote DVR web service over HTTP, putting the box's normalized MAC
 * address into URL templates from ServiceUrls. The list methods fetch scheduled, completed or
 * series-priority recordings. When a response has status 206 they ask for the next page by start
 * timestamp or by index, merge the pages and drop duplicates, then sort the result and set one
 * state on every entry. The write methods schedule, cancel, delete and reorder recordings, some
 * with Gson-serialized bodies from the nested classes. They turn the HTTP status and any JSON
 * error flag into a success result.
 */
package com.braranex.android.service.rdvr2;

import com.braranex.android.service.analytics.AnalyticsEnums.ServiceRequest;
import com.braranex.android.service.http.HttpRequest;
import com.braranex.android.service.rdvr2.model.CancelRecordingsResponse;
import com.braranex.android.service.rdvr2.model.ConflictResponse;
import com.braranex.android.service.rdvr2.model.DiskUsageResponse;
import com.braranex.android.service.rdvr2.model.RdvrResponse;
import com.braranex.android.service.rdvr2.model.Recording;
import com.braranex.android.service.rdvr2.model.RecordingList;
import com.braranex.android.service.rdvr2.model.RecordingListResponse;
import com.braranex.android.service.rdvr2.model.RecordingState;
import com.braranex.android.service.stb.Stb;
import com.braranex.android.util.AppLog;
import com.braranex.android.util.GsonMappedWithToString;
import com.braranex.android.util.async.ServiceUrls;

import java.io.IOException;
import java.net.HttpURLConnection;

import rdvr.client.exception.RdvrConnectionException;
import rdvr.client.exception.RdvrServiceException;
import rdvr.client.exception.RdvrTimeoutException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

/**
 * Each method builds new HttpRequest objects. Between calls the instance keeps only the two URL
 * templates, the page size and the box.
 */
public class Rdvr2ServiceUncachedWeb implements RecordingService {
    /**
     * Read once at construction. Every "%@" in it is replaced with the box MAC address when a URL
     * is built.
     */
    private String baseUrlTemplate;
    private String recordingsUrlTemplate;
    /**
     * Page size sent as maxEventCount when paging scheduled and completed lists. The
     * series-priority request puts its own 100 in its URL instead.
     */
    private int maxEventCount;
    /**
     * The box used by every call except getDiskUsage2, which takes a box as an argument.
     */
    private Stb stb;

    public Rdvr2ServiceUncachedWeb(Stb stb) {
        this.baseUrlTemplate = ServiceUrls.getInstance().getDvrRootUrl();
        this.recordingsUrlTemplate = ServiceUrls.getInstance().getDvrScheduleListUrl();
        this.maxEventCount = 50;
        this.stb = stb;
    }

    private String getBaseUrl() {
        return buildBaseUrl(this.stb);
    }

    /**
     * String.replace swaps every "%@" in the template. A template without the placeholder gives
     * the same URL for every box.
     */
    private String buildBaseUrl(Stb stb2) {
        return this.baseUrlTemplate.replace("%@", stb2.getMacAddressNormalized());
    }

    private String buildScheduleListUrl(Stb stb2) {
        return this.recordingsUrlTemplate.replace("%@", stb2.getMacAddressNormalized());
    }

    @Override
    public DiskUsageResponse getDiskUsage2(Stb stb2) throws IOException, IllegalAccessException, InstantiationException {
        // The disk usage URL is the box's base URL plus "/usage", parsed into DiskUsageResponse by
        // getJsonWithBody.
        return HttpRequest.getJsonWithBody(buildBaseUrl(stb2) + "/usage", DiskUsageResponse.class, ServiceRequest.DiskUsage);
    }

    @Override
    public RecordingListResponse getRecordingList2(RecordingListType type) throws IOException, IllegalAccessException, InstantiationException {
        RecordingListResponse response = null;
        switch (type) {
            case SCHEDULED:
                // Boxes that can show completed recordings get the paged fetch. Other boxes get
                // one unpaged request that is sorted here.
                response = this.stb.canShowCompletedRecordings() ? getScheduledRecordings() : getAllScheduledRecordings();
                break;
            case COMPLETED:
                response = this.stb.canShowCompletedRecordings() ? getCompletedRecordingsWithSeriesRollup() : getCompletedRecordingsWithSeriesRollup();
                break;
            case SERIES:
                response = getSeriesPriorities();
                break;
        }
        return response;
    }

    /**
     * Keeps requesting pages until a response is not 206. Each later page starts at the last start
     * time reported by the previous page, for example &startUnixTimestampSeconds=1000 after a page
     * ending at 1000. An entry that appears again on the next page is dropped by mergeRecordings.
     * Any request exception ends the loop and propagates.
     */
    private RecordingListResponse getScheduledRecordings() throws IOException, IllegalAccessException, InstantiationException {
        String baseUrl = buildScheduleListUrl(this.stb) + "?maxEventCount=" + this.maxEventCount;
        long lastStartTimeUtcSec = 0;
        RecordingListResponse response = null;
        while (true) {
            String url = baseUrl;
            // A value of 0 marks the first request. A 206 page that reports 0 as its last start
            // time would make the next request ask for the first page again.
            if (lastStartTimeUtcSec > 0) {
                url = url + "&startUnixTimestampSeconds=" + lastStartTimeUtcSec;
            }
            RecordingListResponse response2 = fetchRecordingPage(url);
            // The first page becomes the accumulator, so any fields outside the list come from it
            // and later pages add only recordings.
            if (response == null) {
                response = response2;
            } else {
                mergeRecordings(response2, response);
            }
            if (response2.isPartialResponse()) {
                lastStartTimeUtcSec = response2.getLastStartTimeUtcSec();
            } else {
                // The state is set after the last page so that every merged entry gets SCHEDULED.
                response.getRecordings().setStateForAll(RecordingState.SCHEDULED);
                return response;
            }
        }
    }

    /**
     * One request with no paging parameters, sorted locally by ascending start time, so an entry
     * starting at 2000 comes before one at 3000.
     */
    private RecordingListResponse getAllScheduledRecordings() throws IOException, IllegalAccessException, InstantiationException {
        RecordingListResponse response = fetchRecordingList(buildScheduleListUrl(this.stb));
        Collections.sort(response.getRecordings(), new Comparator<Recording>() {
            public int compare(Recording r1, Recording r2) {
                return (int) (r1.getStartTimeUtcSec() - r2.getStartTimeUtcSec());
            }
        });
        response.getRecordings().setStateForAll(RecordingState.SCHEDULED);
        return response;
    }

    /**
     * A single request for up to 100 entries. The partial flag is set on the result, but no
     * further page is requested.
     */
    private RecordingListResponse getSeriesPriorities() throws IOException, IllegalAccessException, InstantiationException {
        return fetchRecordingPage(getBaseUrl() + "/series/priorities?maxEventCount=100");
    }

    /**
     * The series rollup runs on the fully merged list, which is already sorted newest first with
     * state COMPLETED.
     */
    private RecordingListResponse getCompletedRecordingsWithSeriesRollup() throws IOException, IllegalAccessException, InstantiationException {
        RecordingListResponse response = getCompletedRecordings();
        response.setRecordingWithSeriesRollup();
        return response;
    }

    /**
     * Pages by index. After each 206 page, the next startIndex is the size of the merged list.
     * With full pages of 50 and no duplicates, the requests use 0, 50, then 100.
     */
    private RecordingListResponse getCompletedRecordings() throws IOException, IllegalAccessException, InstantiationException {
        String baseUrl = buildBaseUrl(this.stb) + "/recorded?maxEventCount=" + this.maxEventCount;
        RecordingListResponse response = null;
        int startIndex = 0;
        while (true) {
            String url = baseUrl + "&startIndex=" + startIndex;
            RecordingListResponse response2 = fetchRecordingPage(url);
            if (response == null) {
                response = response2;
            } else {
                mergeRecordings(response2, response);
            }
            if (response2.isPartialResponse()) {
                startIndex = response.getRecordings().size();
            } else {
                // The comparator subtracts r1 from r2, so later start times sort first, the
                // reverse of the scheduled list.
                Collections.sort(response.getRecordings(), new Comparator<Recording>() {
                    public int compare(Recording r1, Recording r2) {
                        return (int) (r2.getStartTimeUtcSec() - r1.getStartTimeUtcSec());
                    }
                });
                // State is set only once the final non-206 page has been merged.
                response.getRecordings().setStateForAll(RecordingState.COMPLETED);
                return response;
            }
        }
    }

    private RecordingListResponse fetchRecordingPage(String url) throws IOException, IllegalAccessException, InstantiationException {
        // Connect and read timeouts are both 39 seconds. Cookies, not OAuth, carry the session for
        // the list calls.
        HttpRequest r = new HttpRequest(url).setConnectTimeout(39000).setReadTimeout(39000).acceptJson().addCookieHeader();
        // Both 200 and 206 are passed as expected statuses, because 206 marks a page that has more
        // data after it.
        r.expectStatus(ServiceRequest.RecordingList.toString(), new int[]{HttpURLConnection.HTTP_OK, HttpURLConnection.HTTP_PARTIAL});
        int status = r.getResponseCode();
        // The status is read before the body is parsed, so it can be stored on the parsed
        // response.
        RecordingListResponse response = r.readJsonStream(RecordingListResponse.class);
        // 206 means only part of the list was returned; more pages follow
        response.setPartialResponse(status == HttpURLConnection.HTTP_PARTIAL);
        return response;
    }

    /**
     * A single GET through getJsonWithBody. The partial flag is never set here, so callers do not
     * page this result.
     */
    private RecordingListResponse fetchRecordingList(String url) throws IOException, IllegalAccessException, InstantiationException {
        return HttpRequest.getJsonWithBody(url, RecordingListResponse.class, ServiceRequest.RecordingList);
    }

    /**
     * Appends each source recording that the target does not already hold and returns whether any
     * was added. If the target holds (512, 1000) and the source holds (512, 1000) and (512, 2000),
     * only the second is added and the result is true.
     */
    private boolean mergeRecordings(RecordingListResponse source, RecordingListResponse target) {
        boolean anyMissing = false;
        for (Recording r : source.getRecordings()) {
            if (!containsRecording(target, r)) {
                target.getRecordings().add(r);
                anyMissing = true;
            }
        }
        return anyMissing;
    }

    /**
     * Linear scan that matches on service id and start time together. Episode ids are ignored, so
     * two entries with the same service and start time count as one.
     */
    private boolean containsRecording(RecordingListResponse response, Recording candidate) {
        boolean found = false;
        Iterator it = response.getRecordings().iterator();
        while (it.hasNext()) {
            Recording r = (Recording) it.next();
            if (r.getServiceId() == candidate.getServiceId() && r.getStartTimeUtcSec() == candidate.getStartTimeUtcSec()) {
                found = true;
                break;
            }
        }
        return found;
    }

    /**
     * Gson serializes this as a "settings" object holding the recording's keep, new-only, airtime,
     * space and start/stop adjust options.
     */
    private class ScheduleRecordingBody extends GsonMappedWithToString {
        private ScheduleRecordingSettings settings;

        ScheduleRecordingBody(Recording when) {
            this.settings = new ScheduleRecordingSettings(when);
        }

        class ScheduleRecordingSettings extends GsonMappedWithToString {
            boolean deleteWhenSpaceIsNeeded;
            int numEpisodesToKeep;
            /**
             * The priority sent is always "MAX". It is not taken from the recording.
             */
            String priority = "MAX";
            boolean recordOnlyAtThisAirTime;
            boolean recordOnlyNewEpisodes;
            int startAdjustMinutes;
            int stopAdjustMinutes;

            ScheduleRecordingSettings(Recording recording) {
                this.numEpisodesToKeep = recording.getNumEpisodesToKeep();
                this.recordOnlyNewEpisodes = recording.isRecordOnlyNewEpisodes();
                this.recordOnlyAtThisAirTime = recording.isRecordOnlyAtThisAirtime();
                this.deleteWhenSpaceIsNeeded = recording.isDeleteWhenSpaceIsNeeded();
                this.startAdjustMinutes = recording.getStartAdjustMinutes();
                this.stopAdjustMinutes = recording.getStopAdjustMinutes();
            }
        }
    }

    /**
     * Pairs the identity of an existing schedule (service, episode, start time and series or
     * single) with the settings taken from a second recording.
     */
    private class UpdateScheduleRecordingBody extends GsonMappedWithToString {
        private UpdateScheduleRecordingOldSchedule oldSchedule;
        private UpdateScheduleRecordingSettings settings;

        class UpdateScheduleRecordingOldSchedule extends GsonMappedWithToString {
            String episodeTmsId;
            int serviceId;
            String seriesOrSingle;
            long startTimeUtcSec;

            UpdateScheduleRecordingOldSchedule(Recording recording) {
                this.serviceId = recording.getServiceId();
                this.episodeTmsId = recording.getEpisodeTmsId();
                this.startTimeUtcSec = recording.getStartTimeUtcSec();
                // Gives "series" or "single", matching the path suffixes used in the schedule and
                // cancel URLs.
                this.seriesOrSingle = recording.isRecordSeries() ? "series" : "single";
            }
        }

        class UpdateScheduleRecordingSettings extends GsonMappedWithToString {
            boolean deleteWhenSpaceIsNeeded;
            int numEpisodesToKeep;
            String priority = "MAX";
            boolean recordOnlyAtThisAirTime;
            boolean recordOnlyNewEpisodes;
            int startAdjustMinutes;
            int stopAdjustMinutes;

            UpdateScheduleRecordingSettings(Recording recording) {
                this.numEpisodesToKeep = recording.getNumEpisodesToKeep();
                this.recordOnlyNewEpisodes = recording.isRecordOnlyNewEpisodes();
                this.recordOnlyAtThisAirTime = recording.isRecordOnlyAtThisAirtime();
                this.deleteWhenSpaceIsNeeded = recording.isDeleteWhenSpaceIsNeeded();
                this.startAdjustMinutes = recording.getStartAdjustMinutes();
                this.stopAdjustMinutes = recording.getStopAdjustMinutes();
            }
        }

        UpdateScheduleRecordingBody(Recording oldRecording, Recording newRecording) {
            this.oldSchedule = new UpdateScheduleRecordingOldSchedule(oldRecording);
            this.settings = new UpdateScheduleRecordingSettings(newRecording);
        }
    }

    private class UpdateSeriesPrioritiesBody extends GsonMappedWithToString {
        /**
         * Priorities are added in the iteration order of the given list, so the server receives
         * them in that order.
         */
        ArrayList<Integer> priorities = new ArrayList();

        UpdateSeriesPrioritiesBody(RecordingList recordings) {
            Iterator it = recordings.iterator();
            while (it.hasNext()) {
                this.priorities.add(Integer.valueOf(((Recording) it.next()).getSeriesPriority()));
            }
        }
    }

    /**
     * Serialized as a "deletions" array with one entry per recording, all sent in one request.
     */
    private static class DeleteRecordingsRequestBody extends GsonMappedWithToString {
        private ArrayList<RecordingToDelete> deletions = new ArrayList();

        private static class RecordingToDelete extends GsonMappedWithToString {
            String mystroServiceId;
            /**
             * No constructor here changes this, so every entry is sent with recordSeries false.
             */
            boolean recordSeries = false;
            long startUnixTimestampSeconds;
            String tmsProgramId;

            RecordingToDelete() {
            }

            RecordingToDelete(Recording recording) {
                // The service id is turned into a string by concatenation, so 512 becomes "512".
                this.mystroServiceId = "" + recording.getServiceId();
                this.tmsProgramId = recording.getTmsProgramId();
                this.startUnixTimestampSeconds = recording.getStartTimeUtcSeconds();
            }
        }

        void addRecording(Recording recording) {
            this.deletions.add(new RecordingToDelete(recording));
        }
    }

    @Override
    public ConflictResponse scheduleRecording2(Recording recording) throws IOException {
        // Path shape: /schedule/{serviceId}/{episodeTmsId}/{startTimeUtcSec}/{series|single}, for
        // example /schedule/512/EP1/1000/single.
        String url = getBaseUrl() + "/schedule/" + recording.getServiceId() + "/" + recording.getEpisodeTmsId() + "/" + recording.getStartTimeUtcSec() + (recording.isRecordSeries() ? "/series" : "/single");
        // Sent without putJson's expectOk, so a non-200 status and its body reach the handling below.
        HttpRequest r = new HttpRequest(url).put().setJsonBody(HttpRequest.getGson().toJson(new ScheduleRecordingBody(recording))).addCookieHeader();
        int status = r.getResponseCode();
        ConflictResponse response = null;
        try {
            // Any failure while parsing the body is logged and replaced by an empty
            // ConflictResponse, so the status code is still returned to the caller.
            response = r.readJsonFromInputOrError(ConflictResponse.class);
        } catch (Throwable e) {
            AppLog.warn("Rdvr2ServiceUncachedWeb", "scheduleRecording()", e);
            response = new ConflictResponse();
        }
        // Success needs status 200 and no error flag in the parsed body. A conflict body returned
        // with 200 and its error set still counts as a failure.
        response.setSuccess(status == HttpURLConnection.HTTP_OK && !response.getError());
        response.setResponseCode(status);
        return response;
    }

    @Override
    public CancelRecordingsResponse cancelRecordings2(RecordingList recordings) throws IOException, IllegalAccessException, InstantiationException {
        CancelRecordingsResponse response = new CancelRecordingsResponse();
        Iterator it = recordings.iterator();
        while (it.hasNext()) {
            Recording recording = (Recording) it.next();
            RdvrResponse dr = cancelRecording2(recording, false);
            if (!dr.isSuccess()) {
                response.addFailedToDeleteRecording(recording);
                response.setResponseCode(dr.getResponseCode());
                response.setSuccess(false);
            }
        }
        return response;
    }

    @Override
    public RdvrResponse cancelRecording2(Recording recording, boolean series) throws IOException, IllegalAccessException, InstantiationException {
        // This method builds the same URL as scheduling, with DELETE, so the series flag chooses
        // which schedule is removed.
        String cancelType = series ? "/series" : "/single";
        String url = getBaseUrl() + "/schedule/" + recording.getServiceId() + "/" + recording.getEpisodeTmsId() + "/" + recording.getStartTimeUtcSec() + cancelType;
        HttpRequest r = new HttpRequest(url).delete().acceptJson().addCookieHeader();
        // The body is read before disconnecting. Success then follows the response code and the
        // JSON's result code.
        RdvrResponse response = r.readJsonFromInputOrError(RdvrResponse.class);
        response.setResponseCode(r.getResponseCode());
        response.setSuccess(response.getResponseCode() == HttpURLConnection.HTTP_OK && !response.getError());
        r.disconnect();
        return response;
    }

    @Override
    public ConflictResponse getConflictsForRecording2(Recording recording) throws IOException, RdvrTimeoutException, RdvrConnectionException, RdvrServiceException, IllegalAccessException, InstantiationException {
        // Same path segments as scheduling, under /scheduled/conflicts. Failures surface as the
        // exceptions that fetchJson declares.
        return HttpRequest.fetchJson(getBaseUrl() + "/scheduled/conflicts/" + recording.getServiceId() + "/" + recording.getEpisodeTmsId() + "/" + recording.getStartTimeUtcSec() + (recording.isRecordSeries() ? "/series" : "/single"), ConflictResponse.class);
    }

    @Override
    public RdvrResponse playRecording2(Recording recording, boolean restart) throws IOException, RdvrTimeoutException, RdvrConnectionException, RdvrServiceException, IllegalAccessException, InstantiationException {
        // Uses the episode id rather than the TMS episode id, authenticates with an OAuth header
        // instead of cookies, and requires status 200 through expectOk.
        return new HttpRequest(getBaseUrl() + "/recorded/play/resume/" + recording.getServiceId() + "/" + recording.getEpisodeId() + "/" + recording.getStartTimeUtcSec()).acceptJson().get().addOAuthHeader().expectOk().readJsonStream(RdvrResponse.class);
    }

    /**
     * All deletions go in one PUT request. The result carries only the HTTP status, which decides
     * success, and no parsed body.
     */
    @Override
    public RdvrResponse deleteRecordings2(RecordingList recordings) throws IOException {
        // Every recording is added before the request is built, so all deletions are sent together
        // in one body.
        DeleteRecordingsRequestBody body = new DeleteRecordingsRequestBody();
        for (Recording recording : recordings) {
            body.addRecording(recording);
        }
        HttpRequest r = new HttpRequest(getBaseUrl() + "/recorded/delete").put().setJsonBody(HttpRequest.getGson().toJson(body)).addCookieHeader();
        RdvrResponse response = new RdvrResponse();
        response.setResponseCode(r.getResponseCode());
        // Any 2xx status counts as success, for example 204 gives 204 / 100 == 2.
        response.setSuccess(response.getResponseCode() / 100 == 2);
        r.disconnect();
        return response;
    }

    @Override
    public RdvrResponse reorderSeriesPriority(RecordingList recordings) throws IOException {
        // The whole priority list is serialized before the request is created. Reordering means
        // sending every priority again, not a single change.
        String body = HttpRequest.getGson().toJson(new UpdateSeriesPrioritiesBody(recordings));
        HttpRequest r = new HttpRequest(getBaseUrl() + "/series/priorities").put().acceptJson().addCookieHeader().setJsonBody(body);
        RdvrResponse response = new RdvrResponse();
        response.setResponseCode(r.getResponseCode());
        response.setSuccess(response.getResponseCode() / 100 == 2);
        r.disconnect();
        return response;
    }
}
