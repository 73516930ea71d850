/*
 * Drives the remote DVR screens end to end under Robolectric: each test signs in through AppHost,
 * opens Rdvr2Activity from the home screen's DVR button, taps lists, dialogs and buttons, then
 * checks both the views and the StubServer's DVR state and request log. Replies and fragment
 * placement arrive on the main looper later, so every check that depends on them goes through
 * AppHost.pump with a condition and a timeout instead of reading the view at once. The server
 * field is set by openDvr and read by requested, so openDvr must run first in each test. The row
 * helpers add the list's header count, so index 0 is always the first recording.
 */
package com.braranex.android.ui.rdvr2;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.BHTV.AppHost;
import com.BHTV.R;
import com.BHTV.stub.StubServer;
import com.braranex.android.service.rdvr2.model.Recording;
import com.braranex.android.service.search.SearchShow;
import com.braranex.android.service.stb.StbManager;
import com.braranex.android.ui.search.SearchAutoCompleteTextView;
import com.braranex.android.util.TimeUtils;
import com.google.gson.JsonParser;
import com.mobeta.android.dslv.DragSortListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The DVR jobs, each run from the home screen's DVR button as a person would, against the
 * stand-in server's remote DVR.
 */
@RunWith(RobolectricTestRunner.class)
public class DvrJobsTest {

