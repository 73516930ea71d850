/*
 * Checks RecordingManager and RecordingAdapter underneath the screens. Scheduling, cancelling and
 * deleting run against the StubServer's DVR, with the response codes and conflict lists the
 * manager hands back. A scheduled list longer than one page is read in full, and a completed list
 * parsed from JSON is sorted and its series rolled up. The first two tests sign in through AppHost
 * so the shared RecordingManager talks to that server's box; the third needs no server and parses
 * with the app's Gson. Keys are compared using DvrJobsTest.key and keys.
 */
package com.braranex.android.ui.rdvr2;

import com.BHTV.AppHost;
import com.BHTV.stub.StubServer;
import com.braranex.android.service.rdvr2.RecordingListType;
import com.braranex.android.service.rdvr2.RecordingManager;
import com.braranex.android.service.rdvr2.model.ConflictResponse;
import com.braranex.android.service.rdvr2.model.RdvrResponse;
import com.braranex.android.service.rdvr2.model.Recording;
import com.braranex.android.service.rdvr2.model.RecordingList;
import com.braranex.android.service.rdvr2.model.RecordingListResponse;
import com.braranex.android.util.TimeUtils;
import com.braranex.android.service.http.HttpRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static com.braranex.android.ui.rdvr2.DvrJobsTest.key;
import static com.braranex.android.ui.rdvr2.DvrJobsTest.keys;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The rules the DVR jobs rest on: the box's answers to schedule and cancel as the code reads
 * them, paging of the scheduled list, and the completed list's sort and series grouping.
 */
@RunWith(RobolectricTestRunner.class)
public class DvrRulesTest {

    @Test
    public void scheduleAndCancelAnswersAreReadAsTheCodeHandlesThem() throws Exception {
        StubServer server = signedIn();
        RecordingManager manager = RecordingManager.sharedInstance.get();
        // One single recording four hours and one minute ahead is the only scheduled entry.
        server.dvr().clearScheduled();
        server.dvr().recordAt(TimeUtils.nowUtcSec() + 4 * 3600 + 60, 2);
        Recording single = null;
        // The first recording that is not a series recording is the one added above.
        for (Recording r : manager.refreshRecordingList(RecordingListType.SCHEDULED, true).getRecordings()) {
            if (!r.isRecordSeries() && single == null) single = r;
        }
        // Same key format as key(), so it can be looked up in the server's descriptions.
        String key = single.getServiceId() + "/" + single.getEpisodeTmsId() + "/" + single.getStartTimeUtcSec();

        // Already on the box: 439, a failure without conflicts.
        ConflictResponse again = manager.scheduleRecording(new Recording(single));
        assertEquals(439, again.getResponseCode());
        assertFalse(again.isSuccess());
        assertFalse(again.hasConflicts());

        // Cancelled: gone from the box and from the cached list; a second cancel fails (404).
        assertTrue(manager.cancelRecording(single, false).isSuccess());
        // Gone from the box.
        assertFalse(keys(server.dvr().getScheduled()).contains(key));
        // Gone from the manager's cached scheduled list as well.
        assertFalse(manager.getScheduledRecordings().contains(single));
        // Cancelling the same recording a second time must fail with 404.
        RdvrResponse twice = manager.cancelRecording(new Recording(single), false);
        assertFalse(twice.isSuccess());
        assertEquals(404, twice.getResponseCode());

        // Both tuners busy at that time: the answer carries the conflicts and nothing is added.
        List<String> busy = keys(server.dvr().recordAt(single.getStartTimeUtcSec() + 60, 4, 7));
        ConflictResponse clash = manager.scheduleRecording(new Recording(single));
        assertFalse(clash.isSuccess());
        assertTrue(clash.hasConflicts());
        List<String> conflicting = new ArrayList<String>();
        for (Recording r : clash.getConflicts()) conflicting.add(key(r));
        // containsAll, not equality, so the answer may list more than the two busy recordings.
        assertTrue(conflicting.containsAll(busy));
        // The failed schedule adds nothing to the box.
        assertFalse(keys(server.dvr().getScheduled()).contains(key));

        // A channel the DVR may not record: 474.
        Recording ppv = HttpRequest.getGson().fromJson("{\"mystroServiceId\":\"1099\",\"startUnixTimestampSeconds\":"
                + single.getStartTimeUtcSec() + ",\"programMetadata\":{\"tmsProgramId\":\"" + single.getEpisodeTmsId() + "\"}}", Recording.class);
        ConflictResponse refused = manager.scheduleRecording(ppv);
        assertEquals(474, refused.getResponseCode());
        assertFalse(refused.isSuccess());

        // A recorded show that is no longer on the box is not deleted.
        Recording gone = new Recording(single);
        RecordingList list = new RecordingList();
        list.add(gone);
        assertFalse(manager.deleteRecordings(list).isSuccess());
    }

