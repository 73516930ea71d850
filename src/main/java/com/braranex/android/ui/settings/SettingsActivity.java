/*
 * Lays out the settings screen and hands itself to the menu fragment as its `SettingsNavigator`.
 * It opens whatever page the menu asks for, inline on tablets or in `ContentsActivity` on phones.
 * It also signs the user out after confirmation and lets pages show and hide the base activity's
 * progress dialog.
 */
package com.braranex.android.ui.settings;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.BHTV.R;
import com.braranex.android.service.auth.BhtvLoginService;
import com.braranex.android.ui.base.LoggedInFragmentActivity;
import com.braranex.android.ui.login.LoginActivity;
import com.braranex.android.ui.navigation.NavigationBarHelper;
import com.braranex.android.ui.utils.DeviceUtils;
import com.braranex.android.util.AppLog;

/**
 * Hosts the settings menu. Phones open each page on its own screen; tablets show the page beside
 * the menu.
 */
public class SettingsActivity extends LoggedInFragmentActivity implements SettingsNavigator {
    private static final String TAG = SettingsActivity.class.getSimpleName();

    @Override
    protected void onCreateHook(Bundle savedInstanceState) {
        setContentView(R.layout.settings_activity);

        // The helper is not kept, so only the work its constructor does has any effect.
        new NavigationBarHelper(this);

        // The menu fragment is declared in `settings_activity`, so it can be found only after
        // `setContentView` above; without `setNavigator` its selections would reach no navigator.
        SettingsMenuFragment menuFragment = (SettingsMenuFragment) getSupportFragmentManager().findFragmentById(R.id.settingsMenuFragment);
        menuFragment.setNavigator(this);
    }

    @Override
    public void navigateTo(Class<?> fragmentClass) {
        AppLog.info(TAG, "navigateTo() fragment=", fragmentClass.getSimpleName());
        if (DeviceUtils.isTablet(this)) {
            try {
                // Needs a public no-argument constructor; if `newInstance` fails, the error is
                // logged and the detail pane keeps its current page.
                Fragment fragment = (Fragment) fragmentClass.newInstance();
                // `replace` keeps one page in the pane, and with no back stack entry Back leaves
                // the activity rather than the page.
                getSupportFragmentManager().beginTransaction().replace(R.id.settingsDetailContainer, fragment).commit();
            } catch (Exception e) {
                AppLog.error(TAG, e);
            }
        } else {
            ContentsActivity.start(this, fragmentClass);
        }
    }

    /**
     * Called once the sign-out is confirmed: signs out, then returns to the sign-in screen.
     */
    public void onLogoutDialogFinished() {
        BhtvLoginService.SINGLETON.get().logout(new BhtvLoginService.LogoutCallback() {
            @Override
            public void onComplete() {
                Intent intent = new Intent(SettingsActivity.this, LoginActivity.class);
                // `CLEAR_TASK` together with `NEW_TASK` empties the task, so Back from the sign-in
                // screen cannot return to settings.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            }
        });
    }

    public void showProgress(String message) {
        showProgressDialog(message);
    }

    public void hideProgress() {
        dismissProgressDialogs();
    }
}