    @Test
    public void completedRecordingsAreListedAndABatchDeleteRemovesThem() throws Exception {
        Rdvr2Activity dvr = openDvr();
        RecordingListView list = (RecordingListView) shown(dvr, R.id.completedRecordingList);
        // The adapter is attached only once the list is placed, so it is null-checked before rows
        // are counted. The assertion fails unless pump sees the condition hold within 20000 ms.
        assertTrue("the completed list arrives", AppHost.pump(() -> list.getAdapter() != null && rows(list).size() > 0, 20000));
        // Newest first, the series with two recordings rolled up into one row.
        assertEquals("[Space Pups, Kitchen Heroes, Harbor Lights(2), The Long Road]", titles(list).toString());
        // A date header heads the first row and each row recorded on another day than the one above.
        for (int i = 0; i < rows(list).size(); i++) {
            // row() asks the adapter for a fresh row view, so this visibility is what the adapter
            // binds, not what is laid out on screen.
            View date = row(list, i).findViewById(R.id.recordingDate);
            // Each row is compared only with the row directly above it. Example: rows recorded on
            // days A, A, B give visible, gone, visible.
            boolean newDay = i == 0 || !rows(list).get(i).startsOnSameDayAs(rows(list).get(i - 1));
            assertEquals(rows(list).get(i).getTitle(), newDay ? View.VISIBLE : View.GONE, date.getVisibility());
        }
        // A row opens its details.
        tapRow(list, 0);
        // The test has no handle on the details dialog, so it is found as the showing dialog that
        // holds R.id.programName.
        assertTrue(AppHost.pump(() -> shownDialogWith(R.id.programName) != null, 20000));
        assertEquals("Space Pups", ((TextView) shownDialogWith(R.id.programName).findViewById(R.id.programName)).getText().toString());
        // Dismissed so it no longer counts as showing, which keeps later shownDialogWith lookups
        // from finding it.
        shownDialogWith(R.id.programName).dismiss();

        // Edit, mark two, delete them.
        assertEquals("Living Room", ((TextView) dvr.findViewById(R.id.dvrName)).getText().toString());
        // Checked in the plain completed view, before edit mode: the three section buttons must
        // not overlap the header's other controls.
        assertHeaderClear(dvr, R.id.myRecordings, R.id.scheduledLayout, R.id.seriesPriority);
        // The box tray lists the DVR boxes only: the one box here.
        dvr.findViewById(R.id.phoneStbButton).performClick();
        ViewGroup tray = (ViewGroup) dvr.findViewById(R.id.phoneDeviceTray);
        assertEquals(View.VISIBLE, tray.getVisibility());
        // Two children with the one DVR box; tapping child 1 below picks that box and must close
        // the tray.
        assertEquals(2, tray.getChildCount());
        assertEquals(dvr.getString(R.string.rdvr2SingleSTBDeviceTrayInstructions),
                ((TextView) dvr.findViewById(R.id.deviceTrayInstructions)).getText().toString());
        tray.getChildAt(1).performClick();
        assertEquals(View.GONE, tray.getVisibility());
        dvr.findViewById(R.id.editButton).performClick();
        // Edit on the completed list puts the presenter in its edit section, ordered by date at
        // first.
        assertEquals(DvrSortHeader.Section.COMPLETED_EDIT_BY_DATE, dvr.getRecordingListPresenter().getSection());
        assertHeaderClear(dvr, R.id.dateRecorded, R.id.aToZ);
        // The edit view shows how full the box is, as the box reports it.
        TextView percent = (TextView) dvr.findViewById(R.id.percentFullText);
        assertEquals(View.VISIBLE, percent.getVisibility());
        // The percent text fills in after the usage reply, so the test polls for it.
        // serverPercentFull reads the same usage figure straight from the server, and both are
        // compared as whole percents with a % sign.
        assertTrue(AppHost.pump(() -> percent.getText().toString().equals(serverPercentFull() + "%"), 20000));
        // Kept so the figure after the delete can be shown to be lower.
        int before = serverPercentFull();
        // A to Z ignores the leading article; then back to the date order.
        dvr.findViewById(R.id.aToZ).performClick();
        assertEquals(DvrSortHeader.Section.COMPLETED_EDIT_BY_A_TO_Z, dvr.getRecordingListPresenter().getSection());
        // The leading "The" is skipped when sorting. Example: The Long Road sorts under L, between
        // Kitchen Heroes and Space Pups.
        assertEquals("[Harbor Lights(2), Kitchen Heroes, The Long Road, Space Pups]", titles(list).toString());
        dvr.findViewById(R.id.dateRecorded).performClick();
        assertEquals("[Space Pups, Kitchen Heroes, Harbor Lights(2), The Long Road]", titles(list).toString());
        // In edit mode a tap marks the row instead of opening details; the two newest rows, Space
        // Pups and Kitchen Heroes, are marked here.
        tapRow(list, 0);
        tapRow(list, 1);
        TextView delete = (TextView) dvr.findViewById(R.id.deleteButton);
        // The label counts the marked rows, so two taps give "Delete 2 Recordings".
        assertEquals("Delete 2 Recordings", delete.getText().toString());
        delete.performClick();
        // Delete asks first; answerDialog presses the positive button of that confirmation.
        AppHost.answerDialog(DialogInterface.BUTTON_POSITIVE, 5000);
        assertTrue("the list no longer has them", AppHost.pump(() -> titles(list).toString().equals("[Harbor Lights(2), The Long Road]"), 20000));
        // A finished delete leaves edit mode and returns to the plain completed section.
        assertEquals(DvrSortHeader.Section.COMPLETED, dvr.getRecordingListPresenter().getSection());
        // 3 are left on the box because the Harbor Lights row stands for two recordings, plus The
        // Long Road.
        assertEquals(3, server.dvr().getCompleted().size());
        assertFalse(server.dvr().getCompleted().toString().contains("Space Pups"));
        assertFalse(server.dvr().getCompleted().toString().contains("Kitchen Heroes"));
        // Only the method and a part of the path are matched; see requested().
        assertTrue(requested("PUT", "/recorded/delete"));
        // The storage figure that follows the delete is fetched anew, not the one read before it.
        assertTrue(serverPercentFull() < before);
        // Entering edit mode again shows the percent once more. It must reach the server's new
        // figure, which cannot happen if the screen kept the value it read before the delete.
        dvr.findViewById(R.id.editButton).performClick();
        assertTrue(AppHost.pump(() -> percent.getText().toString().equals(serverPercentFull() + "%"), 20000));
    }

