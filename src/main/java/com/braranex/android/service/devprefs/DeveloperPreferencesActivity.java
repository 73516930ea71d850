/*
 * Shows the developer settings screen from R.xml.developer_preferences, which edits the default
 * SharedPreferences directly. On non-debug builds it covers the screen with a dialog that can only
 * close it. When the screen is destroyed it makes DeveloperPreferenceStore re-read storage, so its
 * getters reflect the edits. Code that copied a value earlier may still need an app restart.
 */
package com.braranex.android.service.devprefs;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.BHTV.R;
import com.braranex.android.util.ActivityUtils;

/**
 * Allows DEV access to hidden settings to allow easier testing.
 */
public class DeveloperPreferencesActivity extends PreferenceActivity {

    /**
     * The dialog's only button closes the whole activity, not just the dialog.
     */
    private DialogInterface.OnClickListener dismissListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int id) {
            finish();
        }

    };

    /** Called when the activity is first created. */
    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // With readAgain false, XML defaults are written only once, so values the user edited are
        // not reset on later visits.
        PreferenceManager.setDefaultValues(this, R.xml.developer_preferences, false);
        addPreferencesFromResource(R.xml.developer_preferences);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Checked on every resume, so returning to the screen shows the dialog again.
        if (!ActivityUtils.isDebugBuild(this)) {

            new AlertDialog.Builder(this)
                    .setTitle("Not Allowed")
                    .setMessage(
                            "Viewer Developer Settings can only be used with debug builds of the Viewer app.")
                    .setCancelable(false)
                    .setPositiveButton("OK", dismissListener)
                    .show();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Needs DeveloperPreferenceStore.initialize to have run in this process.
        DeveloperPreferenceStore prefs = DeveloperPreferenceStore.getInstance();
        prefs.readPrefs();

        Toast.makeText(this,
                       "You may need to stop and restart app after some developer setting changes",
                       Toast.LENGTH_LONG).show();
    }
}
