/*
 * Robolectric tests that drive the On Demand screens as a user would, with clicks, item taps, key
 * events and touch events, and then check lists, dialogs, started intents and the records kept by
 * the server's VodHandler. Every test starts with openVod, which dismisses any dialogs still open,
 * signs in and opens the major activity. Later screens are reached through AppHost.next, and
 * dialogs through waitForDialog. Loading happens asynchronously, so each check on loaded content
 * first waits in AppHost.pump for a condition, with a timeout. The tests share state through
 * ShadowDialog's list of shown dialogs, the application shadow's queue of started activities, and
 * the server's request log, bookmarks and hide requests.
 */
package com.braranex.android.ui.vod;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.BHTV.AppHost;
import com.BHTV.R;
import com.BHTV.stub.VodHandler;
import com.braranex.android.service.search.SearchManager;
import com.braranex.android.service.vod.VodEvent;
import com.braranex.android.service.vod.VodMediaList;
import com.braranex.android.ui.utils.FastNavIndexView;
import com.braranex.android.ui.vod.dialog.DialogTracker;
import com.braranex.android.ui.vod.dialog.VodProductDialog;
import com.braranex.android.ui.vod.major.VodMajorActivity;
import com.braranex.android.ui.vod.minor.VodMinorActivity;
import com.braranex.android.ui.vod.network.VodNetworkItemsActivity;
import com.braranex.android.ui.vod.network.VodNetworkTierActivity;
import com.braranex.android.ui.vod.player.VodLoadingDialog;
import com.braranex.android.ui.vod.player.VodPlayerActivity;
import com.braranex.android.ui.vod.search.VodSearchActivity;
import com.braranex.android.ui.vod.series.phone.VodPhoneSeriesDialog;
import com.braranex.android.ui.vod.series.tablet.TabletSeriesDetailDialog;
import com.braranex.android.ui.vod.thirdparty.VodDeepLinkActivity;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The On Demand jobs, each run from the home screen's On Demand button as a person would, against
 * the stand-in server's catalogue (stubs/server-data/vod.json).
 */
@RunWith(RobolectricTestRunner.class)
public class VodJobsTest {