    @Test
    public void scheduledRecordingsShowTheirConflictsAndABatchCancelRemovesThem() throws Exception {
        Rdvr2Activity dvr = openDvr();
        // One show, and three at one time on a two-tuner box, set up on the box itself.
        List<String> clash = server.dvr().recordAt(TimeUtils.nowUtcSec() + 5 * 3600, 4, 7, 11);
        server.dvr().recordAt(TimeUtils.nowUtcSec() + 2 * 3600, 2);
        dvr.findViewById(R.id.scheduled).performClick();
        RecordingListView list = (RecordingListView) shown(dvr, R.id.recordingList);
        // Waits for as many rows as the box has scheduled, so a list that is still partly filled
        // cannot pass.
        assertTrue("the scheduled list arrives", AppHost.pump(() -> list.getAdapter() != null
                && rows(list).size() == server.dvr().getScheduled().size(), 20000));
        List<String> conflicted = keys(server.dvr().getConflicted());
        // The server reports exactly the three clashing recordings as conflicted; the single one
        // is not.
        assertEquals(keys(clash), conflicted);
        // 4 rows: the three clashing recordings plus the single one.
        assertEquals(4, rows(list).size());
        List<String> shown = new ArrayList<String>();
        for (int i = 0; i < rows(list).size(); i++) {
            Recording r = rows(list).get(i);
            shown.add(key(r));
            boolean conflict = conflicted.contains(key(r));
            // Both the model's conflict flag and the row's conflict instructions must agree with
            // what the server reports.
            assertEquals(key(r), conflict, r.isInConflict());
            assertEquals(conflict ? View.VISIBLE : View.GONE, row(list, i).findViewById(R.id.conflictInstructions).getVisibility());
        }
        // In start order, as the box has them; the badge counts the conflicts.
        assertEquals(keys(server.dvr().getScheduled()), shown);
        // The badge shows the conflict count as plain text, here "3".
        assertEquals("" + conflicted.size(), ((TextView) dvr.findViewById(R.id.conflictCount)).getText().toString());
        assertEquals(View.VISIBLE, dvr.findViewById(R.id.conflictCount).getVisibility());

        // Edit, mark two of the three set up, cancel them.
        dvr.findViewById(R.id.editButton).performClick();
        // Edit on the scheduled list switches to its edit section, by date.
        assertEquals(DvrSortHeader.Section.SCHEDULED_EDIT_BY_DATE, dvr.getRecordingListPresenter().getSection());
        List<String> cancelled = new ArrayList<String>();
        // Walks from the bottom and stops after two marks, so the last two clashing rows in start
        // order are marked. The single recording is never marked because its key is not in the
        // clash.
        for (int i = rows(list).size() - 1; i >= 0 && cancelled.size() < 2; i--) {
            if (keys(clash).contains(key(rows(list).get(i)))) {
                cancelled.add(key(rows(list).get(i)));
                tapRow(list, i);
            }
        }
        dvr.findViewById(R.id.deleteButton).performClick();
        AppHost.answerDialog(DialogInterface.BUTTON_POSITIVE, 5000);
        // The section goes back to SCHEDULED once the cancel has finished, so only then is the
        // server's state read.
        assertTrue(AppHost.pump(() -> dvr.getRecordingListPresenter().getSection() == DvrSortHeader.Section.SCHEDULED, 20000));
        List<String> left = keys(server.dvr().getScheduled());
        assertFalse(left.contains(cancelled.get(0)));
        assertFalse(left.contains(cancelled.get(1)));
        List<String> listed = new ArrayList<String>();
        for (Recording r : rows(list)) listed.add(key(r));
        // The refreshed list must match the box's remaining schedule, in the same order.
        assertEquals(left, listed);
    }

    @Test
    public void seriesPrioritiesAreReorderedAndDoneSavesThem() throws Exception {
        Rdvr2Activity dvr = openDvr();
        dvr.findViewById(R.id.seriesPriority).performClick();
        // The series list is found through its pull-to-refresh id; in edit mode the drag list is a
        // separate view, looked up below.
        RecordingListView list = (RecordingListView) shown(dvr, R.id.seriesRecordingListPullToRefresh);
        assertTrue(AppHost.pump(() -> list.getAdapter() != null && titles(list).size() == 2, 20000));
        // Rows are in priority order, as the server holds the series rules.
        assertEquals("[Harbor Lights, Garden Hour]", titles(list).toString());

        dvr.findViewById(R.id.editButton).performClick();
        // Edit on the series list enters the priority edit section.
        assertEquals(DvrSortHeader.Section.SERIES_PRIORITY_EDIT, dvr.getRecordingListPresenter().getSection());
        DragSortListView drag = (DragSortListView) dvr.findViewById(R.id.seriesRecordingList);
        assertEquals(View.VISIBLE, drag.getVisibility());
        // Measured and laid out by hand at 480 by 800 so the children have tops and heights to aim
        // the touches at.
        drag.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        drag.layout(0, 0, 480, 800);
        // Drag the first series below the second.
        View first = drag.getChildAt(0), second = drag.getChildAt(1);
        // A down at the middle of the first row, then an up at the middle of the second; no move
        // events are sent in between.
        touch(drag, MotionEvent.ACTION_DOWN, first.getTop() + first.getHeight() / 2);
        touch(drag, MotionEvent.ACTION_UP, second.getTop() + second.getHeight() / 2);
        // Done must be showing in edit mode for the new order to be saved.
        assertEquals(View.VISIBLE, dvr.findViewById(R.id.doneButton).getVisibility());

        dvr.findViewById(R.id.doneButton).performClick();
        assertTrue(AppHost.pump(() -> dvr.getRecordingListPresenter().getSection() == DvrSortHeader.Section.SERIES_PRIORITY, 20000));
        // Done sends the new order with a PUT, and the section returns to SERIES_PRIORITY once it
        // is done.
        assertTrue(requested("PUT", "/series/priorities"));
        // The server lists each rule as "series id title", and Garden Hour now comes first.
        assertEquals("[SH1000 Garden Hour, SH0200 Harbor Lights]", server.dvr().getSeriesPriorities().toString());
        assertEquals("[Garden Hour, Harbor Lights]", titles(list).toString());
    }

