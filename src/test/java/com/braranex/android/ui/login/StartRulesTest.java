/*
 * Checks two rules the app start depends on: the text NetworkDialogFactory chooses for each
 * network status, and the first screen a tablet opens after sign-in. Dialog texts are read by
 * building, showing and dismissing a dialog for one set of inputs at a time. The tablet test calls
 * LoginNavigator.navigateFromSplash again after each change to the saved screen or capabilities
 * and reads the intent it started.
 */
package com.braranex.android.ui.login;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import com.BHTV.AppHost;
import com.BHTV.R;
import com.braranex.android.service.capabilities.CapabilitiesService;
import com.braranex.android.service.networkstatus.NetworkStatus;
import com.braranex.android.service.networkstatus.NetworkStatusService;
import com.braranex.android.ui.base.NetworkDialogFactory;
import com.braranex.android.ui.guide.GuideActivity;
import com.braranex.android.ui.livetv2.LiveTv2TabletActivity;
import com.braranex.android.ui.rdvr2.Rdvr2Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Rules the start rests on: the network dialogs' texts, and the first screen on a tablet.
 */
@RunWith(RobolectricTestRunner.class)
public class StartRulesTest {

    @Test
    public void networkDialogsPickTheirTextByStatusAndFillInTheNetwork() throws Exception {
        AppHost.server();
        // A plain activity and a splash that is only created, not set up, give the same call two
        // hosts. The not-connected text differs between them.
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        Activity splash = Robolectric.buildActivity(SplashScreen.class).create().get();
        assertEquals(splash.getString(R.string.oohNotConnectedSplashMsg), message(splash, NetworkStatus.NOT_CONNECTED, null, null, false));
        assertEquals(screen.getString(R.string.wifi_error_message), message(screen, NetworkStatus.NOT_CONNECTED, null, null, false));
        assertEquals("You are on a Wi-Fi network outside your home (SSID: Cafe). ESPN is available here.",
                message(screen, NetworkStatus.OUT_OF_HOME_WIFI, "ESPN", "Cafe", true));
        assertEquals("ESPN is only available on your home network.", message(screen, NetworkStatus.OUT_OF_HOME_WIFI, "ESPN", "Cafe", false));
        // With no network name or SSID the text still gets built and contains this fragment.
        assertTrue(message(screen, NetworkStatus.OUT_OF_HOME_WIFI, null, null, true).contains("network Not Found, away"));
        assertEquals("You are on a cellular network. ESPN is not available here.", message(screen, NetworkStatus.OUT_OF_HOME_CELL, "ESPN", null, false));
        assertEquals("Video is not available on this cellular carrier. ESPN is available on Wi-Fi.",
                message(screen, NetworkStatus.OUT_OF_HOME_CARRIER_BLOCKED, "ESPN", null, true));
        // All inputs are null or false here, so every status must still produce some text without
        // any fill-ins.
        for (NetworkStatus status : NetworkStatus.values()) {
            assertFalse(status.name(), message(screen, status, null, null, false).isEmpty());
        }
    }

    @Test
    @Config(qualifiers = "sw800dp-w1280dp-h800dp-xlarge-land")
    public void onATabletTheFirstScreenIsTheLastOneUsedIfAllowedElseLiveTv() throws Exception {
        Activity first = AppHost.signIn();
        // Live TV is passed over until the in-home check allows video; signing in waits for that check to answer
        assertTrue(NetworkStatusService.instance.get().getStatus().isVideoAllowed());
        LoginNavigator.navigateFromSplash(first, false);
        // Nothing has been saved as the last screen yet, so Live TV is the default.
        assertEquals(LiveTv2TabletActivity.class.getName(), nextStarted());

        LoginNavigator.saveLastActivity(GuideActivity.class);
        LoginNavigator.navigateFromSplash(first, false);
        assertEquals(GuideActivity.class.getName(), nextStarted());

        // a box without DVR: the DVR screen, last used, is passed over
        LoginNavigator.saveLastActivity(Rdvr2Activity.class);
        // With DVR turned off, the saved DVR screen no longer counts, and the choice falls back to
        // Live TV.
        CapabilitiesService.SERVICE.get().setNoStbDvrCapability();
        LoginNavigator.navigateFromSplash(first, false);
        assertEquals(LiveTv2TabletActivity.class.getName(), nextStarted());
    }

    /**
     * The final false is passed the same way in every case. The dialog is shown so its message
     * view exists, and it is dismissed so each call reads only its own dialog.
     */
    private static String message(Activity activity, NetworkStatus status, String network, String ssid, boolean available) {
        Dialog dialog = NetworkDialogFactory.createNetworkDialog(activity, status, network, ssid, available, false);
        dialog.show();
        String text = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        dialog.dismiss();
        return text;
    }

    private static String nextStarted() {
        // This fails with a NullPointerException if no activity was started, so each assertion
        // covers only the navigation call just before it.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName();
    }
}
