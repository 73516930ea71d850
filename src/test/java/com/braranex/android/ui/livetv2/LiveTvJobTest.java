/*
 * Exercises Live TV, set-top boxes and network status through real screens. AppHost signs in and
 * runs the local server, whose liveGuide part sets the out-of-home answer and location flags and
 * records tune requests. State is shared across tests through LiveTvModel.holder,
 * StbManager.holder and NetworkStatusService.instance, and through the server's network answer,
 * which the @After method sets back to IN_HOME. The helpers open screens, wait with AppHost.pump
 * until a condition holds, find rows in the mini guide's list, and send taps, rotations and
 * connectivity broadcasts. The last tests check the rules underneath: the order
 * resolveChannelToPlay prefers and the status chosen from the server's answer and the device
 * network.
 */
package com.braranex.android.ui.livetv2;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.BHTV.AppHost;
import com.BHTV.R;
import com.braranex.android.service.devprefs.DeveloperPreferenceStore;
import com.braranex.android.service.livestreaming.LiveStreamingService;
import com.braranex.android.service.livestreaming.StreamingChannel;
import com.braranex.android.service.livestreaming.StreamingShow;
import com.braranex.android.service.livestreaming.filter.ChannelFilter;
import com.braranex.android.service.networkstatus.NetworkStatus;
import com.braranex.android.service.networkstatus.NetworkStatusService;
import com.braranex.android.service.stb.StbManager;
import com.braranex.android.ui.channelchanger.PlayerController;
import com.braranex.android.ui.guide.GuideActivity;
import com.braranex.android.ui.rdvr2.Rdvr2Activity;
import com.braranex.android.util.async.ServiceUrls;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Live TV, set-top boxes and network status, each job started from the home screen's navigation
 * bar as a person would, against the stand-in server; then the rules they rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveTvJobTest {

    /**
     * These qualifiers select 600 dp smallest-width landscape resources, under which openLiveTv
     * lands on LiveTv2TabletActivity.
     */
    private static final String TABLET = "sw600dp-w1024dp-h768dp-land";

    @After
    public void backHome() throws Exception {
        // Resetting the answer stops an out-of-home test from leaking its status into the next
        // one.
        AppHost.server().liveGuide().setNetworkStatus("IN_HOME");
    }

    // ---- Live TV -------------------------------------------------------------------------------

    @Test
    public void phonePlaysTheDefaultChannelWithWhatIsOnNowAndNext() throws Exception {
        // The time is taken in seconds, before Live TV opens, so it brackets the moment the row
        // was filled.
        long before = System.currentTimeMillis() / 1000;
        LiveTv2BaseActivity live = openLiveTv();
        assertTrue(live instanceof LiveTv2PhoneActivity);

        // With nothing asked for and nothing watched, the first channel by network name plays.
        StreamingChannel first = LiveTvModel.holder.get().getSortedChannels().get(0);
        assertEquals("Alpha Broadcasting", first.getNetworkName());
        waitPlaying(live, first.getTmsId());
        // progressDialog also finds dialogs that have already been dismissed, so a spinner that
        // came and went is still seen.
        Dialog spinner = progressDialog();
        assertNotNull("a spinner shows while the channels load", spinner);
        assertFalse("and is gone once they are in", spinner.isShowing());

        // The channel's row tells what is on now, and next when the show nears its end.
        View row = rowOf(live, first);
        assertEquals("WAAB", text(row, R.id.liveTvChannelListCallSign));
        // The channel number is shown as "Ch " followed by the number.
        assertEquals("Ch 2", text(row, R.id.liveTvChannelListChannelNumber));
        long after = System.currentTimeMillis() / 1000;
        List<String> nowTitles = new ArrayList<String>(); // what is on, read before and after, as a show may end between
        for (long time : new long[] {before, after}) {
            // The server's own now-and-next answer at each bound is the reference for what the row
            // should show.
            JsonObject show = serverShowAt(first.getTmsId(), time);
            if (show != null) {
                nowTitles.add(show.get("title").getAsString());
            }
        }
        // The row's title is the assertion message, so a failure shows what was displayed.
        assertTrue(text(row, R.id.liveTvChannelListNowTitle), nowTitles.contains(text(row, R.id.liveTvChannelListNowTitle)));
        StreamingShow next = first.getNextShow();
        // The next show is the one the server has at the instant the current show ends, since end
        // times are exclusive.
        assertEquals(serverShowAt(first.getTmsId(), first.getNowShow().getEndTimeUtcSec()).get("title").getAsString(), next.getTitle());
        TextView nextTitle = (TextView) row.findViewById(R.id.liveTvChannelListNextTitle);
        // Whether "On Next" or the show time is visible depends on the clock when the test runs,
        // so either is accepted.
        if (nextTitle.getVisibility() == View.VISIBLE) {
            assertEquals("On Next : " + next.getTitle(), nextTitle.getText().toString());
        } else {
            assertEquals(View.VISIBLE, row.findViewById(R.id.liveTvChannelListNowShowTime).getVisibility());
        }
        // The video shows the playing show's title.
        assertEquals(first.getNowShow().getTitle(), text(live.findViewById(R.id.liveTv2VideoFragmentContainer), R.id.liveTv2VideoShowTitle));
    }

    @Test
    public void miniGuideFiltersAndSortsTheChannelsAndKeepsTheSort() throws Exception {
        LiveTv2BaseActivity live = openLiveTv();
        LiveTvModel model = LiveTvModel.holder.get();
        // Waiting for playback first ensures the list is filled before the filter panel is used.
        waitPlaying(live, model.getSortedChannels().get(0).getTmsId());

        // The filter button opens the panel; sorting by channel number lists each channel's numbers in order.
        live.findViewById(R.id.liveTv2FilterButton).performClick();
        assertEquals(View.VISIBLE, live.findViewById(R.id.liveTv2FilterFragmentContainer).getVisibility());
        live.findViewById(R.id.liveSortByChannelNumber).performClick();
        assertTrue(((CompoundButton) live.findViewById(R.id.liveSortByChannelNumber)).isChecked());
        // The panel closes on its own after a sort is chosen. pump waits up to 3 s for that.
        assertTrue("the panel closes", AppHost.pump(() -> live.findViewById(R.id.liveTv2FilterFragmentContainer).getVisibility() == View.GONE, 3000));
        List<StreamingChannel> listed = listed(live);
        // The server's lineup gives 12 entries.
        assertEquals(12, listed.size());
        for (int i = 1; i < listed.size(); i++) {
            // The order is non-decreasing, so equal numbers may sit next to each other.
            assertTrue(listed.get(i - 1).getChannelNumberInt() <= listed.get(i).getChannelNumberInt());
        }
        assertEquals("Ch 2", text(rowAt(live, 0), R.id.liveTvChannelListChannelNumber));
        // The seventh entry sorted by number is 1002.
        assertEquals(1002, listed.get(6).getChannelNumberInt());

        // A genre filter lists the channels whose show now is of that genre; tapped again, all channels.
        live.findViewById(R.id.liveTv2FilterButton).performClick();
        View genreRow = null;
        String genre = null;
        ViewGroup filters = (ViewGroup) live.findViewById(R.id.liveFilterContainer);
        // The loop stops at the first row that matches.
        for (int i = 0; i < filters.getChildCount() && genreRow == null; i++) {
            ChannelFilter filter = ((LiveTv2FilterRow) filters.getChildAt(i)).getChannelFilter();
            // The first two rows are skipped. A row with 1 to 5 channels narrows the list without
            // emptying it.
            if (i > 1 && filter.getChannels().size() > 0 && filter.getChannels().size() < 6) {
                genreRow = filters.getChildAt(i);
                genre = filter.getName();
            }
        }
        assertNotNull("a genre has channels", genreRow);
        genreRow.performClick();
        // The filter label shows the chosen genre's name.
        assertEquals(genre, text(live, R.id.liveTv2FilterText));
        // The list shows exactly the filter's channels.
        assertEquals(((LiveTv2FilterRow) genreRow).getChannelFilter().getChannels().size(), listed(live).size());
        for (StreamingChannel channel : listed(live)) {
            // The genre matches as a case-insensitive substring of the now show's first genre.
            assertTrue(channel.getNowShow().getGenre01().toLowerCase().contains(genre.toLowerCase()));
        }
        // Tapping the selected filter again clears it back to all channels.
        genreRow.performClick();
        assertEquals("All Channels", model.getChannelFilter().getName());

        // The sort stays when the app comes back to Live TV.
        ActivityController<?> again = restartLiveTv(live, live.getIntent());
        // The model was cleared and rebuilt, yet the sort is restored, so it is kept outside the
        // model instance.
        assertTrue(((CompoundButton) again.get().findViewById(R.id.liveSortByChannelNumber)).isChecked());
        assertEquals(LiveTvModel.SortOrder.ChannelNumber, LiveTvModel.holder.get().getSortOrder());
    }

    @Test
    public void recentChannelsStripShowsTheLastChannelAndPlaysItAgain() throws Exception {
        LiveTv2BaseActivity live = openLiveTv();
        StreamingChannel first = LiveTvModel.holder.get().getSortedChannels().get(0);
        // The first channel must be playing so it becomes the recent entry once another plays.
        waitPlaying(live, first.getTmsId());

        StreamingChannel second = LiveTvModel.holder.get().getSortedChannels().get(1);
        // clickRow does not idle the looper, so recordedFirst can wait for the stream thread
        // before any frame reads the recent list.
        clickRow(live, second);
        assertTrue(recordedFirst(second));
        waitPlaying(live, second.getTmsId());

        ViewGroup strip = (ViewGroup) live.findViewById(R.id.liveTvRecentChannelsContainer);
        // The strip holds only the previous channel, never the one now playing.
        assertTrue(AppHost.pump(() -> strip.getChildCount() == 1, 3000));
        LiveTv2RecentChannelCell cell = (LiveTv2RecentChannelCell) strip.getChildAt(0);
        assertEquals(first.getTmsId(), cell.getChannel().getTmsId());
        assertEquals(View.VISIBLE, live.findViewById(R.id.recentChannelsLabel).getVisibility());
        // The trailing "?" stops a longer episode id with the same prefix from matching.
        String poster = "/program/" + first.getNowShow().getEpisodeId() + "?";
        // requested searches the server's request log, polled for up to 5 s.
        assertTrue("the show card's image is asked for", AppHost.pump(() -> requested(poster), 5000));

        cell.performClick();
        // Playing from the strip records that channel again before the strip is redrawn.
        assertTrue(recordedFirst(first));
        waitPlaying(live, first.getTmsId());
        // The two channels swap: the strip now shows the one just left.
        assertTrue("the strip now holds the other channel", AppHost.pump(() -> strip.getChildCount() == 1
                && ((LiveTv2RecentChannelCell) strip.getChildAt(0)).getChannel().getTmsId().equals(second.getTmsId()), 3000));
    }

    @Test
    public void captionsDialogTurnsCaptionsOn() throws Exception {
        LiveTv2BaseActivity live = openLiveTv();
        waitPlaying(live, LiveTvModel.holder.get().getSortedChannels().get(0).getTmsId());

        // The accessibility button opens the captions dialog.
        live.findViewById(R.id.accessibilityControls).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        CompoundButton captions = (CompoundButton) dialog.findViewById(R.id.closedCaptionToggleButton);
        assertFalse(captions.isChecked());
        // The second-audio toggle is hidden when the stream offers none.
        assertEquals("no second audio in this stream", View.GONE, dialog.findViewById(R.id.sapToggleButton).getVisibility());
        captions.performClick();
        // The toggle reaches the player itself, not just the button state.
        assertTrue(video(live).getPlayer().isClosedCaptionsEnabled());

        live.findViewById(R.id.accessibilityControls).performClick();
        // A newly opened dialog reads its state from the player, so it shows captions on.
        assertTrue(((CompoundButton) ShadowDialog.getLatestDialog().findViewById(R.id.closedCaptionToggleButton)).isChecked());
    }

    @Test
    public void phoneTurnedSidewaysGoesFullScreenAndBackReturnsToTheGuide() throws Exception {
        LiveTv2BaseActivity live = openLiveTv();
        String playing = LiveTvModel.holder.get().getSortedChannels().get(0).getTmsId();
        waitPlaying(live, playing);

        // Tapping the video's centre only asks for landscape. Robolectric does not turn the
        // device, so rotate delivers the change.
        tap(live.findViewById(R.id.liveTv2VideoFrame));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, live.getRequestedOrientation());
        rotate(live, Configuration.ORIENTATION_LANDSCAPE);
        assertTrue(LiveTvModel.holder.get().isFullScreen());
        // The recent-channels label is hidden in full screen.
        assertEquals(View.GONE, live.findViewById(R.id.recentChannelsLabel).getVisibility());

        live.onBackPressed();
        // Back in full screen leaves full screen instead of closing Live TV, and asks for
        // portrait.
        assertFalse(live.isFinishing());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, live.getRequestedOrientation());
        rotate(live, Configuration.ORIENTATION_PORTRAIT);
        assertTrue(LiveTvModel.holder.get().isMiniGuide());
        // Playback carries on through both orientation changes.
        assertTrue(video(live).getPlayer().isPlaying());
    }

    @Test
    @Config(qualifiers = TABLET)
    public void tabletPlaysAChannelTappedInTheListAndGoesFullScreenAndBack() throws Exception {
        LiveTv2BaseActivity live = openLiveTv();
        assertTrue(live instanceof LiveTv2TabletActivity);
        LiveTvModel model = LiveTvModel.holder.get();
        waitPlaying(live, model.getSortedChannels().get(0).getTmsId());

        // channel looks up the call sign across all channels, not just the listed ones.
        StreamingChannel news = channel("NEWS");
        tapRow(live, news);
        waitPlaying(live, news.getTmsId());
        assertEquals("NEWS", text(live, R.id.liveTv2AboveVideoCallsign));
        View navigation = live.findViewById(R.id.navigationBarRoot);
        // Screen positions are compared so the content's top sits at or below the bar's bottom
        // edge.
        int[] bar = new int[2], content = new int[2];
        navigation.getLocationOnScreen(bar);
        live.findViewById(R.id.liveTv2HorizontalScrollView).getLocationOnScreen(content);
        assertTrue("the mini guide and video start below the navigation bar", bar[1] + navigation.getHeight() <= content[1]);

        tap(live.findViewById(R.id.liveTv2VideoFrame));
        // On a tablet the switch to full screen is awaited, for up to 5 s.
        assertTrue(AppHost.pump(model::isFullScreen, 5000));
        // Full screen hides the navigation bar.
        assertEquals(View.GONE, live.findViewById(R.id.navigationBarRoot).getVisibility());
        live.onBackPressed();
        assertTrue(AppHost.pump(model::isMiniGuide, 5000));
        assertEquals(View.VISIBLE, live.findViewById(R.id.navigationBarRoot).getVisibility());
        assertFalse(live.isFinishing());
        // The tapped channel still plays after leaving full screen.
        waitPlaying(live, news.getTmsId());
    }

    @Test
    public void autoChannelChangerStepsToTheNextChannelWhenItsPreferenceIsOn() throws Exception {
        AppHost.server();
        // This enables the changer with an interval of "1" second, stored as a string preference.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean(RuntimeEnvironment.getApplication().getString(R.string.PREF_LIVE_TV_CHANNEL_CHANGER_ENABLED), true)
                .putString(RuntimeEnvironment.getApplication().getString(R.string.PREF_LIVE_TV_CHANNEL_CHANGER_INTERVAL_SEC), "1")
                .commit();
        // readPrefs reloads the developer store so the new values apply before Live TV opens.
        DeveloperPreferenceStore.getInstance().readPrefs();
        LiveTv2BaseActivity live = openLiveTv();
        List<StreamingChannel> channels = LiveTvModel.holder.get().getSortedChannels();
        waitPlaying(live, channels.get(0).getTmsId());
        TextView status = (TextView) live.findViewById(R.id.autoChannelChangeText);
        assertEquals(View.VISIBLE, status.getVisibility());
        // The status text counts changes and starts at 0.
        assertTrue(status.getText().toString().contains("Channel Change Count: 0"));

        // After its 20 s start delay it plays the next channels in the list's order.
        assertTrue(AppHost.pump(() -> status.getText().toString().contains("Channel Change Count: 1"), 30000));
        // The first change moves to the second channel of the sorted list.
        waitPlaying(live, channels.get(1).getTmsId());
        assertTrue(status.getText().toString().contains("Stream URL Error Count: 0"));
        // Finishing the screen and resetting the shared model keep the running changer's state out
        // of later tests.
        live.finish();
        LiveTvModel.holder.get().reset();
    }

    // ---- set-top boxes -------------------------------------------------------------------------

    @Test
    public void devicePopoverMakesAnotherBoxTheDefault() throws Exception {
        GuideActivity guide = openGuide();
        StbManager stbs = StbManager.holder.get();
        // Living Room is the default box before anything is chosen.
        assertEquals("Living Room", stbs.getDefaultStb().getName());

        guide.findViewById(R.id.navigationBarStbButton).performClick();
        PopupWindow popover = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popover.isShowing());
        // The popover's rows live in the tracks container.
        ViewGroup boxes = (ViewGroup) popover.getContentView().findViewById(R.id.tracks);
        assertEquals(3, boxes.getChildCount()); // the instructions and both boxes
        rowShowing(boxes, "Bedroom").performClick();
        // Choosing a box closes the popover.
        assertFalse(popover.isShowing());
        assertEquals("Bedroom", stbs.getDefaultStb().getName());
        boolean told = false;
        // Any broadcast with the DefaultStbChanged action counts, wherever it falls among the sent
        // intents.
        for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            told |= "DefaultStbChanged".equals(sent.getAction());
        }
        assertTrue("the screens hear of the new box", told);
    }

    @Test
    public void watchOnTvTunesTheDefaultBoxToTheChannel() throws Exception {
        GuideActivity guide = openGuide();
        View grid = guide.findViewById(R.id.gridGuideView);
        // The count is taken beforehand, so the new request's index equals before.
        int before = AppHost.server().liveGuide().getTuneRequests().size();

        // A tap on a channel's logo in the guide opens its dialog.
        float dp = guide.getResources().getDisplayMetrics().density;
        final Dialog[] found = new Dialog[1];
        // This scans down a column 10 dp in from the grid's left edge, tapping every 8 dp up to
        // 1000 dp, until a dialog with the Watch on TV button shows. pump repeats the scan for up
        // to 20 s while the grid fills.
        assertTrue(AppHost.pump(() -> {
            for (float y = 0; y < 1000 * dp && found[0] == null; y += 8 * dp) {
                tapOnly(grid, 10 * dp, y);
                Dialog shown = ShadowDialog.getLatestDialog();
                if (shown != null && shown.isShowing() && shown.findViewById(R.id.guideChannelDialogWatchOnTvButton) != null) {
                    found[0] = shown;
                }
            }
            return found[0] != null;
        }, 20000));
        Dialog channelDialog = found[0];
        // The dialog shows the channel number as plain digits.
        int number = Integer.parseInt(text(channelDialog.getWindow().getDecorView(), R.id.guideChannelDialogChannelNumber));

        channelDialog.findViewById(R.id.guideChannelDialogWatchOnTvButton).performClick();
        assertFalse(channelDialog.isShowing());
        // server() wraps the checked exception so it can be called inside the lambda.
        assertTrue(AppHost.pump(() -> server().liveGuide().getTuneRequests().size() > before, 10000));
        // A tune request reads as the default box's MAC address, a colon, and the channel number.
        assertEquals(StbManager.holder.get().getDefaultStb().getMacAddress() + ":" + number,
                AppHost.server().liveGuide().getTuneRequests().get(before).toString());
    }

    @Test
    public void phoneBoxTrayListsTheDvrBoxes() throws Exception {
        Activity home = AppHost.signIn();
        home.findViewById(R.id.navigationBarDvrButton).performClick();
        // On a phone the DVR screen carries its own box tray.
        Rdvr2Activity dvr = (Rdvr2Activity) AppHost.next(20000);
        ViewGroup tray = (ViewGroup) dvr.findViewById(R.id.phoneDeviceTray);
        assertEquals(View.GONE, tray.getVisibility());

        dvr.findViewById(R.id.phoneStbButton).performClick();
        assertEquals(View.VISIBLE, tray.getVisibility());
        // The popover listed both boxes, but this tray lists one, so only one box is a DVR.
        assertEquals(2, tray.getChildCount()); // the instructions and the one DVR box
        // With a single box the tray shows the single-box instructions.
        assertEquals(dvr.getString(R.string.rdvr2SingleSTBDeviceTrayInstructions), text(tray, R.id.deviceTrayInstructions));
        rowShowing(tray, "Living Room").performClick();
        assertEquals(View.GONE, tray.getVisibility());
        assertEquals("Living Room", StbManager.holder.get().getDefaultStb().getName());
    }

    // ---- network status ------------------------------------------------------------------------

    @Test
    public void outOfHomeShowsItsDialogAndPlaysOnlyChannelsAllowedAway() throws Exception {
        LiveTv2BaseActivity live = openLiveTv();
        waitPlaying(live, LiveTvModel.holder.get().getSortedChannels().get(0).getTmsId());
        StreamingChannel sports = channel("SPRT");
        tapRow(live, sports);
        waitPlaying(live, sports.getTmsId());

        // The phone joins another Wi-Fi: the check says out of home, and a dialog tells so.
        networkChanges("OUT_OF_HOME_WIFI", ConnectivityManager.TYPE_WIFI);
        // The out-of-home dialog may take up to 10 s to appear.
        assertTrue(AppHost.pump(() -> says(ShadowDialog.getLatestDialog(), live.getString(R.string.oohOutOfHomeWifiTitle)), 10000));
        // The positive button acknowledges the dialog, waiting up to 1000 ms for it.
        AppHost.answerDialog(android.content.DialogInterface.BUTTON_POSITIVE, 1000);
        // Acknowledged, a channel that may be watched away from home plays instead of the home-only one.
        assertTrue(AppHost.pump(() -> LiveTvModel.holder.get().getCurrentChannel() != null
                && LiveTvModel.holder.get().getCurrentChannel().isAvailableOutOfHome() && video(live).getPlayer().isPlaying(), 10000));
        // The filter button is disabled while out of home.
        assertFalse(live.findViewById(R.id.liveTv2FilterButton).isEnabled());

        // A home-only channel is refused with a dialog naming it.
        StreamingChannel playing = LiveTvModel.holder.get().getCurrentChannel();
        tapRow(live, channel("WBCD"));
        TextView message = (TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        // The refusal message names the call sign.
        assertTrue(message.getText().toString().contains("WBCD"));
        // A refused channel leaves the current one playing.
        assertEquals(playing, LiveTvModel.holder.get().getCurrentChannel());
        ShadowDialog.getLatestDialog().dismiss();

        // The status button tells the same.
        View status = live.findViewById(R.id.oohButton);
        // The status button appears once out of home.
        assertEquals(View.VISIBLE, status.getVisibility());
        status.performClick();
        assertTrue(says(ShadowDialog.getLatestDialog(), live.getString(R.string.oohOutOfHomeWifiTitle)));
    }

    @Test
    @Config(qualifiers = TABLET)
    public void tabletOutOfHomePopoverTellsTheStatus() throws Exception {
        LiveTv2BaseActivity live = openLiveTv();
        waitPlaying(live, LiveTvModel.holder.get().getSortedChannels().get(0).getTmsId());

        networkChanges("OUT_OF_HOME_CELL", ConnectivityManager.TYPE_MOBILE);
        // The cellular dialog is acknowledged before the button is checked, waiting up to 10 s.
        AppHost.answerDialog(android.content.DialogInterface.BUTTON_POSITIVE, 10000);
        TextView button = (TextView) live.findViewById(R.id.oohButton);
        // On a tablet the status button names the network type.
        assertEquals(live.getString(R.string.cellularNetwork), button.getText().toString());
        button.performClick();
        PopupWindow popover = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popover.isShowing());
        assertEquals(live.getString(R.string.oohOutOfHomeCellTitle), text(popover.getContentView(), R.id.networkOohStatusTitle));
        assertEquals(live.getString(R.string.oohOutOfHomeCellMsg), text(popover.getContentView(), R.id.networkOohStatusMessage));
    }

    @Test
    public void geoBlockedRefusesVideoAndClosesLiveTv() throws Exception {
        LiveTv2BaseActivity live = openLiveTv();
        waitPlaying(live, LiveTvModel.holder.get().getSortedChannels().get(0).getTmsId());

        networkChanges("OUT_OF_HOME_GEO_BLOCKED", ConnectivityManager.TYPE_WIFI);
        assertTrue(AppHost.pump(() -> says(ShadowDialog.getLatestDialog(), live.getString(R.string.oohGeoBlockedTitle)), 10000));
        // Geo-blocked is a status under which no video is allowed.
        assertFalse(NetworkStatusService.instance.get().getStatus().isVideoAllowed());
        // Until acknowledged, a tapped channel is refused.
        StreamingChannel playing = LiveTvModel.holder.get().getCurrentChannel();
        // The geo dialog is kept because the refusal below becomes the latest dialog.
        Dialog told = ShadowDialog.getLatestDialog();
        tapRow(live, channel("KIDZ"));
        // The refusal uses the not-available title, not the geo-blocked one.
        assertTrue(says(ShadowDialog.getLatestDialog(), live.getString(R.string.oohOutOfHomeNotAvailableTitle)));
        assertEquals(playing, LiveTvModel.holder.get().getCurrentChannel());
        ShadowDialog.getLatestDialog().dismiss();

        // android.R.id.button1 is an AlertDialog's positive button.
        told.findViewById(android.R.id.button1).performClick();
        // Acknowledging geo-blocked closes Live TV.
        assertTrue("acknowledged, Live TV closes", AppHost.pump(live::isFinishing, 2000));
    }

    // ---- the rules the jobs rest on ------------------------------------------------------------

    @Test
    public void channelToPlayIsTheAskedNumberOrTmsIdThenTheLastWatchedThenTheFirstListed() throws Exception {
        LiveTv2BaseActivity live = openLiveTv();
        LiveTvModel model = LiveTvModel.holder.get();
        // WAAB plays first, which makes it the last watched channel.
        waitPlaying(live, channel("WAAB").getTmsId());
        assertEquals("the last watched", "WAAB", model.resolveChannelToPlay().getCallSign());

        // Channel number 11 resolves to NEWS.
        model.setRequestedChannelNumber(11);
        assertEquals("NEWS", model.resolveChannelToPlay().getCallSign());
        model.setRequestedTmsId("10041");
        assertEquals("WBCD", model.resolveChannelToPlay().getCallSign());
        model.setRequestedChannelNumber(11);
        model.setRequestedTmsId("10041");
        // With both asked, the number wins over the TMS id.
        assertEquals("the number comes first", "NEWS", model.resolveChannelToPlay().getCallSign());
        model.setRequestedTmsId("nothing");
        // An unknown TMS id falls back to the last watched channel.
        assertEquals("an unknown channel falls back", "WAAB", model.resolveChannelToPlay().getCallSign());
        model.setSortOrder(LiveTvModel.SortOrder.ChannelNumber);
        model.setRequestedChannelNumber(1011);
        // 1011 finds NEWS, the same channel that number 11 found.
        assertEquals("listed by number, a channel's second number is found", "NEWS", model.resolveChannelToPlay().getCallSign());
        // The sort is put back because it is kept across restarts, as the filter test shows.
        model.setSortOrder(LiveTvModel.SortOrder.CallLetterAscending);

        // The launch extras ask for them.
        live = (LiveTv2BaseActivity) restartLiveTv(live, new Intent(live, live.getClass()).putExtra("channelNumber", 7)).get();
        waitPlaying(live, channel("KIDZ").getTmsId());
        // The "tmsid" extra asks for 10151, which resolves to SPRT.
        live = (LiveTv2BaseActivity) restartLiveTv(live, new Intent(live, live.getClass()).putExtra("tmsid", "10151")).get();
        waitPlaying(live, channel("SPRT").getTmsId());
        // restartLiveTv cleared the holder, so the model is fetched again.
        model = LiveTvModel.holder.get();

        // Out of home a home-only channel is passed over, the asked one and the last watched, for the first allowed.
        networkChanges("OUT_OF_HOME_WIFI", ConnectivityManager.TYPE_WIFI);
        // Requests are set only after the status has changed, so the out-of-home rule applies to
        // them.
        assertTrue(AppHost.pump(() -> NetworkStatusService.instance.get().getStatus() == NetworkStatus.OUT_OF_HOME_WIFI, 10000));
        model.setRequestedTmsId("10041");
        model.setRequestedChannelNumber(4);
        StreamingChannel away = model.resolveChannelToPlay();
        // The asked TMS id, the asked number and the last watched SPRT are all passed over,
        // leaving the first sorted channel.
        assertEquals("WAAB", away.getCallSign());
        assertEquals(model.getSortedChannels().get(0), away);
        model.setRequestedTmsId("10111");
        // A TMS id that is allowed away from home is still honoured.
        assertEquals("NEWS", model.resolveChannelToPlay().getCallSign());
    }

    @Test
    public void networkStatusFollowsTheOutOfHomeCheck() throws Exception {
        AppHost.signIn();
        NetworkStatusService service = NetworkStatusService.instance.get();
        // Rows starting with "flags:" set the server's location flags instead of a status string.
        String[][] cases = {
                // server's answer, device network, status
                {"IN_HOME", "wifi", "IN_HOME"},
                {"flags:away", "wifi", "OUT_OF_HOME_WIFI"},
                {"flags:away", "mobile", "OUT_OF_HOME_CELL"},
                {"flags:abroad", "wifi", "OUT_OF_HOME_GEO_BLOCKED"},
                {"flags:home", "mobile", "OUT_OF_HOME_CELL"},
                {"OUT_OF_HOME_CARRIER_BLOCKED", "mobile", "OUT_OF_HOME_CARRIER_BLOCKED"},
                {"IN_HOME", "none", "NOT_CONNECTED"},
        };
        for (String[] c : cases) {
            if (c[0].startsWith("flags:")) {
                // The first flag is true only for "flags:home" and the second is false only for
                // "flags:abroad".
                AppHost.server().liveGuide().setLocation(!c[0].equals("flags:away") && !c[0].equals("flags:abroad"), !c[0].equals("flags:abroad"));
            } else {
                AppHost.server().liveGuide().setNetworkStatus(c[0]);
            }
            // "none" becomes -1, which setNetwork turns into no active network.
            setNetwork(c[1].equals("none") ? -1 : c[1].equals("wifi") ? ConnectivityManager.TYPE_WIFI : ConnectivityManager.TYPE_MOBILE);
            NetworkStatus expected = NetworkStatus.valueOf(c[2]);
            // refreshStatus asks again, and pump waits up to 10 s for the expected status.
            service.refreshStatus();
            // The message shows the case and the status actually reached.
            assertTrue(c[0] + "/" + c[1] + " -> " + service.getStatus(), AppHost.pump(() -> service.getStatus() == expected, 10000));
        }
        assertFalse(NetworkStatus.OUT_OF_HOME_CARRIER_BLOCKED.isVideoAllowed());
        assertTrue(NetworkStatus.OUT_OF_HOME_CELL.isVideoAllowed() && NetworkStatus.OUT_OF_HOME_CELL.isOutOfHome());
        // Wi-Fi is left active for the tests that follow.
        setNetwork(ConnectivityManager.TYPE_WIFI);
    }

    // ---- helpers -------------------------------------------------------------------------------

    /** Signs in and taps Live TV on the home screen's navigation bar. */
    private static LiveTv2BaseActivity openLiveTv() throws Exception {
        Activity live = AppHost.signIn();
        if (!(live instanceof LiveTv2BaseActivity)) {
            // A tablet opens Live TV first; a phone shows home.
            live.findViewById(R.id.navigationBarLiveTvButton).performClick();
            // Live TV is awaited for up to 20 s after the tap.
            live = AppHost.next(20000);
        }
        assertTrue(live.toString(), live instanceof LiveTv2BaseActivity);
        // Every caller relies on the channels being loaded, waiting up to 20 s.
        assertTrue("the channels load", AppHost.pump(() -> LiveTvModel.holder.get().isLoaded(), 20000));
        return (LiveTv2BaseActivity) live;
    }

    /** Signs in and taps Guide on the home screen's navigation bar. */
    private static GuideActivity openGuide() throws Exception {
        Activity home = AppHost.signIn();
        home.findViewById(R.id.navigationBarGuideButton).performClick();
        // The cast fails the test if another screen opens.
        return (GuideActivity) AppHost.next(20000);
    }

    /** Destroys the Live TV screen and starts it again in a fresh model, as when the app comes back. */
    private static ActivityController<?> restartLiveTv(Activity live, Intent intent) {
        live.finish();
        // Resetting and then clearing the holder makes the next get build a fresh model.
        LiveTvModel.holder.get().reset();
        LiveTvModel.holder.clear();
        // setup runs the new activity through create, start and resume.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(live.getClass(), intent).setup();
        assertTrue(AppHost.pump(() -> LiveTvModel.holder.get().isLoaded(), 20000));
        return controller;
    }

    private static LiveTvVideoFragment video(Activity live) {
        // The fragment comes from the support manager, so the activity must be a FragmentActivity.
        return (LiveTvVideoFragment) ((FragmentActivity) live).getSupportFragmentManager().findFragmentById(R.id.liveTv2VideoFragment);
    }

    /** Waits until that channel is the current one and the player plays its stream. */
    private static void waitPlaying(LiveTv2BaseActivity live, String tmsId) {
        // All four must hold: the current channel, the change task in PLAYING, a playing player,
        // and a stream URL for this TMS id.
        assertTrue("plays " + tmsId, AppHost.pump(() -> {
            LiveTvModel model = LiveTvModel.holder.get();
            return model.getCurrentChannel() != null && tmsId.equals(model.getCurrentChannel().getTmsId())
                    && model.getChannelChangeTask().currentStateIfIn(PlayerController.PlayerState.PLAYING) != null
                    && video(live).getPlayer().isPlaying()
                    && video(live).getPlayer().getStreamUrl().contains("/media/live/" + tmsId + ".m3u8");
        }, 20000));
    }

    private static StreamingChannel channel(String callSign) {
        // Searching all channels finds one even when a filter hides it.
        for (StreamingChannel channel : LiveStreamingService.instance.get().getChannelList().getAllChannels()) {
            if (channel.getCallSign().equals(callSign)) {
                return channel;
            }
        }
        throw new AssertionError(callSign);
    }

    private static ListView channelList(Activity live) {
        // The looper runs first so the list reflects pending updates.
        idle();
        return (ListView) live.findViewById(R.id.liveTv2ChannelListView);
    }

    private static List<StreamingChannel> listed(Activity live) {
        ListView list = channelList(live);
        List<StreamingChannel> channels = new ArrayList<StreamingChannel>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            channels.add((StreamingChannel) list.getAdapter().getItem(i));
        }
        return channels;
    }

    /** The row that the list shows at that position. */
    private static View rowAt(Activity live, int position) {
        ListView list = channelList(live);
        // A null convertView makes the adapter build a fresh row, which need not be the attached
        // child.
        return list.getAdapter().getView(position, null, list);
    }

    private static View rowOf(Activity live, StreamingChannel channel) {
        List<StreamingChannel> channels = listed(live);
        for (int i = 0; i < channels.size(); i++) {
            if (channels.get(i).getTmsId().equals(channel.getTmsId())) {
                return rowAt(live, i);
            }
        }
        throw new AssertionError("not listed: " + channel.getCallSign());
    }

    /** Taps that channel's row in the mini guide's list. */
    private static void tapRow(Activity live, StreamingChannel channel) {
        clickRow(live, channel);
        idle();
    }

    private static void clickRow(Activity live, StreamingChannel channel) {
        ListView list = channelList(live);
        List<StreamingChannel> channels = listed(live);
        for (int i = 0; i < channels.size(); i++) {
            if (channels.get(i).getTmsId().equals(channel.getTmsId())) {
                // The position is also passed as the row id.
                list.performItemClick(rowAt(live, i), i, i);
                return;
            }
        }
        throw new AssertionError("not listed: " + channel.getCallSign());
    }

    /**
     * Waits, without running the main looper, until the stream request that a channel change
     * starts on its own thread has recorded the channel as played. On a device that is done
     * within the frame in which the recent-channels label and strip read the list; here the
     * looper's clock would otherwise run ahead of that thread.
     */
    private static boolean recordedFirst(StreamingChannel channel) throws InterruptedException {
        // This polls the real clock every 10 ms for up to 5 s without pumping the looper.
        for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; Thread.sleep(10)) {
            List<StreamingChannel> recent = LiveTvModel.holder.get().getRecentlyViewedChannels();
            if (!recent.isEmpty() && recent.get(0).getTmsId().equals(channel.getTmsId())) {
                return true;
            }
        }
        return false;
    }

    private static void tap(View view) {
        // The point is at least 1 px in each axis, so a view not yet measured still gets a tap
        // inside it.
        tap(view, Math.max(1, view.getWidth() / 2), Math.max(1, view.getHeight() / 2));
    }

    private static void tap(View view, float x, float y) {
        tapOnly(view, x, y);
        idle();
    }

    private static void tapOnly(View view, float x, float y) {
        long t = SystemClock.uptimeMillis();
        // Down and up at one point 50 ms apart make a tap, not a long press.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** The device turns: the system hands the activity its new configuration. */
    private static void rotate(Activity live, int orientation) {
        // The current configuration is copied so only the orientation changes.
        Configuration config = new Configuration(live.getResources().getConfiguration());
        config.orientation = orientation;
        // It is handed to the activity directly, as the system does when the activity handles
        // orientation changes itself.
        live.onConfigurationChanged(config);
        idle();
    }

    /** The device's network changes and the out-of-home check answers that status. */
    private static void networkChanges(String status, int type) throws Exception {
        AppHost.server().liveGuide().setNetworkStatus(status);
        setNetwork(type);
        // EXTRA_NO_CONNECTIVITY is false, so receivers treat the broadcast as a new connection.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                .putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false));
    }

    private static void setNetwork(int type) {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        // A negative type means no active network. Any other type gives a connected network of
        // that type.
        shadowOf(connectivity).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, 0, true, NetworkInfo.State.CONNECTED));
    }

    private static com.BHTV.stub.StubServer server() {
        try {
            // The checked exception is wrapped so lambdas and helpers without a throws clause can
            // call this.
            return AppHost.server();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static Dialog progressDialog() {
        // getShownDialogs keeps dialogs already dismissed, and the first ProgressDialog found is
        // returned.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof android.app.ProgressDialog) {
                return dialog;
            }
        }
        return null;
    }

    private static View rowShowing(ViewGroup list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (shows(list.getChildAt(i), text)) {
                return list.getChildAt(i);
            }
        }
        // The row must exist, so the failure names the missing text.
        throw new AssertionError("no row shows " + text);
    }

    /** Whether the dialog is showing that text, in its title or anywhere else. */
    private static boolean says(Dialog dialog, String text) {
        // Null-safe, and the dialog must still be showing.
        return dialog != null && dialog.isShowing() && shows(dialog.getWindow().getDecorView(), text);
    }

    private static boolean shows(View view, String text) {
        // This searches depth-first for an exact match of the whole text.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** Runs what the main looper has due in the next 100 ms. */
    private static void idle() {
        AppHost.pump(() -> true, 0);
    }

    private static boolean requested(String part) {
        // It matches any line of the server's request log that contains the part.
        for (String line : server().getRequestLog()) {
            if (line.contains(part)) {
                return true;
            }
        }
        return false;
    }

    /** The show that the stand-in server's now-and-next answer has on that channel at a time, or null. */
    private static JsonObject serverShowAt(String tmsId, long timeSec) throws Exception {
        // The path of the app's now-and-next URL is joined to the local server's base URL.
        URLConnection connection = new URL(AppHost.server().getBaseUrl()
                + new URL(ServiceUrls.getInstance().getEpgOnNowAndNextUrl()).getPath()).openConnection();
        // The session cookie for "demo" authorises the request.
        connection.setRequestProperty("Cookie", AppHost.server().sessionCookieFor("demo"));
        try (InputStreamReader in = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)) {
            // The answer maps each TMS id to an array of shows.
            for (JsonElement e : JsonParser.parseReader(in).getAsJsonObject().getAsJsonArray(tmsId)) {
                JsonObject show = e.getAsJsonObject();
                long start = show.get("gmTime").getAsLong();
                // Duration is in minutes. The start is inclusive and the end exclusive, matching
                // ChannelSchedule.
                if (start <= timeSec && start + show.get("duration").getAsLong() * 60 > timeSec) {
                    return show;
                }
            }
        }
        return null;
    }
}