    @Test
    public void aSeriesScheduledFromProgrammeDetailsAddsItsRecordings() throws Exception {
        Rdvr2Activity dvr = openDvr();
        // Picks the first Kitchen Heroes airing that starts more than an hour from now, which
        // leaves its details dialog showing.
        SearchShow show = airingFromSearch(dvr, "Kitchen Heroes", TimeUtils.nowUtcSec() + 3600);
        Dialog details = shownDialogWith(R.id.record);
        Button record = (Button) details.findViewById(R.id.record);
        // The button is tapped only once it is both visible and enabled.
        assertTrue(AppHost.pump(() -> record.getVisibility() == View.VISIBLE && record.isEnabled(), 20000));
        // For a programme that is not yet scheduled, the button reads Record.
        assertEquals(dvr.getString(R.string.record), record.getText().toString());
        record.performClick();
        // The options replace the details in the same dialog: the series tab, keep at most 3.
        details.findViewById(R.id.seriesButton).performClick();
        // Opens the save-at-most choices; they appear in the listOptions list of the same dialog.
        details.findViewById(R.id.saveAtMostLayout).performClick();
        ListView options = (ListView) details.findViewById(R.id.listOptions);
        // Option 1 is picked; the server check below requires it to mean keep 3 episodes.
        options.performItemClick(options.getChildAt(1), 1, options.getItemIdAtPosition(1));
        details.findViewById(R.id.confirmButton).performClick();

        // The new series rule shows up on the server under SH0300 once the schedule request has
        // finished.
        assertTrue(AppHost.pump(() -> server.dvr().getSeriesPriorities().toString().contains("SH0300 Kitchen Heroes"), 20000));
        // A series is scheduled by a PUT on serviceId/episodeId/startSec/series of the chosen
        // airing.
        assertTrue(requested("PUT", "/schedule/" + show.getServiceId() + "/" + show.getEpisodeId() + "/" + show.getGmTimeSec() + "/series"));
        assertTrue(server.dvr().getSeriesSettings("SH0300").contains("\"numEpisodesToKeep\":3"));
        // The chosen airing itself is scheduled, listed under its key and title.
        assertTrue(server.dvr().getScheduled().toString().contains(show.getServiceId() + "/" + show.getEpisodeId() + "/" + show.getGmTimeSec() + " Kitchen Heroes"));
        int added = 0;
        for (String rec : server.dvr().getScheduled()) added += rec.endsWith("Kitchen Heroes") ? 1 : 0;
        // More than one Kitchen Heroes recording means the series rule added other airings besides
        // the chosen one.
        assertTrue(added > 1);
    }

