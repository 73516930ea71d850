package com.braranex.android.ui.rdvr2;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.BHTV.AppHost;
import com.BHTV.R;
import com.BHTV.stub.StubServer;
import com.braranex.android.service.rdvr2.model.Recording;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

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
        ShadowLog.stream = System.out;
        Rdvr2Activity dvr = openDvr();
        RecordingListView list = (RecordingListView) dvr.findViewById(R.id.completedRecordingList);
        assertTrue("the completed list arrives", AppHost.pump(() -> list.getAdapter() != null && rows(list).size() > 0, 20000));
        // Newest first, the series with two recordings rolled up into one row.
        assertEquals("[Space Pups, Kitchen Heroes, Harbor Lights(2), The Long Road]", titles(list).toString());
        // A date header heads the first row and each row recorded on another day than the one above.
        for (int i = 0; i < rows(list).size(); i++) {
            View date = row(list, i).findViewById(R.id.recordingDate);
            boolean newDay = i == 0 || !rows(list).get(i).startsOnSameDayAs(rows(list).get(i - 1));
            assertEquals(rows(list).get(i).getTitle(), newDay ? View.VISIBLE : View.GONE, date.getVisibility());
        }
        // A row opens its details.
        tapRow(list, 0);
        assertTrue(AppHost.pump(() -> shownDialogWith(R.id.programName) != null, 20000));
        assertEquals("Space Pups", ((TextView) shownDialogWith(R.id.programName).findViewById(R.id.programName)).getText().toString());
        shownDialogWith(R.id.programName).dismiss();

        // Edit, mark two, delete them.
        dvr.findViewById(R.id.editButton).performClick();
        assertEquals(DvrSortHeader.Section.COMPLETED_EDIT_BY_DATE, dvr.getRecordingListPresenter().getSection());
        tapRow(list, 0);
        tapRow(list, 1);
        TextView delete = (TextView) dvr.findViewById(R.id.deleteButton);
        assertEquals("Delete 2 Recordings", delete.getText().toString());
        delete.performClick();
        AppHost.answerDialog(DialogInterface.BUTTON_POSITIVE, 5000);
        assertTrue("the list no longer has them", AppHost.pump(() -> titles(list).toString().equals("[Harbor Lights(2), The Long Road]"), 20000));
        assertEquals(DvrSortHeader.Section.COMPLETED, dvr.getRecordingListPresenter().getSection());
        assertEquals(3, server.dvr().getCompleted().size());
        assertFalse(server.dvr().getCompleted().toString().contains("Space Pups"));
        assertFalse(server.dvr().getCompleted().toString().contains("Kitchen Heroes"));
        assertTrue(requested("PUT", "/recorded/delete"));
    }

    // ---- helpers -------------------------------------------------------------------------------

    private StubServer server;

    /** Signs in, then taps DVR on the home screen's navigation bar. */
    private Rdvr2Activity openDvr() throws Exception {
        server = AppHost.server();
        server.dvr().reset();
        AppHost.launch();
        Activity login = AppHost.next(20000);
        AppHost.typeSignIn(login, "demo", "demo1234");
        Activity eula = AppHost.next(20000);
        eula.findViewById(R.id.agreeButton).performClick();
        AppHost.returnResult(eula, login);
        Activity activity = AppHost.next(20000);
        activity.findViewById(R.id.navigationBarDvrButton).performClick();
        Activity dvr = AppHost.next(20000);
        assertTrue(dvr instanceof Rdvr2Activity);
        return (Rdvr2Activity) dvr;
    }

    /** The recordings the list shows, below its pull header. */
    private static List<Recording> rows(RecordingListView list) {
        List<Recording> out = new ArrayList<Recording>();
        ListAdapter adapter = list.getAdapter();
        for (int i = list.getHeaderViewsCount(); i < adapter.getCount() - list.getFooterViewsCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof Recording) out.add((Recording) item);
        }
        return out;
    }

    /** The row view the list draws for the recording at that index. */
    private static View row(RecordingListView list, int index) {
        return list.getAdapter().getView(index + list.getHeaderViewsCount(), null, list);
    }

    /** Taps the recording at that index, as the list would report it. */
    private static void tapRow(RecordingListView list, int index) {
        int position = index + list.getHeaderViewsCount();
        list.performItemClick(row(list, index), position, list.getAdapter().getItemId(position));
        AppHost.pump(() -> true, 200);
    }

    /** The showing dialog that holds a view with that id, or null. */
    static Dialog shownDialogWith(int id) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.findViewById(id) != null) return d;
        }
        return null;
    }

    /** Whether the app sent that request (method and path part) to the server. */
    private boolean requested(String method, String path) {
        for (String line : server.getRequestLog()) if (line.startsWith(method) && line.contains(path)) return true;
        return false;
    }

    private static List<String> titles(RecordingListView list) {
        List<String> out = new ArrayList<String>();
        for (Recording r : rows(list)) out.add(r.getTitle() + (r.hasEpisodes() ? "(" + r.getEpisodes().size() + ")" : ""));
        return out;
    }
}
