package com.braranex.android.service;

import android.app.Application;
import android.preference.ListPreference;

import com.BHTV.R;
import com.braranex.android.service.devprefs.DeveloperPreferenceStore;
import com.braranex.android.service.devprefs.DeveloperPreferencesActivity;
import com.braranex.android.service.devprefs.EditTextPreferenceThatDisplaysValue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/**
 * The developer preferences screen shows each value and the store reads the changes back when
 * the screen closes.
 */
@RunWith(RobolectricTestRunner.class)
public class DeveloperPreferencesTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        ServiceLayerTest.resetDeveloperPreferenceStore();
        ServiceManager.init(app, app);
    }

    @After
    public void tearDown() throws Exception {
        ServiceLayerTest.resetDeveloperPreferenceStore();
    }

    @SuppressWarnings("deprecation")
    @Test
    public void preferenceChangedOnTheScreenIsReadBackWhenItCloses() {
        ActivityController<DeveloperPreferencesActivity> controller =
                Robolectric.buildActivity(DeveloperPreferencesActivity.class).setup();
        DeveloperPreferencesActivity activity = controller.get();

        EditTextPreferenceThatDisplaysValue root = (EditTextPreferenceThatDisplaysValue)
                activity.findPreference(app.getString(R.string.PREF_ROOT_VIDEO_SERVICES));
        assertEquals(app.getString(R.string.DevPrefRootVideoServicesDefault), root.getSummary().toString());
        root.setText("http://127.0.0.1:19999");
        assertEquals("http://127.0.0.1:19999", root.getSummary().toString());

        ListPreference vodDrm = (ListPreference) activity.findPreference(app.getString(R.string.PREF_VOD_DRM_STATE));
        assertEquals(app.getString(R.string.DevPrefBooleanUseActivityConfig), vodDrm.getValue());

        assertFalse(DeveloperPreferenceStore.getInstance().getRootVideoServices().equals("http://127.0.0.1:19999"));
        controller.pause().stop().destroy();
        assertEquals("http://127.0.0.1:19999", DeveloperPreferenceStore.getInstance().getRootVideoServices());
    }
}