    @Test
    public void aConflictingScheduleOpensTheConflictsScreenAndResolvingKeepsTheChosen() throws Exception {
        Rdvr2Activity dvr = openDvr();
        SearchShow show = airingFromSearch(dvr, "Kitchen Heroes", TimeUtils.nowUtcSec() + 3600);
        // Two recordings on the box's two tuners at that time.
        List<String> busy = keys(server.dvr().recordAt(show.getGmTimeSec() + 60, 7, 11));
        Dialog details = shownDialogWith(R.id.record);
        Button record = (Button) details.findViewById(R.id.record);
        assertTrue(AppHost.pump(() -> record.getVisibility() == View.VISIBLE && record.isEnabled(), 20000));
        record.performClick();
        // Confirmed with the default options; the clash is shown on a screen of its own.
        details.findViewById(R.id.confirmButton).performClick();

        // The clash opens ConflictActivity instead of adding the recording; next() waits up to
        // 20000 ms for it.
        Activity conflicts = AppHost.next(20000);
        assertTrue(conflicts instanceof ConflictActivity);
        ViewGroup container = (ViewGroup) conflicts.findViewById(R.id.recordingContainer);
        // The new recording and the two it overlaps: keep two of the three, the new one and the first.
        assertEquals(3, container.getChildCount());
        // The new recording's key, built the same way key() builds keys from a Recording.
        String newKey = show.getServiceId() + "/" + show.getEpisodeId() + "/" + show.getGmTimeSec();
        List<String> listed = new ArrayList<String>();
        for (int i = 0; i < container.getChildCount(); i++) {
            ConflictElement el = (ConflictElement) container.getChildAt(i);
            listed.add(key(el.getRecording()));
            // The new recording and the first busy one are tapped and must then be kept; the
            // second busy one is left unmarked.
            if (key(el.getRecording()).equals(newKey) || key(el.getRecording()).equals(busy.get(0))) {
                el.performClick();
                assertTrue(el.getKeepMe());
            }
        }
        assertTrue(listed.contains(newKey));
        assertTrue(listed.containsAll(busy));
        assertEquals("Confirm", ((TextView) conflicts.findViewById(R.id.doneButton)).getText().toString());
        conflicts.findViewById(R.id.doneButton).performClick();
        // The button turns from Confirm to Done once the server has answered.
        assertTrue(AppHost.pump(() -> ((TextView) conflicts.findViewById(R.id.doneButton)).getText().toString().equals("Done"), 20000));
        // The instructions count the kept recordings.
        assertEquals("These 2 shows will be recorded.", ((TextView) conflicts.findViewById(R.id.instructions)).getText().toString());
        List<String> scheduled = keys(server.dvr().getScheduled());
        // The unkept recording is cancelled on the box, and the kept one stays.
        assertFalse(scheduled.contains(busy.get(1)));
        assertTrue(scheduled.contains(busy.get(0)));
        // The new recording is not left among the conflicted ones.
        assertFalse(server.dvr().getConflicted().toString().contains(newKey));
    }

    @Test
    public void aScheduledRecordingIsModifiedThenCancelledFromItsDetails() throws Exception {
        Rdvr2Activity dvr = openDvr();
        // A single recording three hours and one minute ahead; its key is kept for the server
        // checks.
        String key = keys(server.dvr().recordAt(TimeUtils.nowUtcSec() + 3 * 3600 + 60, 4)).get(0);
        dvr.findViewById(R.id.scheduled).performClick();
        RecordingListView list = (RecordingListView) shown(dvr, R.id.recordingList);
        assertTrue(AppHost.pump(() -> list.getAdapter() != null && rows(list).size() == 1, 20000));

        // Details, Edit: stop one minute later, confirm.
        Dialog details = detailsOf(list, 0);
        Button record = (Button) details.findViewById(R.id.record);
        // For a recording that is already scheduled, the button reads Edit.
        assertEquals(dvr.getString(R.string.edit), record.getText().toString());
        record.performClick();
        // Confirm stays disabled until an option is changed.
        assertFalse(details.findViewById(R.id.confirmButton).isEnabled());
        details.findViewById(R.id.stopTimeLayout).performClick();
        ListView options = (ListView) details.findViewById(R.id.listOptions);
        // Stop-time option 1 is picked; the check below requires it to mean one minute later.
        options.performItemClick(options.getChildAt(1), 1, options.getItemIdAtPosition(1));
        assertTrue(details.findViewById(R.id.confirmButton).isEnabled());
        details.findViewById(R.id.confirmButton).performClick();
        // String.valueOf turns a null settings result into "null", so the check just fails and
        // pump keeps trying.
        assertTrue(AppHost.pump(() -> String.valueOf(server.dvr().getScheduledSettings(key)).contains("\"stopAdjustMinutes\":1,"), 20000));
        // The edit must also have sent a DELETE on the single schedule for this key.
        assertTrue(requested("DELETE", "/schedule/" + key + "/single"));

        // Details again, Edit, cancel it.
        Dialog again = detailsOf(list, 0);
        ((Button) again.findViewById(R.id.record)).performClick();
        // Cancel is offered among the edit options and asks for confirmation first.
        again.findViewById(R.id.cancelButton).performClick();
        AppHost.answerDialog(DialogInterface.BUTTON_POSITIVE, 5000);
        // The box ends with nothing scheduled.
        assertTrue(AppHost.pump(() -> server.dvr().getScheduled().isEmpty(), 20000));
    }

