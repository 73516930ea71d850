/*
 * Starts the application class that the manifest names and checks what its start-up leaves in
 * place: the service context, the developer store with its default font, a non-null c_2 instance,
 * and a log line that reaches a_2's lines.
 */
package com.braranex.android.service;

import android.app.Application;

import com.BHTV.R;
import com.braranex.android.service.devprefs.DeveloperPreferenceStore;
import com.braranex.android.ui.base.BHNApplication;
import com.braranex.android.util.AppLog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The application as the manifest names it: services set up, developer preferences read, the
 * crash log started and fed by the log.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void applicationSetsUpServicesPreferencesAndCrashLog() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof BHNApplication);
        assertNotNull(ServiceManager.getAppContext());
        assertEquals(app.getString(R.string.DevPrefDefaultFontDefault), DeveloperPreferenceStore.getInstance().getDefaultFont());
        assertNotNull(a.a.a.a.c_2.getInstance());

        // Logged at warn level, so the captured line carries the level letter W before the tag.
        AppLog.warn("AppStartTest", "reaches the crash log");
        List<String> lines = com.c.a.a_2.getLines();
        // Only the end of the last line is compared, so whatever comes before the level letter is
        // free to vary; with no lines at all, get(-1) throws IndexOutOfBoundsException.
        assertTrue(lines.get(lines.size() - 1).endsWith(" W AppStartTest reaches the crash log"));
    }
}
