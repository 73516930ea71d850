/*
 * Runs the guide screen's user jobs under Robolectric: reading the grid for now and for another
 * day, marking a favorite, opening a network schedule and programme details, moving with the time
 * bar, keeping state across title search, and starting Live TV from a channel. Every test opens
 * the guide through openGuide, waits with AppHost.pump until channels load, then acts through
 * touch events, clicks and dialog lookups. What the grid shows is read back from a JSON snapshot
 * it puts in its content description after a draw. That is compared with the server's guide data,
 * fetched directly by serverShowAt, and the server's request log shows which calls the app made.
 */
package com.braranex.android.ui.guide;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.BHTV.AppHost;
import com.BHTV.R;
import com.braranex.android.service.ServiceManager;
import com.braranex.android.service.channels.ChannelService;
import com.braranex.android.service.channels.TvChannel;
import com.braranex.android.service.guide.GridGuideService;
import com.braranex.android.service.guide.GuideShow;
import com.braranex.android.service.stb.StbManager;
import com.braranex.android.ui.livetv2.LiveTv2BaseActivity;
import com.braranex.android.ui.livetv2.LiveTvModel;
import com.braranex.android.ui.search.SearchTitlesActivity;
import com.braranex.android.ui.utils.DeviceUtils;
import com.braranex.android.ui.utils.TimeNavView;
import com.braranex.android.ui.wheel.WheelView;
import com.braranex.android.util.TimeUtils;
import com.braranex.android.util.async.ServiceUrls;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The guide jobs, each run from the home screen as a person would, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class GuideJobsTest {

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // text is measured as drawn
    public void guideShowsTheDataForNowAndMovesToAnotherDay() throws Exception {
        GuideActivity guide = openGuide();
        GridGuideView grid = (GridGuideView) guide.findViewById(R.id.gridGuideView);
        // Nothing else can run until channels arrive, since the row lookups below index
        // grid.getChannels().
        assertTrue("the guide gets its channels", AppHost.pump(() -> grid.getChannels().size() > 0, 20000));

        // The first row shows what the data has on that channel now.
        TvChannel first = grid.getChannels().get(0);
        // now is sampled once, so the show lookup and the visible-window check below use the same
        // instant.
        long now = TimeUtils.nowUtcSec();
        JsonObject airingNow = serverShowAt(first.getChannelNumber(), now);
        assertNotNull("the data has a show on now", airingNow);
        // Polls because the grid loads its shows after its channels; drawnStarts returns an empty
        // list until the row's shows are drawn.
        assertTrue("the grid shows it", AppHost.pump(() -> drawnStarts(grid, 0).contains(airingNow.get("gmTime").getAsLong()), 20000));
        // The visible window is half open: earliest <= now < latest, so a now equal to the latest
        // time would not count as visible.
        assertTrue(grid.getEarliestVisibleTimeUtcSec() <= now && now < grid.getLatestVisibleTimeUtcSec());

        // Whole channel numbers show: the two-digit ones too are drawn inside the channel column.
        List<String> inColumn = new ArrayList<String>();
        // The Canvas subclass intercepts drawText and keeps text whose left edge (x minus its
        // measured width, treating x as the text's right end) is at or past 0 and whose x lies
        // within the channel column. For example, "15" drawn at x = 60 with width 20 starts at 40
        // and is kept when the column is at least 60 px wide.
        grid.draw(new Canvas(Bitmap.createBitmap(grid.getWidth(), grid.getHeight(), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                if (x - paint.measureText(text) >= 0 && x <= grid.getChannelColumnWidthPx()) inColumn.add(text);
            }
        });
        // The collected list goes into the message, so a failure shows what was actually drawn in
        // the column.
        assertTrue(inColumn.toString(), inColumn.containsAll(Arrays.asList("11", "15")));

        // The date and time wheels move the guide to tomorrow's prime time.
        guide.findViewById(R.id.guideDayDateLayout).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        WheelView dates = (WheelView) picker.findViewById(R.id.guideDateTimeDialogDateWheel);
        // Item 1 of the date wheel is the day after the first item; the prime-time and listings
        // buttons then apply that choice and must close the picker.
        dates.setCurrentItem(1);
        picker.findViewById(R.id.guideDateTimePrimeTimeButton).performClick();
        picker.findViewById(R.id.guideDateTimeListingsButton).performClick();
        assertFalse(picker.isShowing());

        // Day indexes use the box's time zone, so "tomorrow" is counted in the box's local day,
        // not the JVM's.
        long day = TimeUtils.getDayIndex(grid.getEarliestVisibleTimeUtcSec(), ServiceManager.getStbTimeZone());
        assertEquals(TimeUtils.getDayIndex(now, ServiceManager.getStbTimeZone()) + 1, day);
        // Rounded to the half hour so the lookup and the date text compare against the slot start,
        // not the exact scroll position.
        long shown = TimeUtils.roundToHalfHour(grid.getEarliestVisibleTimeUtcSec());
        JsonObject airingThen = serverShowAt(first.getChannelNumber(), shown);
        assertNotNull(airingThen);
        assertTrue("the grid shows tomorrow's show", AppHost.pump(() -> drawnStarts(grid, 0).contains(airingThen.get("gmTime").getAsLong()), 20000));
        // The date text must carry the same rounded time the grid shows, so the two stay in step
        // after the jump.
        assertEquals(shown, ((com.braranex.android.ui.utils.TimeTextView) guide.findViewById(R.id.guideDateText)).getUtcSec());
    }

    @Test
    public void channelDialogMakesAFavoriteThatShowsUnderFavorites() throws Exception {
        GuideActivity guide = openGuide();
        GridGuideView grid = (GridGuideView) guide.findViewById(R.id.gridGuideView);
        // More than two channels are needed so index 1 exists and the Favorites filter can show
        // fewer channels than all.
        assertTrue(AppHost.pump(() -> grid.getChannels().size() > 2, 20000));
        TvChannel chosen = grid.getChannels().get(1);

        Dialog channelDialog = tapChannel(grid, 1);
        assertEquals(chosen.getCallSign(), ((TextView) channelDialog.findViewById(R.id.guideChannelDialogCallLetters)).getText().toString());
        View make = channelDialog.findViewById(R.id.guideChannelDialogMakeFavoriteButton);
        // A channel that is not a favorite yet offers only "make", so this also checks that no
        // earlier test left it marked.
        assertEquals(View.VISIBLE, make.getVisibility());
        assertEquals(View.GONE, channelDialog.findViewById(R.id.guideChannelDialogClearFavoriteButton).getVisibility());
        make.performClick();
        assertTrue(ChannelService.SERVICE.get().isFavorite(chosen));

        chooseFilter(guide, "Favorites");
        assertEquals(ChannelService.ChannelFilter.Favorites, guide.getFilter());
        // Exactly one channel means the chosen channel must be the only favorite when this runs.
        assertEquals(1, grid.getChannels().size());
        assertEquals(chosen.getChannelNumber(), grid.getChannels().get(0).getChannelNumber());

        // The same channel's dialog now offers to clear it.
        channelDialog = tapChannel(grid, 0);
        assertEquals(View.GONE, channelDialog.findViewById(R.id.guideChannelDialogMakeFavoriteButton).getVisibility());
        channelDialog.findViewById(R.id.guideChannelDialogClearFavoriteButton).performClick();
        assertFalse(ChannelService.SERVICE.get().isFavorite(chosen));
        // Puts the filter back, since a later guide screen keeps the filter chosen here, as the
        // time bar test checks.
        chooseFilter(guide, "All Channels");
    }

    @Test
    public void networkScheduleListsTheChannelsShowsAndOpensTheirDetails() throws Exception {
        GuideActivity guide = openGuide();
        GridGuideView grid = (GridGuideView) guide.findViewById(R.id.gridGuideView);
        assertTrue(AppHost.pump(() -> grid.getChannels().size() > 0, 20000));

        // The HD channels; the movie channel is the last of them, dragged into view.
        chooseFilter(guide, "HD");
        List<String> hd = callSigns(grid);
        // The exact order is asserted, so indexOf below gives the grid row of CMAX.
        assertEquals("[WAAB, WBCD, NEWS, SPRT, CMAX]", hd.toString());
        int row = hd.indexOf("CMAX");
        TvChannel channel = grid.getChannels().get(row);
        // One row height of drag brings the last HD row into view, so tapChannel hits it after
        // subtracting the viewport offset.
        dragUp(grid, grid.getRowHeightPx());

        tapChannel(grid, row).findViewById(R.id.guideChannelDialogNetworkButton).performClick();
        Dialog schedule = shownDialogWith(R.id.networkScheduleList);
        assertNotNull("the network schedule opens", schedule);
        assertEquals(channel.getCallSign(), ((TextView) schedule.findViewById(R.id.networkScheduleCallSign)).getText().toString());
        ListView list = (ListView) schedule.findViewById(R.id.networkScheduleList);
        long guideEnd = GridGuideService.instance.get().getGuideEndTime();
        // Shows arrive window by window up to the guide's end.
        assertTrue(AppHost.pump(() -> list.getAdapter().getCount() > 0
                && ((GuideShow) list.getAdapter().getItem(list.getAdapter().getCount() - 1)).getGmEndTimeSec() >= guideEnd - 6 * 3600, 30000));
        long now = TimeUtils.nowUtcSec();
        JsonObject next = null;
        int nextRow = -1;
        // Every listed show must belong to the chosen channel and start before the guide's end.
        // The first future airing with the expected title is kept and checked against the server's
        // data for that time.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            GuideShow show = (GuideShow) list.getAdapter().getItem(i);
            assertEquals(channel.getChannelNumber(), show.getChannelId());
            assertTrue(show.getGmTimeSec() < guideEnd);
            if (nextRow < 0 && show.getGmTimeSec() > now && show.getTitle().equals("The Long Road")) {
                nextRow = i;
                next = serverShowAt(channel.getChannelNumber(), show.getGmTimeSec());
                assertEquals(next.get("title").getAsString(), show.getTitle());
            }
        }
        // Fails here when no future airing with that title was listed, rather than clicking a row
        // at index -1.
        assertTrue(nextRow >= 0);

        // Programme details of the movie's next airing come from the episode service, with its
        // rating, Rotten Tomatoes and Common Sense; the record button opens the recording options.
        list.performItemClick(null, nextRow, nextRow);
        // Waits because the details dialog opens asynchronously after the list click.
        Dialog details = waitForDialogWith(R.id.programDescription);
        assertNotNull("programme details open", details);
        final Dialog shownDetails = details;
        // A non-empty description means the episode reply has arrived, so the request-log and
        // rating checks below are not early.
        assertTrue(AppHost.pump(() -> ((TextView) shownDetails.findViewById(R.id.programDescription)).getText().length() > 0, 20000));
        assertEquals(next.get("title").getAsString(), ((TextView) details.findViewById(R.id.programName)).getText().toString());
        assertTrue(requested("/guide/v1/episode?") && requested("episodeId=" + next.get("episodeId").getAsString()));
        ImageView mpaa = (ImageView) details.findViewById(R.id.mpaaRatingImage);
        assertEquals(View.VISIBLE, mpaa.getVisibility());
        // getCreatedFromResId tells which drawable resource the icon was built from, so the exact
        // rating image is checked, not just that one is set.
        assertEquals(R.drawable.rating_pg13, shadowOf(mpaa.getDrawable()).getCreatedFromResId());
        assertEquals(View.VISIBLE, details.findViewById(R.id.rottenTomatoesLayout).getVisibility());
        assertEquals("87%", ((TextView) details.findViewById(R.id.textRating)).getText().toString());
        assertEquals(View.VISIBLE, details.findViewById(R.id.commonSenseLayout).getVisibility());
        assertEquals("Fine for most families", ((TextView) details.findViewById(R.id.commonSenseText)).getText().toString());
        assertEquals("8", ((TextView) details.findViewById(R.id.commonSenseIconText)).getText().toString());
        Button record = (Button) details.findViewById(R.id.record);
        // The record button becomes visible and enabled only after the details load, hence the
        // poll before the click.
        assertTrue(AppHost.pump(() -> record.getVisibility() == View.VISIBLE && record.isEnabled(), 20000));
        record.performClick();
        // The recording options replace content inside the same dialog, so confirmButton is looked
        // up there.
        assertNotNull("the recording options", details.findViewById(R.id.confirmButton));
    }

    @Test
    public void programmeDetailsShowTheEpisodeOfATappedShow() throws Exception {
        GuideActivity guide = openGuide();
        GridGuideView grid = (GridGuideView) guide.findViewById(R.id.gridGuideView);
        assertTrue(AppHost.pump(() -> grid.getChannels().size() > 0, 20000));
        TvChannel channel = grid.getChannels().get(0);
        // One minute into the next half-hour slot. For example, now 10:17 floors to 10:00, plus
        // 1800 + 60 s gives 10:31, so the tap lands inside that slot's cell and not on a boundary.
        long later = TimeUtils.floorToHalfHour(TimeUtils.nowUtcSec()) + 1800 + 60;
        JsonObject airing = serverShowAt(channel.getChannelNumber(), later);
        assertTrue(AppHost.pump(() -> drawnStarts(grid, 0).contains(airing.get("gmTime").getAsLong()), 20000));

        // Converts the time to a grid x: column width plus the minutes since the earliest visible
        // time times px per minute. With earliest 10:00, later 10:31 and 4 px/min, that is the
        // column width plus 124 px.
        int x = grid.getChannelColumnWidthPx() + (int) ((later - grid.getEarliestVisibleTimeUtcSec()) * grid.getPxPerMinute() / 60);
        // Header height plus half a row is the middle of row 0; no scroll offset is subtracted,
        // because nothing has scrolled the grid here.
        tap(grid, x, grid.getHeaderHeightPx() + grid.getRowHeightPx() / 2);
        Dialog details = waitForDialogWith(R.id.programDescription);
        assertNotNull("programme details open", details);
        assertTrue(AppHost.pump(() -> ((TextView) details.findViewById(R.id.programDescription)).getText().length() > 0, 20000));
        assertEquals(airing.get("title").getAsString(), ((TextView) details.findViewById(R.id.programName)).getText().toString());
        assertTrue(requested("episodeId=" + airing.get("episodeId").getAsString()));
        // its TV rating's icon (the channel's shows are TV-G or TV-14)
        ImageView tv = (ImageView) details.findViewById(R.id.tvRatingImage);
        assertEquals(View.VISIBLE, tv.getVisibility());
        // The expected icon follows the show's own rating, since either of the channel's two
        // ratings can be airing.
        assertEquals(airing.get("rating").getAsString().equals("TV-14") ? R.drawable.rating_tv14 : R.drawable.rating_tvg,
                shadowOf(tv.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void timeBarMovesTheGridAndTheGuideKeepsItsStateWhileTitleSearchCoversIt() throws Exception {
        GuideActivity guide = openGuide();
        GridGuideView grid = (GridGuideView) guide.findViewById(R.id.gridGuideView);
        assertTrue(AppHost.pump(() -> grid.getChannels().size() > 0, 20000));

        // Holding the time bar and dragging it six hours to the right moves the grid there on release.
        TimeNavView bar = (TimeNavView) guide.findViewById(R.id.timeNav);
        long shown = TimeUtils.roundToHalfHour(grid.getEarliestVisibleTimeUtcSec());
        // the bar's scale: 200 dp a day
        float sixHoursPx = DeviceUtils.dpToPx(guide, 200) / 4f;
        float x = bar.getWidth() / 2f, y = bar.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, x + sixHoursPx, y, 0));
        // The condition is never true, so pump runs the full 600 ms and the press counts as a hold
        // before the release.
        AppHost.pump(() -> false, 600);
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, x + sixHoursPx, y, 0));
        AppHost.pump(() -> true, 100);
        // The grid moves only on release; compared after rounding, so shown + 21,600 s must be the
        // new slot.
        assertEquals(shown + 6 * 3600, TimeUtils.roundToHalfHour(grid.getEarliestVisibleTimeUtcSec()));
        // A change of the default box keeps that time.
        guide.sendBroadcast(new Intent("DefaultStbChanged"));
        AppHost.pump(() -> true, 100);
        assertEquals(shown + 6 * 3600, TimeUtils.roundToHalfHour(grid.getEarliestVisibleTimeUtcSec()));

        // The channels to watch here, dragged up a row.
        chooseFilter(guide, "Watch Here");
        // The Watch Here filter must list these call signs in this order, which is also the
        // LiveStreaming filter checked later.
        assertEquals("[WAAB, WBCD, KIDZ, NEWS, SPRT, COOK]", callSigns(grid).toString());
        dragUp(grid, grid.getRowHeightPx());
        long time = grid.getEarliestVisibleTimeUtcSec();
        int row = grid.getTopVisibleRowIndex();
        // A row above 0 proves the drag scrolled, so the later row check really tests that the
        // position is kept.
        assertTrue(row > 0);

        // The search button opens title search; the guide pauses under it. Back to the guide from
        // its navigation bar, a new guide shows the same time, filter and row.
        guide.findViewById(R.id.guidePhoneSearchButton).performClick();
        Activity search = AppHost.next(20000);
        assertTrue(search.toString(), search instanceof SearchTitlesActivity);
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(guide);
        search.findViewById(R.id.navigationBarGuideButton).performClick();
        // The navigation bar starts a new GuideActivity; its time, filter and top row must match
        // the paused one.
        GuideActivity again = (GuideActivity) AppHost.next(20000);
        GridGuideView grid2 = (GridGuideView) again.findViewById(R.id.gridGuideView);
        assertTrue(AppHost.pump(() -> grid2.getChannels().size() > 0, 20000));
        // Both sides are rounded to the half hour, since the new grid restores the slot, not the
        // exact pixel offset.
        assertEquals(TimeUtils.roundToHalfHour(time), TimeUtils.roundToHalfHour(grid2.getEarliestVisibleTimeUtcSec()));
        assertEquals(ChannelService.ChannelFilter.LiveStreaming, again.getFilter());
        assertEquals(row, grid2.getTopVisibleRowIndex());
    }

    @Test
    public void channelDialogWatchHerePlaysTheChannelOnLiveTv() throws Exception {
        GuideActivity guide = openGuide();
        GridGuideView grid = (GridGuideView) guide.findViewById(R.id.gridGuideView);
        // More than one channel is needed so row 1 exists.
        assertTrue(AppHost.pump(() -> grid.getChannels().size() > 1, 20000));
        TvChannel channel = grid.getChannels().get(1);

        View watchHere = tapChannel(grid, 1).findViewById(R.id.guideChannelDialogWatchHereButton);
        assertEquals(View.VISIBLE, watchHere.getVisibility());
        watchHere.performClick();
        Activity live = AppHost.next(20000);
        assertTrue(live.toString(), live instanceof LiveTv2BaseActivity);
        // Watch Here must finish the guide, not leave it on the back stack under Live TV.
        assertTrue(guide.isFinishing());
        // The guide channel's stream id must equal the tms id of the channel Live TV plays, which
        // ties the playing channel to the one tapped.
        assertTrue("plays " + channel.getCallSign(), AppHost.pump(() -> LiveTvModel.holder.get().getCurrentChannel() != null
                && channel.getStreamTmsId().equals(LiveTvModel.holder.get().getCurrentChannel().getTmsId()), 20000));
    }

    // ---- helpers -------------------------------------------------------------------------------

    /** Signs in from the launcher as a person would, then taps Guide on the home screen's navigation bar. */
    private static GuideActivity openGuide() throws Exception {
        Activity home = AppHost.signIn();
        home.findViewById(R.id.navigationBarGuideButton).performClick();
        Activity guide = AppHost.next(20000);
        // The activity's toString goes into the message, so a failure names the screen that opened
        // instead.
        assertTrue(guide.toString(), guide instanceof GuideActivity);
        return (GuideActivity) guide;
    }

    /** Draws a frame of the grid and returns the start times of a row's shows, from its debug snapshot. */
    private static List<Long> drawnStarts(GridGuideView grid, int row) {
        // a frame lets the scroller advance; the snapshot is only taken while the grid is still
        grid.computeScroll();
        // Math.max keeps the bitmap at least 1×1, since Bitmap.createBitmap rejects a zero width
        // or height before the grid is laid out.
        grid.draw(new Canvas(Bitmap.createBitmap(Math.max(1, grid.getWidth()), Math.max(1, grid.getHeight()), Bitmap.Config.ARGB_8888)));
        List<Long> starts = new ArrayList<Long>();
        CharSequence snapshot = grid.getContentDescription();
        // With no snapshot yet, an empty list is returned so a polling caller just tries again.
        if (snapshot == null) {
            return starts;
        }
        JsonArray channels = JsonParser.parseString(snapshot.toString()).getAsJsonObject().getAsJsonArray("channels");
        // A row past the snapshot's channel list also yields an empty list instead of an index
        // error.
        if (channels == null || channels.size() <= row) {
            return starts;
        }
        JsonArray shows = channels.get(row).getAsJsonObject().getAsJsonArray("shows");
        if (shows != null) {
            for (JsonElement show : shows) {
                starts.add(show.getAsJsonObject().get("startTimeUtcSec").getAsLong());
            }
        }
        return starts;
    }

    /** The show that the stand-in server's guide data has on a channel at a time. */
    private static JsonObject serverShowAt(int channelNumber, long timeSec) throws Exception {
        long now = TimeUtils.nowUtcSec();
        // floorDiv rounds negative offsets down, so a time 30 min before now gives hour -1 and
        // asks for hours -2 to 0; 90 min ahead gives hour 1 and hours 0 to 2.
        long hour = Math.floorDiv(timeSec - now, 3600);
        String headend = StbManager.holder.get().getStbRoot().getStbInfo().getHeadend();
        // Only the path of the app's guide URL is kept and joined to the test server's base URL,
        // so the request reaches the same server the app uses.
        String url = AppHost.server().getBaseUrl() + new URL(ServiceUrls.getInstance().getGuideUrl()).getPath() + "?headend=" + headend
                + "&hourBegin=" + (hour - 1) + "&hourEnd=" + (hour + 1) + "&channelList=" + channelNumber;
        java.net.URLConnection connection = new URL(url).openConnection();
        // The direct request does not go through the app's HTTP client, so it carries the server's
        // session cookie for "demo" itself.
        connection.setRequestProperty("Cookie", AppHost.server().sessionCookieFor("demo"));
        try (InputStreamReader in = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)) {
            for (JsonElement e : JsonParser.parseReader(in).getAsJsonObject().getAsJsonArray("shows")) {
                JsonObject show = e.getAsJsonObject();
                long start = show.get("gmTime").getAsLong();
                // Duration is in minutes, so a show covers start <= t < start + duration × 60. For
                // example, gmTime 36000 with duration 30 covers 36000 through 37799.
                if (show.get("channelId").getAsInt() == channelNumber && start <= timeSec && start + show.get("duration").getAsLong() * 60 > timeSec) {
                    return show;
                }
            }
        }
        // null when no show on that channel covers the time; callers assert non-null where they
        // need one.
        return null;
    }

    private static List<String> callSigns(GridGuideView grid) {
        List<String> callSigns = new ArrayList<String>();
        for (TvChannel c : grid.getChannels()) {
            callSigns.add(c.getCallSign());
        }
        return callSigns;
    }

    /** Drags the grid's rows up as a finger would, and lets it snap to a row. */
    private static void dragUp(GridGuideView grid, int px) {
        int x = grid.getWidth() / 2, y = grid.getHeight() / 2;
        long t = SystemClock.uptimeMillis();
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Four moves of px/4, 100 ms apart, make a steady drag instead of a jump.
        for (int i = 1; i <= 4; i++) {
            grid.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 100, MotionEvent.ACTION_MOVE, x, y - i * px / 4, 0));
        }
        // Holding still for 400 ms before lifting slows the release, so any fling is short and the
        // grid settles on a row.
        AppHost.pump(() -> false, 400);
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 900, MotionEvent.ACTION_UP, x, y - px, 0));
        // frames let a fling run out and the grid snap, as on a device
        AppHost.pump(() -> { grid.computeScroll(); return false; }, 800);
    }

    private static Dialog tapChannel(GridGuideView grid, int row) {
        // Row y is header plus row × row height, minus the viewport's scroll, plus half a row. For
        // example, header 40, row 3, height 60 and a 60 px scroll give 40 + 180 − 60 + 30 = 190.
        tap(grid, grid.getChannelColumnWidthPx() / 2, grid.getHeaderHeightPx() + row * grid.getRowHeightPx() - grid.getViewPortTopLeftPx().y + grid.getRowHeightPx() / 2);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Asserts that the tap opened a ChannelDialog, so a tap that missed the channel column
        // fails here.
        assertTrue(dialog instanceof ChannelDialog);
        return dialog;
    }

    private static void chooseFilter(GuideActivity guide, String name) {
        View button = guide.findViewById(R.id.guidePhoneFilterButton);
        // When the layout has the filter button, its chooser list is used; otherwise the channel
        // filter spinner is used.
        if (button != null) {
            button.performClick();
            AlertDialog chooser = (AlertDialog) ShadowDialog.getLatestDialog();
            ListView items = chooser.getListView();
            for (int i = 0; i < items.getAdapter().getCount(); i++) {
                // Items are compared to the name with equals; an unknown name selects nothing and
                // fails only in later checks.
                if (name.equals(items.getAdapter().getItem(i))) {
                    items.performItemClick(null, i, i);
                }
            }
        } else {
            android.widget.Spinner spinner = (android.widget.Spinner) guide.findViewById(R.id.channelFilterSpinner);
            for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
                if (name.equals(spinner.getAdapter().getItem(i).toString())) {
                    spinner.setSelection(i);
                }
            }
        }
        AppHost.pump(() -> true, 200);
    }

    private static void tap(View view, float x, float y) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // The release comes 50 ms after the press, short enough to count as a tap rather than a
        // long press.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        AppHost.pump(() -> true, 100);
    }

    private static Dialog shownDialogWith(int viewId) {
        Dialog found = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Only showing dialogs count, and the last match in the shown list is kept, which is
            // the most recent one.
            if (dialog.isShowing() && dialog.findViewById(viewId) != null) {
                found = dialog;
            }
        }
        return found;
    }

    private static Dialog waitForDialogWith(int viewId) {
        final Dialog[] found = new Dialog[1];
        // The lambda cannot assign a local, so the match is kept in a one-element array and the
        // poll ends once it is set.
        AppHost.pump(() -> (found[0] = shownDialogWith(viewId)) != null, 20000);
        return found[0];
    }

    private static boolean requested(String part) throws Exception {
        // Matches by substring over every logged request line, so a part can be a path or one
        // query parameter.
        for (String line : AppHost.server().getRequestLog()) {
            if (line.contains(part)) {
                return true;
            }
        }
        return false;
    }
}