    @Test
    public void aConflictedScheduledRecordingOpensItsConflictAndTheNextOneIsResolvedAfterIt() throws Exception {
        Rdvr2Activity dvr = openDvr();
        long now = TimeUtils.nowUtcSec();
        // Two groups of three clashing recordings, four hours apart, on a box with two tuners.
        List<String> first = keys(server.dvr().recordAt(now + 5 * 3600 + 60, 4, 7, 11));
        List<String> second = keys(server.dvr().recordAt(now + 9 * 3600 + 60, 4, 7, 11));
        dvr.findViewById(R.id.scheduled).performClick();
        RecordingListView list = (RecordingListView) shown(dvr, R.id.recordingList);
        // 6 rows: both groups.
        assertTrue(AppHost.pump(() -> list.getAdapter() != null && rows(list).size() == 6, 20000));
        // Outside edit mode, tapping a conflicted row opens ConflictActivity instead of the
        // details.
        tapRow(list, 0);
        ConflictActivity conflicts = (ConflictActivity) AppHost.next(20000);

        // The tapped recording and the two it overlaps: keep two, the third is cancelled.
        keepAllButOne(conflicts, first);
        assertTrue(AppHost.pump(() -> buttonText(conflicts).startsWith("Resolve Next Conflict"), 20000));
        // Three more are counted: the second group's recordings, still in conflict.
        assertEquals("Resolve Next Conflict (3 more)", buttonText(conflicts));
        assertFalse(keys(server.dvr().getScheduled()).contains(first.get(2)));

        // The next conflict is the second group.
        conflicts.findViewById(R.id.doneButton).performClick();
        keepAllButOne(conflicts, second);
        assertTrue(AppHost.pump(() -> buttonText(conflicts).equals("Done"), 20000));
        // The box keeps two of each group, in start order.
        assertEquals("[" + first.get(0) + ", " + first.get(1) + ", " + second.get(0) + ", " + second.get(1) + "]",
                keys(server.dvr().getScheduled()).toString());
        assertTrue(server.dvr().getConflicted().isEmpty());
        conflicts.findViewById(R.id.doneButton).performClick();
        // Done on a fully resolved screen finishes the activity.
        assertTrue(conflicts.isFinishing());
    }

    @Test
    @Config(qualifiers = "sw600dp-w960dp-h600dp-land")
    public void onATabletAnEpisodeIsScheduledWithTheOptionsSpinners() throws Exception {
        Rdvr2Activity dvr = openDvr();
        SearchShow show = airingFromSearch(dvr, "Kitchen Heroes", TimeUtils.nowUtcSec() + 3600);
        Dialog details = shownDialogWith(R.id.record);
        Button record = (Button) details.findViewById(R.id.record);
        assertTrue(AppHost.pump(() -> record.getVisibility() == View.VISIBLE && record.isEnabled(), 20000));
        record.performClick();
        // Start two minutes early; the confirm button reads Record for a new recording.
        ((Spinner) details.findViewById(R.id.startSpinner)).setSelection(2);
        // The condition is already true and the result is ignored; this only lets queued
        // main-thread work run after the selection.
        AppHost.pump(() -> true, 200);
        Button confirm = (Button) details.findViewById(R.id.confirmButton);
        // For a new recording, confirm reads Record.
        assertEquals(dvr.getString(R.string.record), confirm.getText().toString());
        confirm.performClick();
        String key = show.getServiceId() + "/" + show.getEpisodeId() + "/" + show.getGmTimeSec();
        assertTrue(AppHost.pump(() -> String.valueOf(server.dvr().getScheduledSettings(key)).contains("\"startAdjustMinutes\":-2,"), 20000));
        // A single episode is scheduled with a PUT on its key with /single.
        assertTrue(requested("PUT", "/schedule/" + key + "/single"));
    }

    // ---- helpers -------------------------------------------------------------------------------

    private StubServer server;

    /** Signs in, then taps DVR on the home screen's navigation bar. */
    private Rdvr2Activity openDvr() throws Exception {
        // signIn returns the home activity the DVR button is tapped on.
        Activity home = AppHost.signIn();
        // Stored for requested() and the server checks in each test.
        server = AppHost.server();
        // Each test sets up the recordings it schedules, and none can start and move to the
        // completed ones while it runs; the series rules and completed recordings stay.
        server.dvr().clearScheduled();
        home.findViewById(R.id.navigationBarDvrButton).performClick();
        // next() waits up to 20000 ms for the activity the tap starts.
        Activity dvr = AppHost.next(20000);
        assertTrue(dvr instanceof Rdvr2Activity);
        return (Rdvr2Activity) dvr;
    }

