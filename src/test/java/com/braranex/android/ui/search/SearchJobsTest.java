/*
 * Drives title search end to end under Robolectric: each test signs in, opens the Guide, types a
 * query into the navigation bar's box, presses Enter and then inspects the SearchTitlesActivity
 * that opens, including its adapter, its header text and the dialogs it shows. Results, dialogs
 * and popups arrive asynchronously, so checks wait through AppHost.pump with a condition rather
 * than reading state at once. The tests share app-wide singletons (SearchManager.manager,
 * Preferences.holder, StringListStorage.instance) and Robolectric's list of shown dialogs, which
 * shownDialog scans. The history test relies on history being kept per stored user name, which
 * signedInAs switches.
 */
package com.braranex.android.ui.search;

import android.app.Activity;
import android.app.Dialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.BHTV.AppHost;
import com.BHTV.R;
import com.braranex.android.service.Preferences;
import com.braranex.android.service.search.SearchManager;
import com.braranex.android.service.search.SearchTitle;
import com.braranex.android.service.storage.StringListStorage;
import com.braranex.android.ui.guide.GuideActivity;
import com.braranex.android.ui.utils.DeviceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Title search, run from the home screen as a person would: Guide, then the navigation bar's
 * search box, against the stand-in server's schedule.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchJobsTest {

    @Test
    public void aQueryFindsTheTitlesAndAPickOpensItsAirings() throws Exception {
        SearchTitlesActivity search = searchFromNavigationBar("harbor");
        // Position 0 of the adapter is the first title row; for "harbor" it is the only one.
        SearchTitle title = (SearchTitle) search.getAdapter().getItem(0);
        assertEquals("Harbor Lights", title.getTitle());
        // The header reads "<query> <count> Results", so one title for "harbor" gives "harbor 1
        // Results".
        assertEquals("harbor 1 Results", header(search));
        // More than one airing is what makes a tap open the airings list; the next test covers the
        // single-airing case.
        assertTrue(title.getTitleCount() > 1);

        ((ListView) search.findViewById(R.id.searchTitlesList)).performItemClick(null, 0, 0);
        // The airings dialog is recognised by the list view it holds, not by its class.
        Dialog airings = shownDialog(R.id.searchShowsList);
        assertNotNull("the airings dialog opens", airings);
        ListView shows = (ListView) airings.findViewById(R.id.searchShowsList);
        // The request asks for at most 100 airings.
        assertTrue(AppHost.pump(() -> shows.getAdapter().getCount() == Math.min(100, title.getTitleCount()), 20000));
        // The label is read only after the pump above, so the count it is compared with is final.
        assertEquals(shows.getAdapter().getCount() + " Airings", ((TextView) airings.findViewById(R.id.searchShowsNumberOfAirings)).getText().toString());

        shows.performItemClick(null, 0, 0);
        // Programme details are recognised by the dialog that holds the programName view.
        assertNotNull("an airing opens its programme details", shownDialog(R.id.programName));
    }

    @Test
    public void aTitleWithOneAiringOpensProgrammeDetailsDirectly() throws Exception {
        // This query matches exactly one title that has exactly one airing.
        SearchTitlesActivity search = searchFromNavigationBar("championship");
        assertEquals(1, search.getAdapter().getCount());
        assertEquals(1, ((SearchTitle) search.getAdapter().getItem(0)).getTitleCount());

        ((ListView) search.findViewById(R.id.searchTitlesList)).performItemClick(null, 0, 0);
        Dialog details = shownDialog(R.id.programName);
        assertNotNull("programme details open", details);
        assertEquals("Championship Fight", ((TextView) details.findViewById(R.id.programName)).getText().toString());
        // No SearchTitleOptionsDialog was ever shown, so the airings list was skipped, not opened
        // and closed.
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof SearchTitleOptionsDialog));
    }

    @Test
    public void theGuidesSearchButtonShowsTheHistoryAndClearHistoryEmptiesIt() throws Exception {
        // This search puts "harbor" into the history that the Guide's search button later shows.
        SearchTitlesActivity results = searchFromNavigationBar("harbor");
        results.findViewById(R.id.navigationBarGuideButton).performClick();
        Activity guide = AppHost.next(20000);
        // The Guide's own search button opens SearchTitlesActivity with an empty, focused box
        // rather than running a query.
        guide.findViewById(R.id.guidePhoneSearchButton).performClick();
        SearchTitlesActivity search = (SearchTitlesActivity) AppHost.next(5000);
        SearchAutoCompleteTextView box = (SearchAutoCompleteTextView) search.findViewById(R.id.homeSearchTextEdit);
        assertEquals("", box.getText().toString());
        assertTrue(box.hasFocus());
        assertTrue("the history drops down", AppHost.pump(box::isPopupShowing, 2000));
        // The newest query comes first, and here it is the one just searched.
        assertEquals("harbor", box.getAdapter().getItem(0));

        // The clear-history button is found by its class among all the window's views, and the
        // first match is tapped.
        DeviceUtils.findChildren(search.getWindow().getDecorView(), SearchClearHistoryButton.class).get(0).performClick();
        assertEquals(0, box.getAdapter().getCount());
        assertFalse(box.isPopupShowing());
        // Clearing empties the stored history as well as the drop-down adapter and closes the
        // popup.
        assertEquals(0, SearchManager.manager.get().getSearchHistory().size());
    }

    // ---- rules the jobs rest on ---------------------------------------------------------------

    @Test
    public void historyIsPerUserNewestFirstWithoutDuplicatesAndAtMostFifty() throws Exception {
        // Signs in and searches only to set up the signed-in user; the name later restored below
        // is "demo".
        searchFromNavigationBar("harbor");
        SearchManager history = SearchManager.manager.get();
        // Starting from an empty history keeps the counts independent of earlier searches.
        history.clearSearchHistory();
        // After 55 adds only the newest 50 remain: "query 54" down to "query 5".
        for (int i = 0; i < 55; i++) {
            history.addToSearchHistory("query " + i);
        }
        // Duplicates are matched without case: "QUERY 10" removes "query 10" and goes to the
        // front, giving QUERY 10, query 54 to 11, then query 9 to 5, which is 1 + 44 + 5 = 50
        // entries with "query 5" last.
        history.addToSearchHistory("QUERY 10");
        ArrayList<String> list = history.getSearchHistory();
        assertEquals(50, list.size());
        assertEquals(Arrays.asList("QUERY 10", "query 54", "query 53"), list.subList(0, 3));
        assertFalse(list.contains("query 10"));
        assertEquals("the oldest drop out", "query 5", list.get(49));

        // Kept for this user only: another user starts empty, and this user's list comes back.
        signedInAs("viewer");
        assertEquals(0, SearchManager.manager.get().getSearchHistory().size());
        signedInAs("demo");
        assertEquals(list, SearchManager.manager.get().getSearchHistory());
    }

    @Test
    public void shortQueriesAreRefusedAndEmptyOrCancelledSearchesSaySo() throws Exception {
        // This first search gives the baseline header and history size that the refused query must
        // leave alone.
        SearchTitlesActivity search = searchFromNavigationBar("harbor");
        int before = SearchManager.manager.get().getSearchHistory().size();
        SearchAutoCompleteTextView box = (SearchAutoCompleteTextView) search.findViewById(R.id.homeSearchTextEdit);
        // " ab " is 4 characters as typed but 2 once trimmed, so the refusal shows the length
        // check uses the trimmed text.
        box.setText(" ab ");
        pressEnter(box);
        Dialog refused = ShadowDialog.getLatestDialog();
        assertTrue(refused.isShowing());
        assertNotNull(DeviceUtils.findChildren(refused.getWindow().getDecorView(), TextView.class).stream()
                .filter(t -> t.getText().toString().equals("Please enter at least 3 characters to search.")).findFirst().orElse(null));
        assertEquals(before, SearchManager.manager.get().getSearchHistory().size());
        assertEquals("harbor 1 Results", header(search));
        refused.dismiss();

        // A query without titles says so; a search cancelled while it runs says that instead.
        TextView message = (TextView) search.findViewById(R.id.noResultsText);
        // "zzzz" matches no titles, which yields the no-results message rather than a cancelled
        // one.
        box.setText("zzzz");
        pressEnter(box);
        assertTrue(AppHost.pump(() -> message.getVisibility() == View.VISIBLE, 10000));
        assertEquals(search.getString(R.string.SearchNoResults), message.getText().toString());
        assertEquals(0, search.getAdapter().getCount());
        PausedExecutorService held = new PausedExecutorService(); // the search waits until it is cancelled
        // With this executor the search's AsyncTask queues in held and does not run until runAll.
        ShadowPausedAsyncTask.overrideExecutor(held);
        box.setText("harbor");
        pressEnter(box);
        // The latest dialog is the search's progress dialog, shown while the task is held.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue("the search shows its progress: " + progress, progress.isShowing());
        progress.cancel();
        // The queued task runs only after the cancel, so it finishes as a cancelled search.
        held.runAll();
        assertTrue(AppHost.pump(() -> message.getVisibility() == View.VISIBLE, 10000));
        assertEquals(search.getString(R.string.SearchCancelled), message.getText().toString());
        // With no results, the sort and filter button is hidden.
        assertEquals(View.INVISIBLE, search.findViewById(R.id.searchTitlesSortFilterButton).getVisibility());
    }

    @Test
    public void genreFilterListsTheSortedGenresAndKeepsOnlyThePickedOne() throws Exception {
        // "night" matches titles from several genres, so a filter can narrow the list.
        SearchTitlesActivity search = searchFromNavigationBar("night");
        int all = search.getAdapter().getCount();
        search.findViewById(R.id.searchTitlesSortFilterButton).performClick();
        // The popup is taken from the application shadow as the most recently shown one.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        ListView genres = (ListView) popup.getContentView().findViewById(R.id.searchTitlesPopupGenreList);
        ArrayList<String> names = new ArrayList<String>();
        for (int i = 0; i < genres.getAdapter().getCount(); i++) {
            names.add((String) genres.getAdapter().getItem(i));
        }
        // "All" comes first and the genres follow in alphabetical order.
        assertEquals(Arrays.asList("All", "Cooking", "Movie", "Sports"), names);

        // Position 3 is "Sports" in the list checked above.
        genres.performItemClick(null, 3, 3);
        assertFalse(popup.isShowing());
        // The filtered count must be smaller than the full count but not zero.
        assertTrue(search.getAdapter().getCount() > 0 && search.getAdapter().getCount() < all);
        for (int i = 0; i < search.getAdapter().getCount(); i++) {
            assertEquals("Sports", ((SearchTitle) search.getAdapter().getItem(i)).getGenre01());
        }
        // The header count follows the filtered list, not the full result set.
        assertEquals("night " + search.getAdapter().getCount() + " Results", header(search));
    }

    // ---- helpers -------------------------------------------------------------------------------

    /** Signs in, opens the Guide from home, then types the query into the navigation bar's search box. */
    private static SearchTitlesActivity searchFromNavigationBar(String query) throws Exception {
        // AppHost.signIn returns the first screen after signing in, which has the navigation bar.
        Activity home = AppHost.signIn();
        home.findViewById(R.id.navigationBarGuideButton).performClick();
        Activity guide = AppHost.next(20000);
        assertTrue(guide instanceof GuideActivity);
        // Tapping the search button reveals the text group that holds the box.
        guide.findViewById(R.id.navigationBarSearchButton).performClick();
        SearchAutoCompleteTextView box = (SearchAutoCompleteTextView) guide.findViewById(R.id.navigationBarSearchText);
        assertEquals(View.VISIBLE, guide.findViewById(R.id.navigationBarSearchTextGroup).getVisibility());
        box.setText(query);
        pressEnter(box);
        Activity next = AppHost.next(5000);
        // Opening results finishes the Guide, so the results screen replaces it.
        assertTrue(guide.isFinishing());
        SearchTitlesActivity search = (SearchTitlesActivity) next;
        // Waits up to 20000 for at least one title; a query with no titles would fail here.
        assertTrue("results arrive", AppHost.pump(() -> search.getAdapter().getCount() > 0, 20000));
        return search;
    }

    /** The stored user name that sign-in writes, with the per-user services made anew. */
    private static void signedInAs(String user) {
        // "Username" is the preference key read as the current user.
        Preferences.holder.get().setString("Username", user);
        // Clearing both holders makes the next get() build them for the name just stored.
        StringListStorage.instance.clear();
        SearchManager.manager.clear();
    }

    private static void pressEnter(View box) {
        // Both the down and the up events are sent so the box sees a full Enter press.
        box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
    }

    private static String header(SearchTitlesActivity search) {
        return ((TextView) search.findViewById(R.id.searchTitlesHeaderText)).getText().toString();
    }

    /** Waits for a showing dialog that holds that view. */
    private static Dialog shownDialog(int viewId) {
        // A one-element array lets the lambda store the match, since it cannot assign a local
        // variable.
        final Dialog[] found = new Dialog[1];
        AppHost.pump(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                // When several showing dialogs hold the view, the last one in the shown list is
                // kept.
                if (d.isShowing() && d.findViewById(viewId) != null) {
                    found[0] = d;
                }
            }
            return found[0] != null;
        }, 10000);
        // Null when no such dialog showed within 10000.
        return found[0];
    }
}
