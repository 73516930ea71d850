/*
 * Drives the signed-in app under Robolectric and checks what it does at the platform level:
 * recorded analytics events and crash-log keys, the channel logo load, network-change and
 * HTTP-error reports, the HDMI and USB-debugging playback blocks, the operator message's
 * lifecycle, the error-report mail intent and the log viewer's level filter. Each test starts from
 * AppHost, which signs in or launches, and then polls with AppHost.pump until a condition holds or
 * a timeout passes. Events are read from the AnalyticsTracker list, whose size is taken before
 * acting so that only newer entries are matched. The @After method restores the in-home network
 * status that one test changes.
 */
package com.braranex.android.ui.base;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.support.v4.app.FragmentActivity;
import android.widget.Spinner;
import android.widget.TextView;

import com.BHTV.AppHost;
import com.BHTV.R;
import com.BHTV.stub.StubServer;
import com.braranex.android.service.analytics.Analytics;
import com.braranex.android.service.devprefs.ViewLogFileActivity;
import com.braranex.android.service.http.HttpRequest;
import com.braranex.android.service.networkstatus.NetworkStatus;
import com.braranex.android.service.networkstatus.NetworkStatusService;
import com.braranex.android.ui.livetv2.LiveTv2BaseActivity;
import com.braranex.android.ui.livetv2.LiveTvModel;
import com.braranex.android.ui.livetv2.LiveTvVideoFragment;
import com.braranex.android.ui.utils.UrlImageView;
import com.braranex.android.util.AppLog;
import com.braranex.android.util.ErrorReporter;
import com.tracking.log.events.AnalyticsTracker;
import com.tracking.log.events.EventBuilder;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Analytics, the crash log's keys, channel logos, the HDMI monitor, operator messages and the
 * error report, each as the app reaches them from the home screen.
 */
@RunWith(RobolectricTestRunner.class)
public class PlatformJobsTest {

    /**
     * showing() compares this with equals against each dialog's android.R.id.message text, so it
     * must match the shown message character for character.
     */
    private static final String MESSAGE = "On Demand may be briefly unavailable Sunday 2-4 AM.";

    @After
    public void backHome() throws Exception {
        // Undoes the OUT_OF_HOME_WIFI status set in liveTvPlaybackIsReportedAndItsLogoShows, so a
        // test run after it signs in at home again.
        AppHost.server().liveGuide().setNetworkStatus("IN_HOME");
    }

