/*
 * Tests the developer preferences screen as reached through the shortcut intent that launching the
 * app broadcasts. The screen is driven like a person would use it: rows are tapped through the
 * list adapter, and the edit and list dialogs are answered through AppHost. The
 * DeveloperPreferenceStore keeps its old values while the screen is open and takes the new ones
 * only once the screen is destroyed. A cleared debuggable flag makes the screen show its refusal
 * dialog and close.
 */
package com.braranex.android.service;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceGroup;
import android.preference.PreferenceScreen;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.BHTV.AppHost;
import com.BHTV.R;
import com.braranex.android.service.devprefs.DeveloperPreferenceStore;
import com.braranex.android.service.devprefs.DeveloperPreferencesActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The developer preferences screen, opened through the launcher shortcut that the splash screen
 * installs: each preference shows its value, changes are read back when the screen closes, and a
 * release build gets the not-allowed dialog.
 */
@RunWith(RobolectricTestRunner.class)
@SuppressWarnings("deprecation")
public class DeveloperPreferencesTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void shortcutOpensTheScreenWhoseChangesAreReadBackWhenItCloses() throws Exception {
        ActivityController<DeveloperPreferencesActivity> controller = openFromShortcut();
        DeveloperPreferencesActivity screen = controller.get();
        // Robolectric's Application is debuggable by default, so the screen stays open.
        assertFalse("a debug build may use the screen", screen.isFinishing());
        assertEachPreferenceShowsItsValue(screen.getPreferenceScreen());
        DeveloperPreferenceStore store = DeveloperPreferenceStore.getInstance();
        assertTrue("a debug build turns these on, and each box shows it", store.isAllowVideoWithHdmiOutput() && store.isAllowVideoWithUsbDebug()
                && store.isDisableSslCertificateChecks() && store.isLogging());
        for (int key : new int[] {R.string.PREF_ALLOW_VIDEO_WITH_HDMI_OUTPUT, R.string.PREF_ALLOW_VIDEO_WITH_USB_DEBUG,
                R.string.PREF_DISABLE_SSL_CERTIFICATE_CHECKS, R.string.PREF_LOGGING}) {
            // The key string doubles as the failure message, which names the box that is
            // unchecked.
            assertTrue(app.getString(key), ((CheckBoxPreference) screen.findPreference(app.getString(key))).isChecked());
        }

        String interval = app.getString(R.string.PREF_LIVE_TV_CHANNEL_CHANGER_INTERVAL_SEC);
        // Tapping opens the EditTextPreference dialog; the text is set in its field and OK is
        // pressed, after which the summary shows the new value.
        tap(screen, interval);
        ((EditTextPreference) screen.findPreference(interval)).getEditText().setText("25");
        AppHost.answerDialog(DialogInterface.BUTTON_POSITIVE, 2000);
        assertEquals("25", screen.findPreference(interval).getSummary().toString());

        String vodDrm = app.getString(R.string.PREF_VOD_DRM_STATE);
        // A ListPreference summary starts with its stored value, here "useActivityConfig".
        assertTrue(screen.findPreference(vodDrm).getSummary().toString().startsWith("useActivityConfig"));
        tap(screen, vodDrm);
        AlertDialog choices = (AlertDialog) ShadowDialog.getLatestDialog();
        // Entry index 1 is the "true" choice in this list.
        shadowOf(choices).clickOnItem(1); // "true"
        choices.dismiss(); // the list posts its dismissal to the dialog's window, which the host leaves queued
        assertTrue(AppHost.pump(() -> "true".equals(screen.findPreference(vodDrm).getSummary().toString()), 2000));

        // While the screen is open the store still reads the old interval of 10.
        assertEquals(10, store.getLiveTvChannelChangerIntervalSec());
        controller.pause().stop().destroy();
        // Destroying the screen makes the store read the preferences again, so 25 and the DRM
        // choice now show.
        assertEquals(25, store.getLiveTvChannelChangerIntervalSec());
        assertTrue(store.isVodDrmEnabled());