    @Test
    public void theScheduledListIsReadPageByPageWithoutRepeats() throws Exception {
        StubServer server = signedIn();
        // More than one page (50) of recordings, some starting at the same time.
        long now = TimeUtils.nowUtcSec();
        server.dvr().clearScheduled();
        // 30 hours with three recordings each gives 90, so the list spans more than one page of
        // 50, with three sharing each start time.
        for (int h = 1; h <= 30; h++) server.dvr().recordAt(now + h * 3600L + 60, 4, 7, 11);
        List<String> onBox = keys(server.dvr().getScheduled());
        assertTrue(onBox.size() > 50);

        RecordingListResponse response = RecordingManager.sharedInstance.get().refreshRecordingList(RecordingListType.SCHEDULED, true);
        List<String> read = new ArrayList<String>();
        for (Recording r : response.getRecordings()) read.add(key(r));
        // Equal counts plus containsAll mean every recording was read and none twice.
        assertEquals(onBox.size(), read.size());
        assertTrue(read.containsAll(onBox));
        // Later pages are requested by start time, and the parameter shows in the request log.
        assertTrue(server.getRequestLog().toString().contains("startUnixTimestampSeconds="));
    }

    @Test
    public void completedRecordingsSortByDateOrNameWithTheirSeriesRolledUp() throws Exception {
        // As the client has them after paging: newest first.
        RecordingListResponse response = HttpRequest.getGson().fromJson("{\"recordings\":["
                + rec("2", 9000, "", "The Zoo") + "," + rec("3", 8000, "SH2", "Beta") + ","
                + rec("1", 7000, "SH1", "Alpha Show") + "," + rec("4", 6000, "", "An Owl") + ","
                + rec("1", 5000, "SH1", "Alpha Show") + "]}", RecordingListResponse.class);
        // Groups the recordings that share a series id into one series recording.
        response.setRecordingWithSeriesRollup();
        RecordingAdapter adapter = new RecordingAdapter();
        adapter.setRecordings(response.getRecordings());

        // Newest first; a series takes its newest episode's place and counts both; a one-episode
        // series is shown as its episode.
        assertEquals("[The Zoo, Beta, Alpha Show(2), An Owl]", shown(adapter));
        Recording series = (Recording) adapter.getItem(2);
        assertEquals(2, series.getEpisodes().size());
        assertTrue(((Recording) adapter.getItem(1)).getEpisodes().isEmpty());

        // Opened, the series shows its episodes under it.
        series.setExpandInList(true);
        // Expanded, the series row is followed by its two episode rows.
        adapter.sortAndRefresh();
        assertEquals("[The Zoo, Beta, Alpha Show(2), Alpha Show, Alpha Show, An Owl]", shown(adapter));

        // By name, leading articles are ignored.
        series.setExpandInList(false);
        adapter.setSortOrder(RecordingAdapter.SortOrder.NAME);
        adapter.sortAndRefresh();
        // Leading articles are skipped, so An Owl sorts as Owl and The Zoo as Zoo, after Alpha
        // Show and Beta.
        assertEquals("[Alpha Show(2), Beta, An Owl, The Zoo]", shown(adapter));
    }

    // ---- helpers -------------------------------------------------------------------------------

    /** Signs in through the app to its home screen, so the DVR box and session are the app's own. */
    private static StubServer signedIn() throws Exception {
        // The returned activity is not needed, only the signed-in session.
        AppHost.signIn();
        return AppHost.server();
    }

    /**
     * Builds one recording's JSON; tmsProgramId is "EP" plus the service and the start time, so
     * each recording gets its own id.
     */
    private static String rec(String svc, long start, String seriesId, String title) {
        return "{\"mystroServiceId\":\"" + svc + "\",\"startUnixTimestampSeconds\":" + start + ",\"programMetadata\":{\"tmsSeriesId\":\""
                + seriesId + "\",\"tmsProgramId\":\"EP" + svc + start + "\",\"title\":\"" + title + "\",\"episodeTitle\":\"\",\"rating\":\"\","
                + "\"description\":\"\",\"releaseYear\":\"\",\"longDescription\":\"\",\"shortDescription\":\"\",\"imageUrl\":\"\"}}";
    }

    private static String shown(RecordingAdapter adapter) {
        List<String> out = new ArrayList<String>();
        for (int i = 0; i < adapter.getCount(); i++) {
            Recording r = (Recording) adapter.getItem(i);
            // A count is added only above one episode, so a one-episode series shows as its plain
            // title.
            out.add(r.getTitle() + (r.getEpisodes().size() > 1 ? "(" + r.getEpisodes().size() + ")" : ""));
        }
        return out.toString();
    }
}