    /**
     * Live TV plays: the custom events and the crash log's keys record it, the channel's logo comes
     * from the image server, a network change and a failed request are reported, and the trackers'
     * events reach the event gateway with the session.
     */
    @Test
    public void liveTvPlaybackIsReportedAndItsLogoShows() throws Exception {
        // The tracker's list keeps growing across tests, so its size now marks where this test's
        // events begin. For example, with 40 earlier events, event() scans from the end down to
        // index 40 and ignores anything older.
        int seen = AnalyticsTracker.getInstance().getEvents().size();
        LiveTv2BaseActivity live = openLiveTvAndPlay();
        String callSign = LiveTvModel.holder.get().getCurrentChannel().getCallSign();
        String streamUrl = video(live).getPlayer().getStreamUrl();

        Map<String, String> started = event("playbackStarted", seen);
        assertEquals(callSign, started.get("liveChannelCallSign"));
        assertEquals(streamUrl, started.get("streamUrl"));
        // The key's value must be "timestamp=", any text, then ", value=" and the exact stream
        // URL. Pattern.quote makes characters such as '.' and '?' in the URL match literally
        // instead of acting as regex syntax.
        assertTrue(com.c.a.a_2.getKeys().get("VIDEO_STREAM_URL").matches("timestamp=.+, value=" + java.util.regex.Pattern.quote(streamUrl)));

        UrlImageView logo = (UrlImageView) live.findViewById(R.id.liveTv2VideoChannelLogo);
        // Polls for up to 10 s, because the logo is fetched over HTTP and set on the view only
        // after it is decoded.
        assertTrue("the logo arrives", AppHost.pump(() -> logo.getDrawable() instanceof BitmapDrawable, 10000));

        StubServer server = AppHost.server();
        // The server's answer is changed before the connectivity broadcast, so the status check
        // that the broadcast triggers already sees the out-of-home reply.
        server.liveGuide().setNetworkStatus("OUT_OF_HOME_WIFI");
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                .putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false));
        // Waits for the service to take the new status before looking for its event; otherwise the
        // networkConnectionChanged lookup could run too early and fail.
        assertTrue(AppHost.pump(() -> NetworkStatusService.instance.get().getStatus() == NetworkStatus.OUT_OF_HOME_WIFI, 10000));
        Map<String, String> changed = event("networkConnectionChanged", seen);
        assertEquals("YES", changed.get("isOutOfHomeWifi"));
        assertEquals("YES", changed.get("isOutOfHome"));

        // A request answered 404 is reported with its fields cut to 100 characters.
        String path = "/ipvs/api/public/" + new String(new char[120]).replace('\0', 'x');
        // The path is 17 + 120 = 137 characters and gets a 404. The expected url field is
        // path.substring(0, 100), so the report holds the path's first 100 characters without the
        // server's base URL.
        new HttpRequest(server.getBaseUrl() + path).connect();
        Map<String, String> failed = event("serviceError", seen);
        assertEquals("404", failed.get("errorCode"));
        assertEquals(path.substring(0, 100), failed.get("url"));

        // Sends the queued events now instead of waiting for the sender's own schedule, so the
        // gateway check below can finish within its timeout.
        Analytics.holder.get().getEventSender().flush();
        // Builds the exact JSON fragment for this session's id, so a gateway post from another
        // session cannot satisfy the check.
        String session = "\"sessionID\":\"" + Analytics.holder.get().getSessionInfo().getSessionId() + "\"";
        assertTrue("the events reach the gateway", AppHost.pump(() -> server.getGatewayPosts().stream()
                .anyMatch(post -> post.contains(session) && post.contains("Session.loginActionComplete")), 10000));
    }

    /** HDMI plugged in: the state is stored and broadcast, and Live TV stops with the HDMI error. */
    @Test
    public void hdmiPluggedStopsLiveTvWithItsError() throws Exception {
        // A debug build allows video over HDMI unless the developer preference says otherwise.
        AppHost.server();
        AppHost.devPref(R.string.PREF_ALLOW_VIDEO_WITH_HDMI_OUTPUT, false);
        LiveTv2BaseActivity live = openLiveTvAndPlay();
        // A true "state" extra means a cable is plugged in; the app must then store CONNECTED
        // under hdmiStatus, which the next line waits for.
        live.sendBroadcast(new Intent("android.intent.action.HDMI_PLUGGED").putExtra("state", true));
        assertTrue(AppHost.pump(() -> "CONNECTED".equals(BHNApplication.getInstance().getPreference("hdmiStatus", null)), 2000));
        assertTrue("the HDMI error shows", AppHost.pump(() -> isShowing(live.getString(R.string.noHDMIOutput)), 5000));
        // Playback stopping is checked after the error dialog, since the error showing does not by
        // itself prove the player stopped.
        assertTrue("and the video stops", AppHost.pump(() -> !video(live).getPlayer().isPlaying(), 5000));

        // Unplugging must store DISCONNECTED and show a toast, so the second broadcast exercises
        // the other branch of the same receiver.
        live.sendBroadcast(new Intent("android.intent.action.HDMI_PLUGGED").putExtra("state", false));
        assertTrue(AppHost.pump(() -> "DISCONNECTED".equals(BHNApplication.getInstance().getPreference("hdmiStatus", null)), 2000));
        assertTrue(AppHost.pump(() -> "HDMI disconnected".equals(ShadowToast.getTextOfLatestToast()), 5000));
    }

    /** USB debugging on: Live TV shows its error, and Ok closes Live TV. */
    @Test
    public void usbDebuggingErrorOkClosesLiveTv() throws Exception {
        AppHost.server();
        // With the override off, the block applies; the ADB setting is turned on before openLiveTv
        // so it is already set when Live TV first looks at it.
        AppHost.devPref(R.string.PREF_ALLOW_VIDEO_WITH_USB_DEBUG, false);
        ShadowSettings.setAdbEnabled(true);
        Activity live = openLiveTv();
        String usb = live.getString(R.string.noUSBDebugging);
        assertTrue("the USB debugging error shows", AppHost.pump(() -> isShowing(usb), 10000));
        AppHost.answer(showing(usb), DialogInterface.BUTTON_POSITIVE);
        // Checked straight after the press, so the positive button must finish the activity rather
        // than only dismiss the dialog.
        assertTrue(live.isFinishing());
    }

    /**
     * The operator's message shows on each signed-in screen until "Delete Message" is pressed, and
     * then never again, not even at the next start.
     */
    @Test
    public void operatorMessageShowsUntilDeleted() throws Exception {
        Activity home = AppHost.signIn();
        assertTrue(AppHost.pump(() -> isShowing(MESSAGE), 5000));
        answerMessage(DialogInterface.BUTTON_POSITIVE);
        // Two dialogs carry the message, so each needs its own press; answerMessage fails if no
        // showing copy is left.
        answerMessage(DialogInterface.BUTTON_POSITIVE); // the EULA screen showed it too, under the home screen

        home.findViewById(R.id.navigationBarGuideButton).performClick();
        AppHost.next(20000);
        // BUTTON_POSITIVE (Ok) only dismisses, so the next signed-in screen must show the message
        // again.
        assertTrue("Ok leaves it to show again", AppHost.pump(() -> isShowing(MESSAGE), 5000));
        // BUTTON_NEGATIVE is the "Delete Message" press, after which the message must stay gone
        // for the rest of the test.
        answerMessage(DialogInterface.BUTTON_NEGATIVE);

        // At the next start the splash screen has no message to show, and signs in at once.
        AppHost.launch();
        AppHost.next(20000);
        // A plain assertFalse with no polling: the splash screen signs in straight away, so a
        // message showing here would already be visible.
        assertFalse(isShowing(MESSAGE));
    }

    /** The error report: an e-mail chooser whose message has the device, the app and the error. */
    @Test
    public void errorReportOpensTheMailChooser() {
        Application app = RuntimeEnvironment.getApplication();
        new ErrorReporter(app).sendReport("Player stopped");
        // The reporter starts a chooser, not the mail intent itself; the ACTION_SEND intent is
        // carried inside it as EXTRA_INTENT.
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_SUBJECT).startsWith("BHTV Error Report for "));
        String body = send.getStringExtra(Intent.EXTRA_TEXT);
        // Passing the body as the assertion message prints the whole report text when this check
        // fails.
        assertTrue(body, body.contains("versionName=3.4.0") && body.endsWith("Error Message:\nPlayer stopped"));
        assertEquals("content://com.braranex.android.util.logfileprovider/BHTVLog.zip",
                send.getParcelableExtra(Intent.EXTRA_STREAM).toString());
    }

    /** The log viewer, from the developer preferences' "View log": the app's log, then only its errors. */
    @Test
    public void logViewerShowsTheLogAtTheChosenLevel() throws Exception {
        AppHost.server();
        // A distinctive tag makes the viewer's lines easy to tell from other log output; one
        // warning and one error are needed to tell the two filter levels apart.
        AppLog.warn("LogViewerCheck", "a warning");
        AppLog.error("LogViewerCheck", "an error");
        Activity viewer = AppHost.start(new Intent(RuntimeEnvironment.getApplication(), ViewLogFileActivity.class));
        TextView logs = (TextView) viewer.findViewById(R.id.logsTextView);
        assertTrue(logs.getText().toString().contains("W/LogViewerCheck: a warning"));
        ((Spinner) viewer.findViewById(R.id.logFilterSpinner)).setSelection(ViewLogFileActivity.LogLevel.E.ordinal());
        // The warning disappearing shows that the filter took effect; the error must still be
        // listed, so E keeps errors and drops warnings.
        assertTrue(AppHost.pump(() -> !logs.getText().toString().contains("a warning"), 5000));
        assertTrue(logs.getText().toString().contains("E/LogViewerCheck: an error"));
    }

    // ---- helpers -------------------------------------------------------------------------------

    /** Signs in and taps Live TV on the navigation bar (a tablet opens it first). */
    private static LiveTv2BaseActivity openLiveTv() throws Exception {
        // signIn returns whichever activity the app lands on, which can already be Live TV; the
        // button is tapped only when it is not.
        Activity live = AppHost.signIn();
        if (!(live instanceof LiveTv2BaseActivity)) {
            live.findViewById(R.id.navigationBarLiveTvButton).performClick();
            live = AppHost.next(20000);
        }
        return (LiveTv2BaseActivity) live;
    }

    /** Opens Live TV and waits until the first channel plays. */
    private static LiveTv2BaseActivity openLiveTvAndPlay() throws Exception {
        LiveTv2BaseActivity liveTv = openLiveTv();
        // The null checks come first so the && chain short-circuits before calling isPlaying on a
        // missing channel or player.
        assertTrue("plays", AppHost.pump(() -> LiveTvModel.holder.get().getCurrentChannel() != null
                && video(liveTv).getPlayer() != null && video(liveTv).getPlayer().isPlaying(), 20000));
        return liveTv;
    }

    /**
     * Looks up the video fragment by its container id in the support fragment manager; the cast
     * assumes the activity is a FragmentActivity.
     */
    private static LiveTvVideoFragment video(Activity live) {
        return (LiveTvVideoFragment) ((FragmentActivity) live).getSupportFragmentManager().findFragmentById(R.id.liveTv2VideoFragment);
    }

    /** The attributes of the last custom event of that name recorded after the first {@code from}. */
    private static Map<String, String> event(String name, int from) {
        List<EventBuilder> events = AnalyticsTracker.getInstance().getEvents();
        // Scanning from the newest entry backwards returns the latest matching event, and stops at
        // index from so earlier tests' events are skipped.
        for (int i = events.size() - 1; i >= from; i--) {
            if (events.get(i).getName().equals(name)) {
                return events.get(i).getAttributes();
            }
        }
        // Failing here, not returning null, names the missing event in the test report.
        throw new AssertionError("no " + name + " event");
    }

    /**
     * The latest showing dialog with that message, whether or not another stands above it: the
     * network notice that an in-home check answering late shows, say.
     */
    private static Dialog showing(String message) {
        Dialog found = null;
        // getShownDialogs can still list dismissed dialogs, so isShowing filters them; the loop
        // keeps the last match, which is the most recently shown one.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Dialogs with custom layouts may have no android.R.id.message view, hence the null
            // check before reading the text.
            TextView text = (TextView) dialog.findViewById(android.R.id.message);
            if (dialog.isShowing() && text != null && message.equals(text.getText().toString())) {
                found = dialog;
            }
        }
        return found;
    }

    private static boolean isShowing(String message) {
        return showing(message) != null;
    }

    /** Presses a button of the operator's message, as a person would once a notice above it is gone. */
    private static void answerMessage(int button) {
        // Asserts the result of answer, so a missing or unanswerable message fails at this call,
        // not later.
        assertTrue(AppHost.answer(showing(MESSAGE), button));
    }
}