    /** Pods with Recently Watched first, the networks grid with its marks, Movies with A-Z; the cards' marks. */
    @Test
    public void homeShowsRecentlyWatchedPodsNetworksAndAToZMovies() throws Exception {
        // pods(home) waits until the first pod is Recently Watched, so the order checks below run
        // against a settled pod list rather than a partly built one.
        VodMajorActivity home = openVod();
        LinearLayout pods = pods(home);
        assertEquals("Recently Watched", podTitle(pods, 0));
        assertEquals(Arrays.asList("Harbor Lights", "The Long Road"), titles(podCards(pods, 0)));
        // The Recently Watched pod hides its view-all link, while New This Week shows one.
        assertEquals(View.GONE, pods.getChildAt(0).findViewById(R.id.vodPodViewAll).getVisibility());
        assertEquals("New This Week", podTitle(pods, 1));
        assertEquals(View.VISIBLE, pods.getChildAt(1).findViewById(R.id.vodPodViewAll).getVisibility());
        assertEquals(Arrays.asList("Harbor Lights", "Kitchen Heroes", "Space Pups", "Red Carpet Live"), titles(podCards(pods, 2)));
        // drawn() records every rectangle as an eight-digit colour and a rounded width. This entry
        // needs a rectangle of that colour about 41 px wide; 3000 of 7200 seconds is 0.4167 of the
        // whole.
        assertTrue("a bar 41% filled: 3000 s of 7200 s watched", drawn(podCards(pods, 0).getChildAt(1)).contains("FF29A3E0:41"));
        // The request log is matched by substring, so this only needs some request to have asked
        // for that poster with those query parameters.
        assertTrue(requested("/imageserver/program/1101?network=CMAX&twccategory=Poster"));

        // networks() opens the Networks tab and returns only after the adapter holds exactly five
        // entries.
        GridView grid = networks(home);
        List<String> marks = new ArrayList<String>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // getView with a null convertView inflates a fresh cell for each position, so the
            // marks do not depend on which cells the grid has laid out.
            View cell = grid.getAdapter().getView(i, null, grid);
            // When a cell's unauthorized banner is visible, the cell's name text view holds the
            // banner wording and that wording becomes the mark; every other cell is marked "open".
            marks.add(((VodMediaList) grid.getAdapter().getItem(i)).getName() + ":"
                    + (cell.findViewById(R.id.vodNetworkUnauthorizedBanner).getVisibility() == View.VISIBLE
                    ? ((TextView) cell.findViewById(R.id.vodNetworkNameTextView)).getText() : "open"));
        }
        assertEquals(Arrays.asList("Alpha On Demand:open", "Cinemax One:open", "Kids Company:open",
                "Late Nite:" + home.getString(R.string.NetworkBlocked), "Premiere Plus:" + home.getString(R.string.NetworkNotAuthorized)), marks);
        // Position 3 is Late Nite, which is parentally blocked. The tap must show only a message
        // dialog, and the application's started-activity queue must stay empty.
        tap(grid, 3);
        Dialog blocked = waitForDialog(Dialog.class);
        assertEquals(home.getString(R.string.vodNetworkParentalBlocked), ((TextView) blocked.findViewById(android.R.id.message)).getText().toString());
        blocked.dismiss();
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() == null);

        // navButton sleeps 350 ms before returning, so this tab switch is not swallowed by the
        // header's debounce.
        navButton(home, "Movies").performClick();
        ListView movies = (ListView) home.findViewById(R.id.minorListView);
        assertTrue(AppHost.pump(() -> movies.getAdapter().getCount() > 0, 20000));
        // The Long Road sits between Aardvark Summer and Night Shift, so its leading "The" does
        // not count toward its place in the A-Z order.
        assertEquals(Arrays.asList("Aardvark Summer", "The Long Road", "Night Shift", "Premiere Night: Skyline"), titles(movies));
        // Scrubbing to N selects position 2, Night Shift, which is the first title under that
        // letter.
        scrub((FastNavIndexView) home.findViewById(R.id.fastNavIndexView), "N");
        assertEquals(2, movies.getSelectedItemPosition());
        // Row 3 is inflated on its own, and its image must draw the key bitmap that marks an
        // unentitled title.
        View unentitled = movies.getAdapter().getView(3, null, movies).findViewById(R.id.vodMinorListItemImageView);
        assertTrue(drawn(unentitled).contains("bitmap:" + R.drawable.vod_key));
        tap(movies, 3); // its dialog offers no play and says why
        Dialog product = waitForDialog(VodProductDialog.class);
        assertEquals(View.GONE, product.findViewById(R.id.vodProductDialogPlayButton).getVisibility());
        assertNotEntitledMessage(product.getWindow().getDecorView(), R.id.vodEntitlementMessage);
    }

    /** A pod's view-all, a network's categories and media, its 2 and 3 tiers. */
    @Test
    public void viewAllAndNetworksOpenTheirItemsAndTiers() throws Exception {
        VodMajorActivity home = openVod();
        // View-all on the second pod, New This Week, opens a minor activity listing that pod's
        // items.
        pods(home).getChildAt(1).findViewById(R.id.vodPodViewAll).performClick();
        VodMinorActivity minor = (VodMinorActivity) AppHost.next(5000);
        ListView minorList = (ListView) minor.findViewById(R.id.minorContentListView);
        assertTrue(AppHost.pump(() -> minorList.getAdapter().getCount() > 0, 20000));
        assertEquals(Arrays.asList("Salt", "The Long Road", "Space Pups", "Night Shift"), titles(minorList));

        GridView grid = networks(home);
        // Grid position 0, Alpha On Demand, opens a network-items activity whose two rows are
        // categories, not programmes.
        VodNetworkItemsActivity alpha = (VodNetworkItemsActivity) tapAndNext(grid, 0);
        ListView categories = loaded(alpha, R.id.networkItemsListView);
        assertEquals(2, categories.getAdapter().getCount());
        // Tapping a category with several programmes opens another network-items activity that
        // lists them.
        ListView media = loaded(tapAndNext(categories, 0), R.id.networkItemsListView);
        assertEquals(Arrays.asList("Harbor Lights", "Kitchen Heroes"), titles(media));
        tap(categories, 1); // Specials holds one programme: its dialog opens at once
        assertEquals("Harbor Lights: Behind the Scenes", productTitle(waitForDialog(VodProductDialog.class)));

        // Grid position 1 goes straight to a tier list of titles, so that network has two tiers.
        ListView twoTier = loaded(tapAndNext(grid, 1), R.id.networkTierListView);
        assertEquals(Arrays.asList("The Long Road", "Night Shift", "Aardvark Summer"), titles(twoTier));
        // Grid position 2 opens a tier activity whose rows are media lists (read with names).
        // Tapping one of those opens a further tier activity with the titles, which makes three
        // tiers.
        Activity kids = tapAndNext(grid, 2);
        assertTrue(kids instanceof VodNetworkTierActivity);
        ListView threeTier = loaded(kids, R.id.networkTierListView);
        assertEquals(Arrays.asList("Space Pups", "Shorts"), names(threeTier));
        assertEquals(Arrays.asList("Space Pups"), titles(loaded(tapAndNext(threeTier, 0), R.id.networkTierListView)));
    }

    /** A series card opens the phone series dialog, an episode its product dialog; search finds titles. */
    @Test
    public void seriesAndProductDialogsAndSearch() throws Exception {
        VodMajorActivity home = openVod();
        // openHarborLights taps the first card of the third pod, which is a series, so the phone
        // series dialog opens.
        Dialog series = openHarborLights(home);
        ListView episodes = (ListView) series.findViewById(R.id.vodPhoneSeriesDialogList);
        // Position 0 is a header, not an episode; titles() turns its item into "null" through
        // String.valueOf.
        assertEquals(Arrays.asList("null", "Salt", "Fog Bank", "Low Tide"), titles(episodes));
        for (int i = 1; i < 4; i++) { // each episode row shows, those under a season header too
            // getChildAt needs rows that have been laid out. A nonzero width shows each episode
            // row was given space, including the rows under a season header.
            assertTrue(titles(episodes).get(i), episodes.getChildAt(i).findViewById(R.id.vodEpisodeRowEpisodeTitle).getWidth() > 0);
        }
        // Fog Bank is playable, so its play button is enabled and uses the normal icon.
        assertEpisodeRow(episodes.getChildAt(2), true);
        tap(episodes, 2);
        Dialog product = waitForDialog(VodProductDialog.class);
        assertEquals("Fog Bank", productTitle(product));
        assertEquals("A smuggler vanishes in the fog.", ((TextView) product.findViewById(R.id.vodProductDialogDescription)).getText().toString());
        assertEquals(home.getString(R.string.vodResume), ((TextView) product.findViewById(R.id.vodProductDialogPlayButton)).getText().toString());
        product.dismiss();
        series.dismiss();
        tap(podCards(pods(home), 2), 3); // a series from a network outside the user's subscription: its header says so
        ListView unentitled = (ListView) waitForDialog(VodPhoneSeriesDialog.class).findViewById(R.id.vodPhoneSeriesDialogList);
        // In the unentitled series, row 0 is the header carrying the not-entitled message, and row
        // 1's play button is disabled.
        assertNotEntitledMessage(unentitled.getChildAt(0), R.id.vodProductDialogEntitlementMessage);
        assertEpisodeRow(unentitled.getChildAt(1), false);

        // Search opens as its own activity from the phone header button.
        home.findViewById(R.id.vodPhoneSearchButton).performClick();
        VodSearchActivity search = (VodSearchActivity) AppHost.next(5000);
        TextView edit = (TextView) search.findViewById(R.id.vodSearchTextEdit);
        edit.setText("harbor");
        // A key-up of ENTER on the edit field submits the query. The history check below shows the
        // term was stored by SearchManager.
        edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        ListView results = loaded(search, R.id.searchContentListView);
        // Both results contain "harbor", the series and the special, in that order.
        assertEquals(Arrays.asList("Harbor Lights", "Harbor Lights: Behind the Scenes"), titles(results));
        assertTrue(SearchManager.manager.get().getSearchHistory().contains("harbor"));
        tap(results, 1);
        assertEquals("Harbor Lights: Behind the Scenes", productTitle(waitForDialog(VodProductDialog.class)));
    }

    /** Tablet: a series card opens the season and episode table; an episode tapped there fills the details, whose card plays it. */
    @Test
    @Config(qualifiers = "sw720dp-w1280dp-h800dp-land")
    public void tabletSeriesDialogShowsSeasonsAndEpisodes() throws Exception {
        VodMajorActivity home = openVod();
        // The tablet qualifiers on this test make a series card open TabletSeriesDetailDialog
        // instead of the phone dialog.
        AdapterView<?> popular = podCards(pods(home), 2);
        tap(popular, 3); // a series from a network outside the user's subscription says so
        Dialog unentitled = waitForDialog(TabletSeriesDetailDialog.class);
        assertNotEntitledMessage(unentitled.getWindow().getDecorView(), R.id.vodProductDialogEntitlementMessage);
        unentitled.dismiss();
        shadowOf(Looper.getMainLooper()).idle(); // the pod opens no other dialog until this one's dismissal is handled
        // Card 0 is already laid out in the tablet pod, so its child view is passed straight to
        // the click.
        popular.performItemClick(popular.getChildAt(0), 0, 0);
        Dialog series = waitForDialog(TabletSeriesDetailDialog.class);
        ViewGroup seasons = (ViewGroup) series.findViewById(R.id.vodProductSeasonList);
        ListView episodes = (ListView) series.findViewById(R.id.vodProductDialogEpisodeList);
        List<String> table = new ArrayList<String>();
        // Clicking a season reloads the episode list, so each entry pairs the season label with
        // the titles shown right after that click. Season 2 is listed before Season 1.
        for (int i = 0; i < seasons.getChildCount(); i++) {
            seasons.getChildAt(i).performClick();
            table.add(((TextView) seasons.getChildAt(i)).getText() + ":" + titles(episodes));
        }
        assertEquals(Arrays.asList("Season 2:[Salt]", "Season 1:[Fog Bank, Low Tide]"), table);
        assertTrue("the episode list shows", episodes.getWidth() > 0);
        // The loop left Season 1 selected last, so position 1 is Low Tide, which the header and
        // description below confirm.
        tap(episodes, 1);
        TextView season = (TextView) series.findViewById(R.id.vodProductDialogSeasonNumber), number = (TextView) series.findViewById(R.id.vodProductDialogEpisodeNumber);
        TextView title = (TextView) series.findViewById(R.id.vodProductDialogEpisodeTitle);
        assertEquals("Season 1|Ep 1|Low Tide", season.getText() + "|" + number.getText() + "|" + title.getText());
        assertTrue("the header's parts stand apart", season.getRight() < number.getLeft() && number.getRight() < title.getLeft());
        assertEquals("A body washes up under pier nine.", ((TextView) series.findViewById(R.id.vodProductDialogDescription)).getText().toString());
        // The show card starts the player with the episode selected in the table as its "vodevent"
        // extra.
        series.findViewById(R.id.vodProductDialogShowCard).performClick();
        VodPlayerActivity player = (VodPlayerActivity) AppHost.next(5000);
        assertEquals("Low Tide", ((VodEvent) player.getIntent().getSerializableExtra("vodevent")).getTitle());
    }

    /** Play from the product dialog: ad beacons requested, a bookmark saved on Back, then Resume starts there. */
    @Test
    public void playReportsAdsSavesABookmarkAndResumes() throws Exception {
        VodMajorActivity home = openVod();
        Dialog series = openHarborLights(home);
        // Position 3 of the phone series list is Low Tide, the last episode after the header, Salt
        // and Fog Bank.
        tap((ListView) series.findViewById(R.id.vodPhoneSeriesDialogList), 3);
        Dialog product = waitForDialog(VodProductDialog.class);
        assertEquals("Low Tide", productTitle(product));
        product.findViewById(R.id.vodProductDialogPlayButton).performClick();
        VodPlayerActivity player = (VodPlayerActivity) AppHost.next(5000);
        // The loading dialog shows an episode as one of its season's.
        Dialog loading = ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof VodLoadingDialog).findFirst().get();
        // The loading dialog is picked from all shown dialogs because it may not be the latest
        // one. shownText returns "" for hidden fields, so a hidden field would break the expected
        // spacing.
        assertEquals("S1 E1 2 episodes", shownText(loading, R.id.vodLoadingSeason) + " "
                + shownText(loading, R.id.vodLoadingEpisode) + " " + shownText(loading, R.id.vodEpisodeCount));
        TextView current = (TextView) player.findViewById(R.id.txtCurrent);
        // Zero-padded "mm:ss" strings compare in time order, so this waits until the player's
        // clock reaches 40 seconds.
        assertTrue(AppHost.pump(() -> current.getText().toString().compareTo("00:40") >= 0, 30000));
        List<String> beacons = vod().getAdBeacons();
        // Exactly two ad beacons must be requested, percentile 0 and then 100 for asset ad-101,
        // with nothing between or after them.
        assertTrue(beacons.toString(), beacons.size() == 2 && beacons.get(0).contains("percentile1=0&assetid1=ad-101")
                && beacons.get(1).contains("percentile1=100&assetid1=ad-101"));

        // Back must finish the player. The bookmark is then written asynchronously, so its
        // appearance on the server is awaited.
        player.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(player.isFinishing());
        assertTrue(AppHost.pump(() -> bookmark(1001) != null, 5000));
        long savedSec = bookmark(1001).positionSec;
        // Playback had passed 00:40 before Back, so the saved position must be at least 40
        // seconds.
        assertTrue("saved at " + savedSec, savedSec >= 40);

        product.onWindowFocusChanged(true); // the dialog has the focus again once the player is gone
        TextView play = (TextView) product.findViewById(R.id.vodProductDialogPlayButton);
        assertEquals(home.getString(R.string.vodResume), play.getText().toString());
        play.performClick();
        VodPlayerActivity resumed = (VodPlayerActivity) AppHost.next(5000);
        TextView at = (TextView) resumed.findViewById(R.id.txtCurrent);
        assertTrue(AppHost.pump(() -> at.getText().length() > 0, 20000));
        // "mm:ss" is split and turned into seconds, for example "01:05" gives 60 + 5 = 65.
        // Resuming must start within two seconds at or after the saved position.
        String[] minSec = at.getText().toString().split(":");
        long startSec = Long.parseLong(minSec[0]) * 60 + Long.parseLong(minSec[1]);
        assertTrue("resumed at " + startSec, startSec >= savedSec && startSec < savedSec + 3);

        // The player still watches for HDMI after it pauses and resumes.
        AppHost.devPref(R.string.PREF_ALLOW_VIDEO_WITH_HDMI_OUTPUT, false);
        // HDMI output is disallowed first, then the player goes through a pause and resume cycle
        // before the plug broadcast, so the broadcast tests what the player watches after
        // resuming. openedBy keeps dialogs of the first, finishing player from matching.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(resumed);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(resumed);
        resumed.sendBroadcast(new Intent("android.intent.action.HDMI_PLUGGED").putExtra("state", true));
        String blocked = resumed.getString(R.string.noHDMIOutput);
        assertTrue("the HDMI error shows", AppHost.pump(() -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> d.isShowing()
                && openedBy(d, resumed) && d.findViewById(android.R.id.message) instanceof TextView
                && blocked.equals(((TextView) d.findViewById(android.R.id.message)).getText().toString())), 5000));
    }

    /** Settings > On Demand > Clear history hides all the watched assets by their ids. */
    @Test
    public void clearingWatchHistorySendsTheAssetIds() throws Exception {
        VodMajorActivity home = openVod();
        // The settings button on the VOD header leads to the settings activity, and from there to
        // the On Demand page.
        home.findViewById(R.id.navigationBarSettingsButton).performClick();
        Activity settings = AppHost.next(20000);
        View onDemand = settings.findViewById(R.id.settingMenuItemOnDemand);
        assertNotNull(onDemand);
        onDemand.performClick();
        Activity page = AppHost.next(20000);
        page.findViewById(R.id.clearHistoryButton).performClick();
        // The hide request arrives asynchronously, so the check waits for the first one before
        // comparing the whole list.
        assertTrue(AppHost.pump(() -> !vod().getHideRequests().isEmpty(), 10000));
        // Exactly one request must be sent, holding both watched asset ids, 1002 and 1101, in one
        // JSON array. Both bookmarks are then flagged hidden.
        assertEquals(Arrays.asList("assetIds=[\"1002\",\"1101\"]"), vod().getHideRequests());
        assertTrue(bookmark(1002).hidden && bookmark(1101).hidden);
    }

    /** Start-over by series and asset id, and the deep link by asset URI, reach the player; by series URI its dialog. */
    @Test
    public void startOverAndDeepLinkReachThePlayer() throws Exception {
        VodMajorActivity home = openVod();
        // When both a series id and an asset id are given, the asset id picks the episode, and the
        // player is started in the restarted playback state.
        Intent episode = startedBy(new Intent(home, VodStartOverActivity.class).putExtra("seriesId", "7001").putExtra("assetId", "1002"));
        assertEquals(1002, ((VodEvent) episode.getSerializableExtra("vodevent")).getId());
        assertEquals(VodPlaybackState.VOD_PLAYBACK_STATE_RESTARTED, episode.getSerializableExtra("vodPlaybackStateType"));
        // With only a series id, start-over resolves to Salt, the episode the series dialog lists
        // first.
        Intent series = startedBy(new Intent(home, VodStartOverActivity.class).putExtra("seriesId", "7001"));
        assertEquals("Salt", ((VodEvent) series.getSerializableExtra("vodevent")).getTitle());
        Intent asset = startedBy(new Intent(home, VodStartOverActivity.class).putExtra("assetId", "1101"));
        assertEquals("The Long Road", ((VodEvent) asset.getSerializableExtra("vodevent")).getTitle());

        // The deep link's assetUri ends in asset id 1103, which resolves to Aardvark Summer and
        // starts the player directly.
        Intent link = startedBy(new Intent(Intent.ACTION_VIEW, Uri.parse("bhtv://vod?assetUri=/nationalnavigation/V1/symphoni/event/theplatformmediaid/1103"))
                .setClass(home, VodDeepLinkActivity.class));
        assertEquals(VodPlayerActivity.class.getName(), link.getComponent().getClassName());
        assertEquals("Aardvark Summer", ((VodEvent) link.getSerializableExtra("vodevent")).getTitle());
        // A series URI opens the series dialog rather than the player, so this case waits for the
        // dialog instead of using startedBy.
        AppHost.start(new Intent(home, VodDeepLinkActivity.class).putExtra("seriesUri", "/nationalnavigation/V1/symphoni/series/tmsproviderseriesid/7003"));
        ListView episodes = (ListView) waitForDialog(VodPhoneSeriesDialog.class).findViewById(R.id.vodPhoneSeriesDialogList);
        assertEquals(Arrays.asList("null", "Ring Race", "Mars Dust", "Moon Bounce"), titles(episodes));
    }

    // ---- helpers -------------------------------------------------------------------------------

    /** Signs in, then taps On Demand on the home screen's navigation bar. */
    static VodMajorActivity openVod() throws Exception {
        DialogTracker.dismissAll(); // an earlier test's dialogs, left open when its app went away
        Activity home = AppHost.signIn();
        // The VOD button on the signed-in home screen starts the major activity. The assertion's
        // message shows what was started instead, if anything.
        home.findViewById(R.id.navigationBarVODButton).performClick();
        Activity vod = AppHost.next(20000);
        assertTrue(vod.toString(), vod instanceof VodMajorActivity);
        return (VodMajorActivity) vod;
    }

    static LinearLayout pods(Activity home) {
        LinearLayout pods = (LinearLayout) home.findViewById(R.id.vodMajorPodsLinearLayout);
        // The failure message is computed before the wait begins, so it reports the first pod's
        // title as it was on entry.
        assertTrue(pods.getChildCount() > 0 ? podTitle(pods, 0) : "no pods",
                AppHost.pump(() -> pods.getChildCount() > 0 && "Recently Watched".equals(podTitle(pods, 0)), 20000));
        return pods;
    }

    static String podTitle(LinearLayout pods, int i) {
        return ((TextView) pods.getChildAt(i).findViewById(R.id.vodPodCategoryText)).getText().toString();
    }

    static AdapterView<?> podCards(LinearLayout pods, int i) {
        return (AdapterView<?>) pods.getChildAt(i).findViewById(R.id.podContainerView);
    }

    static View navButton(Activity home, String name) throws InterruptedException {
        Thread.sleep(350); // a person's taps on the header are further apart than its 300 ms debounce
        ViewGroup buttons = (ViewGroup) home.findViewById(R.id.insertPoint);
        // Buttons are matched by their text, ignoring case. An AssertionError is thrown when no
        // button matches.
        for (int i = 0; i < buttons.getChildCount(); i++) {
            if (name.equalsIgnoreCase(((TextView) buttons.getChildAt(i)).getText().toString())) return buttons.getChildAt(i);
        }
        throw new AssertionError("no " + name + " button");
    }

    static GridView networks(Activity home) throws InterruptedException {
        navButton(home, "Networks").performClick();
        GridView grid = (GridView) home.findViewById(R.id.networkGridview);
        assertTrue(AppHost.pump(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 5, 20000));
        return grid;
    }

    static Dialog openHarborLights(Activity home) {
        AdapterView<?> popular = podCards(pods(home), 2);
        // This needs card 0 to be a laid-out child of the pod; positions that are not on screen
        // would give a null view here.
        popular.performItemClick(popular.getChildAt(0), 0, 0);
        return waitForDialog(VodPhoneSeriesDialog.class);
    }

    static void tap(AdapterView<?> list, int position) {
        // getView with a null convertView inflates a fresh row, so any position can be tapped
        // whether or not it is on screen. The id comes from the adapter itself.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
    }

    static Activity tapAndNext(AdapterView<?> list, int position) {
        tap(list, position);
        return AppHost.next(5000);
    }

    static ListView loaded(Activity activity, int id) {
        ListView list = (ListView) activity.findViewById(id);
        // The list is returned only after its adapter is set and holds at least one row, or the
        // assertion fails after 20 s.
        assertTrue(AppHost.pump(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0, 20000));
        return list;
    }

    /** Holds a finger on the A-Z bar at a letter, as a person scrubbing it would. */
    static void scrub(FastNavIndexView bar, String letter) throws Exception {
        // The bar is split into 27 equal slots, "#" followed by A to Z. The touch lands at the
        // centre of the letter's slot; N has index 14, so y is 14.5 / 27 of the bar's height, 2 px
        // in from the left.
        int index = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ".indexOf(letter);
        float y = (index + 0.5f) * bar.getHeight() / 27f;
        long t = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 2, y, 0));
        // The finger is held for 600 ms between down and up, and pending main-thread work then
        // gets up to 200 ms to run before selection is checked.
        Thread.sleep(600);
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 600, MotionEvent.ACTION_UP, 2, y, 0));
        AppHost.pump(() -> true, 200);
    }

    /** What a show card draws: its rectangles' colours and widths, and its bitmaps' resources. */
    static List<String> drawn(View card) {
        // A card that has never been laid out is measured with specs of 0 (unspecified, size 0)
        // and laid out at its natural size, so the bitmap below is not zero-sized.
        if (card.getWidth() == 0) {
            card.measure(0, 0);
            card.layout(0, 0, card.getMeasuredWidth(), card.getMeasuredHeight());
        }
        final List<String> ops = new ArrayList<String>();
        // This Canvas subclass records only rectangles and bitmaps and never calls super for them.
        // Text, paths and other draw calls go through uncaptured and do not appear in the result.
        card.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(card.getWidth(), card.getHeight(), android.graphics.Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawRect(float left, float top, float right, float bottom, android.graphics.Paint paint) {
                // The colour is written as eight ARGB hex digits and the width is rounded, so a
                // rectangle 41.3 px wide gives "…:41".
                ops.add(String.format("%08X:%d", paint.getColor(), Math.round(right - left)));
            }

            @Override
            public void drawBitmap(android.graphics.Bitmap bitmap, android.graphics.Rect src, android.graphics.Rect dst, android.graphics.Paint paint) {
                // getCreatedFromResId gives the drawable resource the bitmap was decoded from,
                // which is compared with R.drawable ids.
                ops.add("bitmap:" + shadowOf(bitmap).getCreatedFromResId());
            }

            @Override
            public void drawBitmap(android.graphics.Bitmap bitmap, float x, float y, android.graphics.Paint paint) {
                ops.add("bitmap:" + shadowOf(bitmap).getCreatedFromResId());
            }
        });
        return ops;
    }

    static List<String> titles(AdapterView<?> list) {
        List<String> out = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object o = list.getAdapter().getItem(i);
            // Items that are not VodEvent go through String.valueOf, so a null item becomes "null"
            // and other objects use their toString.
            out.add(o instanceof VodEvent ? ((VodEvent) o).getTitle() : String.valueOf(o));
        }
        return out;
    }

    static List<String> names(AdapterView<?> list) {
        List<String> out = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Every item is cast, so an adapter holding anything but VodMediaList fails with
            // ClassCastException.
            out.add(((VodMediaList) list.getAdapter().getItem(i)).getName());
        }
        return out;
    }

    static String shownText(Dialog dialog, int id) {
        TextView view = (TextView) dialog.findViewById(id);
        // Hidden or gone views give "", so fields the layout hides never contribute text.
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : "";
    }

    static void assertNotEntitledMessage(View dialog, int id) {
        TextView why = (TextView) dialog.findViewById(id);
        assertEquals(View.VISIBLE, why.getVisibility());
        // The expected text is resolved through the view's own context, so it follows that
        // context's configuration and locale.
        assertEquals(dialog.getContext().getString(R.string.vodNotEntitled), why.getText().toString());
    }

    /** An episode row at rest: "Episode", its number and its title apart, no "Watch Now", and a Play button greyed out when the episode can't be played. */
    static void assertEpisodeRow(View row, boolean playable) {
        // The row must be laid out; the left and right checks compare real positions and would
        // fail on an unmeasured row.
        TextView label = (TextView) row.findViewById(R.id.vodEpisodeRowEpisode), number = (TextView) row.findViewById(R.id.vodEpisodeRowEpisodeNumber);
        assertEquals(row.getContext().getString(R.string.vodEpisode), label.getText().toString());
        assertTrue("label, number and title stand apart", label.getRight() < number.getLeft() && number.getRight() < row.findViewById(R.id.vodEpisodeRowEpisodeTitle).getLeft());
        assertTrue(row.findViewById(R.id.vodEpisodeRowWatchNow).getVisibility() != View.VISIBLE);
        ImageView play = (ImageView) row.findViewById(R.id.vodEpisodeRowPlayButton);
        assertEquals(playable, play.isEnabled());
        // getCurrent picks the drawable for the current state, so a state list serving the
        // disabled icon is read correctly.
        assertEquals(playable ? R.drawable.vod_play_icon_list : R.drawable.vod_play_icon_list_disabled,
                shadowOf(((BitmapDrawable) play.getDrawable().getCurrent()).getBitmap()).getCreatedFromResId());
    }

    static String productTitle(Dialog product) {
        return ((TextView) product.findViewById(R.id.vodProductDialogTitle)).getText().toString();
    }

    static Dialog waitForDialog(Class<?> type) {
        // The one-element array lets the lambda hand back the dialog. The assignment inside the
        // condition always yields true once d is non-null.
        final Dialog[] found = new Dialog[1];
        AppHost.pump(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            // Only the latest dialog is examined, so a newer dialog of another type hides an older
            // match until it is dismissed.
            return d != null && d.isShowing() && type.isInstance(d) && (found[0] = d) != null;
        }, 20000);
        assertNotNull("no " + type.getSimpleName() + " shown", found[0]);
        return found[0];
    }

    static boolean requested(String part) throws Exception {
        // Any log line that contains the fragment counts, wherever it appears in the line.
        for (String line : AppHost.server().getRequestLog()) {
            if (line.contains(part)) return true;
        }
        return false;
    }

    static VodHandler.Bookmark bookmark(long assetId) {
        // Bookmarks are keyed by asset id under user "demo". The result is null while no bookmark
        // is stored, which the pump at 231 relies on.
        return vod().getBookmarks("demo").get(assetId);
    }

    static VodHandler vod() {
        try {
            // The checked exception is wrapped so lambdas and helpers without throws clauses can
            // call this.
            return AppHost.server().vod();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Starts the activity for that intent and returns the player intent it starts. */
    static Intent startedBy(Intent intent) {
        Activity started = AppHost.start(intent);
        final Intent[] next = new Intent[1];
        // getNextStartedActivity removes each intent it returns, so this loop drops started
        // activities other than the player until a player intent appears or 20 s pass.
        AppHost.pump(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
                && next[0].getComponent().getClassName().equals(VodPlayerActivity.class.getName()), 20000);
        assertNotNull("the player was not started from " + started, next[0]);
        return next[0];
    }

    /** Whether the dialog was opened by that activity, and not by an earlier one left running. */
    private static boolean openedBy(Dialog dialog, Activity activity) {
        Context context = dialog.getContext();
        // Dialogs usually hold a wrapper such as a themed context, so base contexts are unwrapped
        // until the activity itself or a non-wrapper is reached.
        while (context != activity && context instanceof ContextWrapper) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return context == activity;
    }
}
