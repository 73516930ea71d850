package com.braranex.android.ui.livetv2;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.BHTV.AppHost;
import com.BHTV.R;
import com.braranex.android.service.ServiceManager;
import com.braranex.android.service.livestreaming.StreamingChannel;
import com.braranex.android.service.networkstatus.NetworkStatus;
import com.braranex.android.service.networkstatus.NetworkStatusService;
import com.braranex.android.service.stb.StbManager;
import com.braranex.android.service.stb.TuneStbTask;
import com.braranex.android.ui.channelchanger.PlayerController;
import com.braranex.android.ui.devicepopover.DevicePopover;
import com.braranex.android.ui.login.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Live TV, set-top boxes and network status, run from the app's start against the stand-in server:
 * a chosen channel plays; sort, filters and recents; captions; out of home refuses a home-only
 * channel; the device popover sets the default box and the box is tuned; full screen and back.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveTvJobTest {

    @Test
    public void phone() throws Exception {
        liveTvJobs();
    }

    @Test
    @Config(qualifiers = "sw600dp-w1024dp-h768dp-land")
    public void tablet() throws Exception {
        liveTvJobs();
    }

    private void liveTvJobs() throws Exception {
        AppHost.server();
        Activity a = signIn(AppHost.launch());

        // Live TV plays the channel asked for by TMS id
        Activity live = AppHost.start(new Intent(a, LiveTv2ActivityResolver.getActivityClass()).putExtra("tmsid", "10021"));
        final LiveTvModel model = LiveTvModel.holder.get();
        final PlayerController pc = model.getChannelChangeTask();
        assertTrue(AppHost.pump(() -> pc.currentStateIfIn(PlayerController.PlayerState.PLAYING) != null, 30000));
        assertEquals("10021", model.getCurrentChannel().getTmsId());
        final LiveTvVideoFragment video = (LiveTvVideoFragment) ((FragmentActivity) live).getSupportFragmentManager().findFragmentById(R.id.liveTv2VideoFragment);
        assertTrue(video.getPlayer().isPlaying());
        assertTrue(video.getPlayer().getStreamUrl().endsWith("/media/live/10021.m3u8?cellular=false"));

        // sort by channel number (kept), filters
        model.setSortOrder(LiveTvModel.SortOrder.ChannelNumber);
        int last = -1;
        for (StreamingChannel ch : model.getSortedChannels()) {
            assertTrue(ch.getChannelNumberInt() >= last);
            last = ch.getChannelNumberInt();
        }
        assertFalse(model.getSortedChannels().get(0).getLogoUrl().isEmpty());

        // a second channel: the first goes to the recents strip
        final StreamingChannel second = model.getSortedChannels().get(2);
        LiveTv2ChannelOpener.openChannel((LiveTv2BaseActivity) live, second, 2, false, false);
        assertTrue(AppHost.pump(() -> model.getCurrentChannel() == second && video.getPlayer().isPlaying(), 20000));
        assertEquals("10021", model.getRecentlyViewedChannels().get(1).getTmsId());
        final ViewGroup cells = (ViewGroup) live.findViewById(R.id.liveTvRecentChannelsContainer);
        assertTrue(AppHost.pump(() -> cells.getChildCount() == 1, 5000));

        // accessibility dialog: captions on
        live.findViewById(R.id.accessibilityControls).performClick();
        AppHost.pump(() -> ShadowDialog.getLatestDialog() != null, 2000);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((CompoundButton) dialog.findViewById(R.id.closedCaptionToggleButton)).setChecked(true);
        assertTrue(video.getPlayer().isClosedCaptionsEnabled());
        dialog.dismiss();

        // out of home (Wi-Fi): a channel not available out of home is refused with a dialog
        AppHost.server().liveGuide().setNetworkStatus("OUT_OF_HOME_WIFI");
        NetworkStatusService.instance.get().refreshStatus();
        assertTrue(AppHost.pump(() -> NetworkStatusService.instance.get().getStatus() == NetworkStatus.OUT_OF_HOME_WIFI, 10000));
        StreamingChannel homeOnly = null;
        for (StreamingChannel ch : model.getSortedChannels()) if (!ch.isAvailableOutOfHome()) homeOnly = ch;
        LiveTv2ChannelOpener.openChannel((LiveTv2BaseActivity) live, homeOnly, 0, false, false);
        AppHost.pump(() -> false, 500);
        TextView message = (TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertTrue(message.getText().toString().contains(homeOnly.getCallSign()));
        assertEquals(second, model.getCurrentChannel());

        // back home, acknowledged: playback resumes
        AppHost.server().liveGuide().setNetworkStatus("IN_HOME");
        NetworkStatusService.instance.get().refreshStatus();
        assertTrue(AppHost.pump(() -> NetworkStatusService.instance.get().getStatus() == NetworkStatus.IN_HOME, 10000));
        NetworkStatusService.instance.get().acknowledgeStatus();
        assertTrue(AppHost.pump(() -> video.getPlayer().isPlaying(), 10000));

        // device popover sets the default box; the box is tuned (POST to the tune URL)
        StbManager stbs = StbManager.holder.get();
        if (stbs.getStbRoot() == null) stbs.fetchStbRoot(false);
        final boolean[] changed = {false};
        DevicePopover popover = new DevicePopover(live.findViewById(R.id.liveTv2RootLayout), () -> changed[0] = true, true);
        Field tracksField = DevicePopover.class.getDeclaredField("tracks");
        tracksField.setAccessible(true);
        ViewGroup tracks = (ViewGroup) tracksField.get(popover);
        String before = stbs.getDefaultStb().getMacAddress();
        tracks.getChildAt(tracks.getChildCount() - 1).performClick();
        assertTrue(changed[0]);
        assertFalse(before.equals(stbs.getDefaultStb().getMacAddress()));
        int tunesBefore = AppHost.server().liveGuide().getTuneRequests().size();
        final Object[] tuned = {null};
        new TuneStbTask(stbs.getDefaultStb(), 7, (response, thrown, cancelled) -> tuned[0] = response != null ? response : thrown);
        assertTrue(AppHost.pump(() -> tuned[0] != null, 10000));
        assertEquals(tunesBefore + 1, AppHost.server().liveGuide().getTuneRequests().size());
        assertEquals(7, AppHost.server().liveGuide().getTuneRequests().get(tunesBefore).value);

        // full screen and back
        if (live instanceof LiveTv2PhoneActivity) {
            Configuration config = new Configuration(live.getResources().getConfiguration());
            config.orientation = Configuration.ORIENTATION_LANDSCAPE;
            live.onConfigurationChanged(config);
            assertTrue(model.isFullScreen());
            config.orientation = Configuration.ORIENTATION_PORTRAIT;
            live.onConfigurationChanged(config);
        } else {
            model.notifyPlaybackRequested();
            assertTrue(AppHost.pump(() -> model.isFullScreen(), 10000));
            live.onBackPressed();
        }
        assertTrue(AppHost.pump(() -> model.isMiniGuide() && video.getPlayer().isPlaying(), 10000));
    }

    /** Signs in through the login screen, following the screens the app starts. */
    private static Activity signIn(Activity a) throws Exception {
        for (int i = 0; i < 6 && !ServiceManager.isReady(); i++) {
            if (a instanceof LoginActivity) {
                ((EditText) a.findViewById(R.id.loginUsername)).setText("demo");
                ((EditText) a.findViewById(R.id.loginPassword)).setText("demo1234");
                ((Button) a.findViewById(R.id.loginButton)).performClick();
            }
            a = AppHost.next(20000);
        }
        assertTrue(AppHost.pump(ServiceManager::isReady, 20000));
        assertNotNull(a);
        return a;
    }
}