    /** The recordings the list shows, below its pull header. */
    private static List<Recording> rows(RecordingListView list) {
        List<Recording> out = new ArrayList<Recording>();
        ListAdapter adapter = list.getAdapter();
        // Adapter positions include header and footer views, so only the positions between them
        // are read, and items that are not a Recording are skipped.
        for (int i = list.getHeaderViewsCount(); i < adapter.getCount() - list.getFooterViewsCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof Recording) out.add((Recording) item);
        }
        return out;
    }

    /**
     * Searches a title from the navigation bar, opens its airings and taps the first one that
     * starts after that time; the programme details then show.
     */
    private static SearchShow airingFromSearch(Activity from, String title, long after) {
        SearchAutoCompleteTextView search = (SearchAutoCompleteTextView) from.findViewById(R.id.navigationBarSearchText);
        search.setText(title);
        // Enter is sent as a key down and a key up, the way a keyboard submits the search.
        search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        Activity results = AppHost.next(20000);
        ListView titles = (ListView) results.findViewById(R.id.searchTitlesList);
        assertTrue(AppHost.pump(() -> titles.getAdapter() != null && titles.getAdapter().getCount() > 0, 20000));
        // The first title found opens a dialog of its airings.
        titles.performItemClick(null, 0, 0);
        assertTrue(AppHost.pump(() -> shownDialogWith(R.id.searchShowsList) != null
                && ((ListView) shownDialogWith(R.id.searchShowsList).findViewById(R.id.searchShowsList)).getCount() > 0, 20000));
        ListView airings = (ListView) shownDialogWith(R.id.searchShowsList).findViewById(R.id.searchShowsList);
        for (int i = 0; i < airings.getCount(); i++) {
            SearchShow show = (SearchShow) airings.getAdapter().getItem(i);
            // Airings are taken in adapter order, and the first that starts strictly after `after`
            // wins. Example: with after = now + 3600, an airing at exactly now + 3600 is skipped.
            if (show.getGmTimeSec() > after) {
                airings.performItemClick(null, i, 0);
                assertTrue(AppHost.pump(() -> shownDialogWith(R.id.record) != null, 20000));
                return show;
            }
        }
        // Reached only if no airing starts after that time.
        throw new AssertionError("no airing after " + after);
    }

    /** The box's used storage in whole percent, as the server reports it. */
    private static int serverPercentFull() {
        try {
            // The usage address is built from the server's base URL and the default box's
            // normalized MAC address.
            String url = AppHost.server().getBaseUrl() + "/ipvs/api/smarttv/rdvr2/v1/stb/"
                    + StbManager.holder.get().getDefaultStb().getMacAddressNormalized() + "/usage";
            URLConnection connection = new URL(url).openConnection();
            // The session cookie for user demo lets the request through as if the app had sent it.
            connection.setRequestProperty("Cookie", AppHost.server().sessionCookieFor("demo"));
            try (InputStreamReader in = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)) {
                // usedPercentage is read as a fraction; times 100 and cast to int, it drops the
                // remainder, so 0.457 gives 45.
                return (int) (JsonParser.parseReader(in).getAsJsonObject().get("usedPercentage").getAsDouble() * 100);
            }
        } catch (Exception e) {
            // Any connection or parse failure fails the test.
            throw new AssertionError(e);
        }
    }

    /** Taps a row of the list and waits for its programme details with their record button. */
    private static Dialog detailsOf(RecordingListView list, int index) {
        tapRow(list, index);
        // Waits for both the dialog and a visible record button, which shows once the details have
        // loaded.
        assertTrue(AppHost.pump(() -> shownDialogWith(R.id.record) != null
                && shownDialogWith(R.id.record).findViewById(R.id.record).getVisibility() == View.VISIBLE, 20000));
        return shownDialogWith(R.id.record);
    }

    /** Waits for the conflict's three recordings, keeps the first two of the group and confirms. */
    private static void keepAllButOne(ConflictActivity conflicts, List<String> group) {
        ViewGroup container = (ViewGroup) conflicts.findViewById(R.id.recordingContainer);
        // The conflict screen must list three recordings, all from the group.
        assertTrue(AppHost.pump(() -> container.getChildCount() == 3, 20000));
        for (int i = 0; i < container.getChildCount(); i++) {
            ConflictElement el = (ConflictElement) container.getChildAt(i);
            assertTrue(group.contains(key(el.getRecording())));
            // All but group.get(2) are tapped to be kept, so the third is cancelled on confirm.
            if (!key(el.getRecording()).equals(group.get(2))) el.performClick();
        }
        assertEquals("Confirm", buttonText(conflicts));
        conflicts.findViewById(R.id.doneButton).performClick();
    }

    private static String buttonText(Activity activity) {
        return ((TextView) activity.findViewById(R.id.doneButton)).getText().toString();
    }

    /** The header's sort buttons lie clear of BACK, the box's name, the set-top box button and Edit. */
    private static void assertHeaderClear(Activity dvr, int... sortIds) {
        // Waits up to 2000 ms for pending layout so the visible rects are current; the result is
        // ignored, so the check runs even if layout is still pending.
        AppHost.pump(() -> !dvr.getWindow().getDecorView().isLayoutRequested(), 2000);
        for (int sort : sortIds) {
            for (int other : new int[] {R.id.phoneHeaderBackButton, R.id.dvrName, R.id.phoneStbButton, R.id.editButton}) {
                View s = dvr.findViewById(sort), o = dvr.findViewById(other);
                Rect a = new Rect(), b = new Rect();
                // A pair fails only when both views are shown, both have a visible rect and the
                // rects intersect; a hidden view counts as clear. The two rects are printed in the
                // failure message.
                boolean covered = s.isShown() && o.isShown() && s.getGlobalVisibleRect(a) && o.getGlobalVisibleRect(b) && Rect.intersects(a, b);
                assertFalse(a + " " + b, covered);
            }
        }
    }

    /** The view with that id once the screen shows it (fragments are placed on the main looper). */
    private static View shown(Activity activity, int id) {
        // The view is only there once its fragment is placed, so pump waits for it.
        assertTrue(AppHost.pump(() -> activity.findViewById(id) != null, 10000));
        return activity.findViewById(id);
    }

    /** The row view the list draws for the recording at that index. */
    private static View row(RecordingListView list, int index) {
        // A new row view is built on each call, with no view to reuse, and it is not attached to
        // the list.
        return list.getAdapter().getView(index + list.getHeaderViewsCount(), null, list);
    }

    /** Taps the recording at that index, as the list would report it. */
    private static void tapRow(RecordingListView list, int index) {
        int position = index + list.getHeaderViewsCount();
        // The click carries the adapter position and item id, as a tap on the list would.
        list.performItemClick(row(list, index), position, list.getAdapter().getItemId(position));
        // Short pump, result ignored, so the click's follow-up work can run.
        AppHost.pump(() -> true, 200);
    }

    /** The showing dialog that holds a view with that id, or null. */
    static Dialog shownDialogWith(int id) {
        // Only dialogs still showing count, and the first match in Robolectric's shown-dialog list
        // wins.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.findViewById(id) != null) return d;
        }
        return null;
    }

    /** Whether the app sent that request (method and path part) to the server. */
    private boolean requested(String method, String path) {
        // The method is matched as a prefix and the path anywhere in the line, so a path also
        // matches longer paths that contain it.
        for (String line : server.getRequestLog()) if (line.startsWith(method) && line.contains(path)) return true;
        return false;
    }

    private static void touch(View view, int action, int y) {
        long t = SystemClock.uptimeMillis();
        // The event is placed at the view's horizontal centre and the given y, in the view's own
        // coordinates, and recycled after dispatch.
        MotionEvent e = MotionEvent.obtain(t, t, action, view.getWidth() / 2f, y, 0);
        view.dispatchTouchEvent(e);
        e.recycle();
    }

    /** The server's key of a recording: serviceId/episodeId/startSec. */
    static String key(Recording r) {
        // Same format as the keys the server's descriptions start with.
        return r.getServiceId() + "/" + r.getEpisodeTmsId() + "/" + r.getStartTimeUtcSec();
    }

    static List<String> keys(List<String> described) {
        List<String> out = new ArrayList<String>();
        // Takes the text before the first space: "2/EP1/100 Show" gives "2/EP1/100". A description
        // without a space makes substring throw.
        for (String d : described) out.add(d.substring(0, d.indexOf(' ')));
        return out;
    }

    private static List<String> titles(RecordingListView list) {
        List<String> out = new ArrayList<String>();
        // A count in parentheses is added to each row that has episodes, e.g. "Harbor Lights(2)".
        for (Recording r : rows(list)) out.add(r.getTitle() + (r.hasEpisodes() ? "(" + r.getEpisodes().size() + ")" : ""));
        return out;
    }
}
