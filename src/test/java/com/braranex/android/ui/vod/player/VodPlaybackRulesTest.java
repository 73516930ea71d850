/*
 * Runs under Robolectric against the stub server that AppHost provides. Before each test, the
 * setup stores a session cookie for the user demo and rebuilds the config, URL and VOD singletons
 * from that server. Each test then drives VodManager or VodAdReporter directly. It checks both the
 * app-side result and what the stub server recorded, such as bookmarks and ad beacons.
 */
package com.braranex.android.ui.vod.player;


import com.BHTV.AppHost;
import com.BHTV.R;
import com.BHTV.stub.StubServer;
import com.braranex.android.service.Preferences;
import com.braranex.android.service.config.ActivityConfigHolder;
import com.braranex.android.service.entitlements.EntitlementNetworkListsRepository;
import com.braranex.android.service.vod.VodEvent;
import com.braranex.android.service.vod.VodInProgressEvent;
import com.braranex.android.service.vod.VodManager;
import com.braranex.android.service.vod.VodRecentlyWatchedManager;
import com.braranex.android.service.vod.VodStreamingUrl;
import com.braranex.android.ui.utils.SeekBarWithAds;
import com.braranex.android.util.async.ServiceUrls;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The rules that On Demand playback rests on: the bookmark threshold, ad breaks holding seeks and
 * bookmarks to their start, and the IPVS stream type falling back after a failure.
 */
@RunWith(RobolectricTestRunner.class)
public class VodPlaybackRulesTest {

    /**
     * Set anew in the setup and read by the tests to see the bookmarks and beacons the app sent.
     */
    private StubServer server;

    /** The services as signing in leaves them, made anew: their holders keep an earlier test's server address. */
    @Before
    public void signedInServices() throws Exception {
        server = AppHost.server();
        // The cookie is stored before the config is fetched, so every call below runs as the user
        // demo.
        Preferences.holder.get().setString("Cookie", server.sessionCookieFor("demo"));
        ServiceUrls.clearInstance();
        ActivityConfigHolder.CONFIG_HOLDER.clear();
        ActivityConfigHolder.CONFIG_HOLDER.get().fetchConfig(true);
        // Cleared a second time after the fetch, so any ServiceUrls instance made during it is
        // dropped and the next one is built from the new config.
        ServiceUrls.clearInstance();
        VodManager.instance.clear();
        EntitlementNetworkListsRepository.provider.clear();
    }

    @Test
    public void aBookmarkIsSavedOnlyFromTheThresholdOn() throws Exception {
        VodRecentlyWatchedManager tracker = VodManager.instance.get().getPlaybackTracker();
        // At 29 of 2700 seconds the event is below the threshold: the save returns null, and
        // neither the server nor the tracker gets a bookmark.
        assertNull(tracker.saveInProgressEvent(new VodInProgressEvent().setAssetId(1003).setDurationSec(2700).setPositionSec(29)));
        assertNull(server.vod().getBookmarks("demo").get(1003L));
        assertNull(tracker.findByAssetId(1003));

        // One second later, at 30, the save returns a result and the server stores 30 as the
        // bookmark.
        assertNotNull(tracker.saveInProgressEvent(new VodInProgressEvent().setAssetId(1003).setDurationSec(2700).setPositionSec(30)));
        assertEquals(30, server.vod().getBookmarks("demo").get(1003L).positionSec);
        assertEquals(1003, tracker.getInProgressEvents().get(0).getAssetId());
    }

    @Test
    public void anAdBreakHoldsSeeksAndBookmarksToItsStart() throws Exception {
        VodAdReporter ads = new VodAdReporter();
        SeekBarWithAds bar = new SeekBarWithAds(RuntimeEnvironment.getApplication());
        ads.setSeekBar(bar);
        // Fed through the same timed-metadata callback the player calls for a custom playlist tag:
        // percentile 0 at 900000 opens the break and percentile 100 at 960000 closes it.
        ads.onTimedMetadata2("#[ADEVENT]", beacon(0), 1, 900000);
        ads.onTimedMetadata2("#[ADEVENT]", beacon(100), 2, 960000);

        bar.setMax(100);
        bar.setProgress(50);
        // Progress 50 of 100 over 2640000 gives a target of 1320000; from 600000 that passes the
        // break start at 900000, so the seek is held there.
        assertEquals("a forward seek over the break stops at its start", 900000, ads.adjustSeekTarget(bar, 2640000, 600000));
        // Once the position reaches the break end at 960000, the held target 1320000 comes back.
        assertEquals("then goes on to the target once the break is over", 1320000, ads.clearFastForwardIfReached(960000));
        bar.setProgress(10);
        // Progress 10 gives 264000; from 1320000 this is a backward seek across the break, and it
        // is not held.
        assertEquals(264000, ads.adjustSeekTarget(bar, 2640000, 1320000));

        // 930000 lies between 900000 and 960000, so the reporter is inside the break.
        ads.reportAdEvents(930000, 900000);
        assertTrue(ads.isInAdBreak());
        assertEquals(900000, ads.adjustBookmarkForAds(930000));
        AppHost.devPref(R.string.PREF_DAI_VOD_BOOKMARK_SET_DISABLED, true);
        assertEquals("unless the setting lets a bookmark fall inside an ad", 930000, ads.adjustBookmarkForAds(930000));

        // 961000 is just past the break end at 960000.
        ads.reportAdEvents(961000, 930000);
        assertFalse(ads.isInAdBreak());
        // Beacons reach the server asynchronously, so this polls for up to 20000 until both have
        // arrived.
        assertTrue(AppHost.pump(() -> server.vod().getAdBeacons().size() == 2, 20000));
        assertTrue(server.vod().getAdBeacons().get(0).contains("percentile1=0&assetid1=ad-102"));
        assertTrue(server.vod().getAdBeacons().get(1).contains("percentile1=100&assetid1=ad-102"));
    }

    @Test
    public void theIpvsStreamFallsBackToAPlainStreamAfterAFailure() throws Exception {
        VodManager vod = VodManager.instance.get();
        VodEvent lowTide = vod.getAsset("/nationalnavigation/V1/symphoni/event/theplatformmediaid/1001").getEvents().get(0);
        VodStreamingUrl first = vod.getStreamUrlIpvs(lowTide);
        assertTrue(first.isDAI());
        assertFalse("DRM is off in the config", first.isDRM());
        // After the first failure a stream type is still left, and the next IPVS URL comes back
        // without DAI.
        vod.playbackHasFailed(lowTide);
        assertTrue(vod.isStreamTypeAvailable(lowTide));
        VodStreamingUrl second = vod.getStreamUrlIpvs(lowTide);
        assertFalse(second.isDAI());
        // A second failure on the plain stream leaves no stream type for the event.
        vod.playbackHasFailed(lowTide);
        assertFalse(vod.isStreamTypeAvailable(lowTide));
    }

    /**
     * Builds a beacon URL on the stub server for ad asset ad-102, the asset that the recorded
     * beacons are checked for.
     */
    private String beacon(int percentile) throws Exception {
        return server.getBaseUrl() + "/ads/beacon?percentile1=" + percentile + "&assetid1=ad-102&providerid1=ALPHA&asset=1001";
    }
}
