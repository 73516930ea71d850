package com.braranex.android.service;

import android.app.Application;
import android.graphics.drawable.BitmapDrawable;
import android.preference.PreferenceManager;

import com.BHTV.R;
import com.BHTV.stub.StubServer;
import com.braranex.android.service.analytics.Analytics;
import com.braranex.android.service.analytics.AnalyticsEvent;
import com.braranex.android.service.analytics.StartupHelper;
import com.braranex.android.service.auth.BhtvLoginService;
import com.braranex.android.service.auth.InvalidCredentialsException;
import com.braranex.android.service.capabilities.CapabilitiesService;
import com.braranex.android.service.config.ActivityConfigHolder;
import com.braranex.android.service.devprefs.DeveloperPreferenceStore;
import com.braranex.android.service.image.ImageTask;
import com.braranex.android.service.operatormessage.OperatorMsg;
import com.braranex.android.service.operatormessage.OperatorMsgService;
import com.braranex.android.service.stb.StbManager;
import com.braranex.android.util.async.ServiceUrls;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The service layer against the stand-in server: configuration, sign-in, capabilities and set-top
 * boxes, developer preferences, the event gateway, operator messages and images.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ServiceLayerTest {

    private StubServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = new StubServer().start(0);
        app = RuntimeEnvironment.getApplication();
        String root = server.getBaseUrl();
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(app.getString(R.string.PREF_ROOT_VIDEO_SERVICES), root)
                .putString(app.getString(R.string.PREF_MEDIA_SERVICES_ROOT), root)
                .commit();
        resetDeveloperPreferenceStore();
        ServiceManager.init(app, app);
        ServiceManager.clearAll();
        ActivityConfigHolder.CONFIG_HOLDER.get().fetchConfig(true);
        ServiceUrls.clearInstance();
        ServiceUrls.getInstance();
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        resetDeveloperPreferenceStore();
    }

    /**
     * Each test has a new Application, but the store keeps the first context it was given; it is
     * dropped before and after each test so every test reads its own preferences.
     */
    static void resetDeveloperPreferenceStore() throws Exception {
        java.lang.reflect.Field store = DeveloperPreferenceStore.class.getDeclaredField("__INSTANCE");
        store.setAccessible(true);
        store.set(null, null);
    }

    private String signIn(String user, String password) {
        final String[] outcome = new String[1];
        BhtvLoginService login = BhtvLoginService.SINGLETON.get();
        login.login(null, user, password, new BhtvLoginService.LoginCallback() {
            public void onSuccess() { outcome[0] = "ok"; }
            public void onError(Throwable t) { outcome[0] = t.getClass().getSimpleName(); }
        }, new android.webkit.WebView(app));
        // what LoginWebViewClient reports once the sign-in page has loaded
        String cookie = password.equals("demo1234") ? server.sessionCookieFor(user) : null;
        if (cookie != null) {
            login.saveCookies(cookie, cookie.substring(0, cookie.indexOf(';')));
            login.setInvalidCredentials(false);
        } else {
            login.clearCookies();
            login.setInvalidCredentials(true);
        }
        return outcome[0];
    }

    @Test
    public void configurationSignInCapabilitiesAndSetTopBoxes() throws Exception {
        assertEquals(server.getBaseUrl() + ActivityConfigHolder.CONFIG_HOLDER.get().getConfigRoot().getSettings().getCheckFeatureCapabilitiesV2Uri(),
                ServiceUrls.getInstance().getCheckFeatureCapabilitiesUrl());
        assertEquals(InvalidCredentialsException.class.getSimpleName(), signIn("demo", "wrong"));
        assertFalse(ServiceManager.isReady());
        assertEquals("ok", signIn("demo", "demo1234"));
        assertTrue(ServiceManager.isReady());
        assertTrue(BhtvLoginService.SINGLETON.get().hasSavedCredentials());
        assertEquals("demo", BhtvLoginService.SINGLETON.get().getUsername());

        CapabilitiesService.SERVICE.get().loadCapabilities(true);
        assertTrue(CapabilitiesService.SERVICE.get().canWatchLive());
        assertTrue(StbManager.holder.get().fetchStbRoot(true).getStbInfo().getSetTopBoxes().size() > 0);

        final boolean[] out = new boolean[1];
        BhtvLoginService.SINGLETON.get().logout(() -> out[0] = true);
        assertTrue(out[0]);
        assertFalse(ServiceManager.isReady());
        assertFalse(BhtvLoginService.SINGLETON.get().hasSavedCredentials());
    }

    @Test
    public void developerPreferenceIsReadBack() {
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(app.getString(R.string.PREF_LIVE_TV_CHANNEL_CHANGER_INTERVAL_SEC), "25")
                .putBoolean(app.getString(R.string.PREF_LOGGING), true)
                .commit();
        DeveloperPreferenceStore.getInstance().readPrefs();
        assertEquals(25, DeveloperPreferenceStore.getInstance().getLiveTvChannelChangerIntervalSec());
        assertTrue(DeveloperPreferenceStore.getInstance().isLogging());
    }

    @Test
    public void eventsReachTheGatewayWithTheSessionFields() throws Exception {
        assertEquals("ok", signIn("demo", "demo1234"));
        Analytics analytics = Analytics.holder.get();
        analytics.getSessionReporter().sendNewSessionId();
        analytics.getSessionReporter().sendLoginActionComplete(true, null, null);
        analytics.getErrorEventTracker().trackServiceError(500, "http://host/path?a=1", "Server Error", "Capabilities");
        StartupHelper.INSTANCE.markAutoLoadDone();
        analytics.getEventSender().flush();
        for (int i = 0; i < 100 && server.getGatewayPosts().isEmpty(); i++) {
            Thread.sleep(50);
        }
        List<String> posts = server.getGatewayPosts();
        assertFalse(posts.isEmpty());
        String post = posts.get(0);
        assertTrue(post.contains("\"sessionID\":\"" + analytics.getSessionInfo().getSessionId() + "\""));
        assertTrue(post.contains("\"applicationVersion\":\"3.4.0\""));
        assertTrue(post.contains("Session.loginActionComplete"));
        assertTrue(post.contains("\"responseCode\":500"));
        assertEquals(0, analytics.getEventSender().getPendingCount());
    }

    @Test
    public void eventsTheGatewayMissedAreRetriedInOrder() throws Exception {
        Analytics analytics = Analytics.holder.get();
        AnalyticsEvent first = AnalyticsEvent.create();
        first.functionName = "Test.first";
        AnalyticsEvent second = AnalyticsEvent.create();
        second.functionName = "Test.second";
        analytics.getEventSender().send(first);
        analytics.getEventSender().send(second);
        int port = server.getPort();
        server.stop();
        StartupHelper.INSTANCE.markAutoLoadDone();
        analytics.getEventSender().flush();
        Thread.sleep(500);
        assertEquals(2, analytics.getEventSender().getPendingCount());

        server.start(port);
        analytics.getEventSender().flush();
        for (int i = 0; i < 100 && server.getGatewayPosts().isEmpty(); i++) {
            Thread.sleep(50);
        }
        String post = server.getGatewayPosts().get(0);
        assertTrue(post.indexOf("Test.first") < post.indexOf("Test.second"));
        assertEquals(0, analytics.getEventSender().getPendingCount());
    }

    @Test
    public void operatorMessagesMatchTheDeviceAndShowOnce() throws Exception {
        OperatorMsgService service = OperatorMsgService.instance.get();
        service.refreshMessages();
        List<String> ids = new ArrayList<String>();
        for (OperatorMsg message : service.getActiveMessages()) {
            ids.add(message.getId());
        }
        assertEquals(1, ids.size());
        assertEquals("msg-maint-1", ids.get(0));
        service.recordShown(service.getActiveMessages().get(0));
        assertTrue(service.getActiveMessages().isEmpty());
    }

    @Test
    public void imageIsFetchedFromTheImageServer() throws Exception {
        final Object[] result = new Object[1];
        new ImageTask(server.getBaseUrl() + "/imageserver/image/poster?id=1", false, new ImageTask.ImageListener() {
            public void imageReady(String url, BitmapDrawable bitmap, Throwable exception, boolean cancelled) {
                result[0] = exception != null ? exception : bitmap;
            }
        }).submit();
        for (int i = 0; i < 100 && result[0] == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertNotNull(result[0]);
        assertTrue(String.valueOf(result[0]), result[0] instanceof BitmapDrawable);
    }
}
