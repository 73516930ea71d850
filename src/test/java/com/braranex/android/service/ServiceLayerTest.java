/*
 * Robolectric tests of the service layer, each run against its own new StubServer. setUp writes
 * the server's address into the video and media service roots, then initialises ServiceManager,
 * clears its services and forces a configuration fetch. Only after that does it recreate
 * ServiceUrls. tearDown stops the server and drops the developer preference store again.
 */
package com.braranex.android.service;

import android.app.Application;
import android.preference.PreferenceManager;

import com.BHTV.R;
import com.BHTV.stub.StubServer;
import com.braranex.android.service.analytics.Analytics;
import com.braranex.android.service.analytics.AnalyticsEvent;
import com.braranex.android.service.analytics.StartupHelper;
import com.braranex.android.service.config.ActivityConfigHolder;
import com.braranex.android.service.devprefs.DeveloperPreferenceStore;
import com.braranex.android.service.http.HttpRequest;
import com.braranex.android.service.operatormessage.OperatorMsg;
import com.braranex.android.service.operatormessage.OperatorMsgService;
import com.braranex.android.util.Utf8FailoverCharset;
import com.braranex.android.util.async.ServiceUrls;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Rules the jobs rest on, against the stand-in server: the event gateway keeps and retries what it
 * missed, operator messages are filtered by the device and the last five shown stay hidden.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ServiceLayerTest {

    private StubServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port, and getBaseUrl then reports the port that was
        // actually bound.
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
        // The field is found by its private name. If it is renamed, getDeclaredField throws
        // NoSuchFieldException and setUp fails for every test.
        java.lang.reflect.Field store = DeveloperPreferenceStore.class.getDeclaredField("__INSTANCE");
        store.setAccessible(true);
        store.set(null, null);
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
        // The port is kept so the restart binds the same one. StubServer made the configuration
        // settings listed in absoluteKeys absolute with this host and port.
        int port = server.getPort();
        server.stop();
        StartupHelper.INSTANCE.markAutoLoadDone();
        analytics.getEventSender().flush();
        Thread.sleep(500);
        assertEquals(2, analytics.getEventSender().getPendingCount());

        // start() binds a new HttpServer but keeps this StubServer's recorded lists, so
        // gatewayPosts is the same list after the outage.
        server.start(port);
        analytics.getEventSender().flush();
        // Polls at most 100 times at 50 ms, about 5 s. If no post arrives, get(0) throws and the
        // test fails.
        for (int i = 0; i < 100 && server.getGatewayPosts().isEmpty(); i++) {
            Thread.sleep(50);
        }
        // StubServer stores a gateway post only when its Basic Authorization header matches the
        // eventGateway user name and password in the configuration settings.
        String post = server.getGatewayPosts().get(0);
        assertTrue(post.indexOf("Test.first") < post.indexOf("Test.second"));
        assertEquals(0, analytics.getEventSender().getPendingCount());
    }

    /** A lead byte without its continuation passes through as a char, and the input is only read. */
    @Test
    public void strayLeadBytesPassThroughAReadOnlyBuffer() {
        // A read-only buffer has no accessible array (hasArray() is false), so the decoder passes
        // only if it reads through the buffer itself.
        byte[] bytes = {(byte) 0xC3, 'A', (byte) 0xE2, 'B', (byte) 0xE2, (byte) 0x82, 'C', (byte) 0xC3, (byte) 0xA9};
        assertEquals("\u00C3A\u00E2B\u00E2\u0082C\u00E9",
                new Utf8FailoverCharset().decode(ByteBuffer.wrap(bytes).asReadOnlyBuffer()).toString());
    }

    @Test
    public void operatorMessagesMatchTheDeviceAndTheLastFiveShownStayHidden() throws Exception {
        // StubServer returns its operator message list unfiltered, so the app side alone narrows
        // it to msg-maint-1.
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

        // Remembered across a restart, but only the last five shown.
        OperatorMsgService restarted = new OperatorMsgService();
        restarted.refreshMessages();
        assertTrue(restarted.getActiveMessages().isEmpty());
        // Worked case: the shown history is msg-maint-1 followed by other-1 to other-5. Keeping
        // only the last five leaves just the others, so msg-maint-1 is active again without a new
        // refresh.
        for (int i = 1; i <= 5; i++) {
            restarted.recordShown(HttpRequest.getGson().fromJson("{\"id\":\"other-" + i + "\"}", OperatorMsg.class));
        }
        assertEquals("msg-maint-1", restarted.getActiveMessages().get(0).getId());
    }
}