        // A second screen built without the shortcut intent, used to empty the interval.
        ActivityController<DeveloperPreferencesActivity> again = Robolectric.buildActivity(DeveloperPreferencesActivity.class).setup();
        tap(again.get(), interval);
        ((EditTextPreference) again.get().findPreference(interval)).getEditText().setText("");
        AppHost.answerDialog(DialogInterface.BUTTON_POSITIVE, 2000);
        again.pause().stop().destroy();
        // An empty interval is not kept as zero; the store falls back to 10.
        assertEquals("an emptied interval reads as the default", 10, store.getLiveTvChannelChangerIntervalSec());
    }

    @Test
    public void releaseBuildGetsTheNotAllowedDialogThatClosesTheScreen() throws Exception {
        // Clearing the FLAG_DEBUGGABLE bit before the screen opens makes the app look like a
        // release build.
        app.getApplicationInfo().flags &= ~ApplicationInfo.FLAG_DEBUGGABLE;
        DeveloperPreferencesActivity screen = openFromShortcut().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Viewer Developer Settings can only be used with debug builds of the Viewer app.",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        AppHost.answerDialog(DialogInterface.BUTTON_POSITIVE, 2000);
        // Answering the refusal finishes the screen.
        assertTrue(screen.isFinishing());
    }

    /** Starts the app from the launcher, takes the shortcut its splash screen installs and opens it. */
    private ActivityController<DeveloperPreferencesActivity> openFromShortcut() throws Exception {
        AppHost.server();
        AppHost.launch();
        // Only the last install-shortcut broadcast is kept; if none was sent, shortcut stays null
        // and the check below throws NullPointerException.
        Intent shortcut = null;
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            if ("com.android.launcher.action.INSTALL_SHORTCUT".equals(sent.getAction())) {
                assertEquals("BHTV DEV", sent.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
                shortcut = sent.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
            }
        }
        assertEquals(DeveloperPreferencesActivity.class.getName(), shortcut.getComponent().getClassName());
        // The screen is built from the shortcut's own intent, as the launcher would start it.
        return Robolectric.buildActivity(DeveloperPreferencesActivity.class, shortcut).setup();
    }

    private static void assertEachPreferenceShowsItsValue(PreferenceGroup group) {
        for (int i = 0; i < group.getPreferenceCount(); i++) {
            Preference preference = group.getPreference(i);
            // String.valueOf turns a missing summary into "null", so an unset summary fails the
            // equality checks below.
            String summary = String.valueOf(preference.getSummary());
            if (preference instanceof PreferenceGroup) {
                assertEachPreferenceShowsItsValue((PreferenceGroup) preference);
            } else if (preference instanceof EditTextPreference && ((EditTextPreference) preference).getText() != null) {
                assertEquals(preference.getKey(), ((EditTextPreference) preference).getText(), summary);
            } else if (preference instanceof ListPreference) {
                // Only the start is compared, since a list summary can carry more after the value.
                assertTrue(preference.getKey() + ": " + summary, summary.startsWith(((ListPreference) preference).getValue()));
            }
        }
    }

    /** Taps the preference's row in the screen's list, as a person would. */
    private static void tap(DeveloperPreferencesActivity screen, String key) {
        PreferenceScreen root = screen.getPreferenceScreen();
        ListAdapter rows = root.getRootAdapter();
        for (int i = 0; i < rows.getCount(); i++) {
            // Rows are matched by identity with the preference object, and only rows in the root
            // adapter are searched.
            if (rows.getItem(i) == screen.findPreference(key)) {
                // The click goes through the screen's own handler, with the row index used as both
                // position and id and no row view.
                root.onItemClick(screen.getListView(), null, i, i);
                return;
            }
        }
        throw new AssertionError(key + " is not on the screen");
    }
}
