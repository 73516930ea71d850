/*
 * Shows a full-screen secure Wi-Fi prompt, locked to landscape on tablets and portrait elsewhere.
 * A checkbox writes a "don't show again" preference at once. The continue button returns RESULT_OK
 * to the caller. Callers use the static shouldShowSecurePrompt check before launching it. That
 * check reads the same preference together with a separate "installed" flag.
 */
package com.braranex.android.ui.login;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.CheckBox;

import com.BHTV.R;
import com.braranex.android.service.Preferences;
import com.braranex.android.ui.utils.DeviceUtils;

/**
 * Full-screen prompt about secure Wi-Fi; back is disabled, so the layout's continue button is the
 * only way out.
 */
public class BhnSecureActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_bhn_secure);

        // The orientation is requested right after the layout is set. On a tablet this gives
        // SENSOR_LANDSCAPE, so the screen can still flip between the two landscape directions.
        setRequestedOrientation(getScreenOrientation());

        CheckBox checkBox = (CheckBox) findViewById(R.id.doNotShowCheckBox);

        // Each click stores the box's current state, so unchecking clears the flag again. The
        // preference is saved right away, even if the user never presses continue.
        checkBox.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                CheckBox checkBox = (CheckBox) v;
                if (checkBox.isChecked()) {
                    setDontShowAgain(true);
                } else {
                    setDontShowAgain(false);
                }
            }
        });

        // Continuing hands the result back to the SplashScreen, which goes on with the login
        findViewById(R.id.secureContinueButton).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // user not allowed to back out
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(c.a.a.a.b_2.a(newBase));
    }

    /**
     * Returns true only on API 18 or later, and only when neither preference is set. Missing keys
     * default to false, so a fresh install on API 19 shows the prompt. A device below API 18 never
     * shows it.
     */
    public static boolean shouldShowSecurePrompt() {
        if (Build.VERSION.SDK_INT >= 18) {
            Boolean dontAsk = Preferences.holder.get().getBooleanOrDefault("secureWifiDontShowAgain", false);
            Boolean installed = Preferences.holder.get().getBooleanOrDefault("secureWifiInstalled", false);

            return !dontAsk && !installed;
        } else {
            return false;
        }
    }

    /**
     * Writes the same key that shouldShowSecurePrompt reads. Renaming one side without the other
     * would make the checkbox have no effect.
     */
    private void setDontShowAgain(boolean dontShow) {
        Preferences.holder.get().setBoolean("secureWifiDontShowAgain", dontShow);
    }

    public int getScreenOrientation() {
        final boolean isTablet = DeviceUtils.isTablet(this.getBaseContext());

        final int orientation;
        if (isTablet) {
            orientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
        } else {
            orientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
        }
        return orientation;
    }
}
