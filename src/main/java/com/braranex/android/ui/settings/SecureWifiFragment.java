/*
 * Shows the secure Wi-Fi page and binds its check box to a stored boolean preference. It reports
 * the page to analytics as shown on resume and as closed on stop. Every use of `Preferences` and
 * `Analytics` is guarded by `ServiceManager.isReady()`; when that is false the page still shows,
 * but the check box is left unbound and nothing is reported.
 */
package com.braranex.android.ui.settings;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.BHTV.R;
import com.braranex.android.service.Preferences;
import com.braranex.android.service.ServiceManager;
import com.braranex.android.service.analytics.Analytics;
import com.braranex.android.service.analytics.AnalyticsEnums;

/**
 * Settings page about secure Wi-Fi; its check box is the same "do not show again" choice that the
 * secure Wi-Fi prompt at start offers.
 */
public class SecureWifiFragment extends Fragment {
    /**
     * A missing value reads as false, so the choice counts as unset until the box is ticked.
     */
    private static final String dontShowAgainKey = "secureWifiDontShowAgain";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.settings_secure_wifi_fragment, null);

        if (ServiceManager.isReady()) {
            CheckBox checkBox = (CheckBox) v.findViewById(R.id.secureWifiDontShowCheckBox);
            checkBox.setChecked(Preferences.holder.get().getBooleanOrDefault(dontShowAgainKey, false));
            checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A `CheckBox` has already flipped its state when the click listener runs, so
                    // `isChecked()` gives the new choice; here `v` is the check box, not the
                    // inflated page.
                    Preferences.holder.get().setBoolean(dontShowAgainKey, ((CheckBox) v).isChecked());
                }
            });
        }
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (ServiceManager.isReady()) {
            Analytics.holder.get().getSettingsReporter().sendViewShown(AnalyticsEnums.ViewName.bhnSecureWifi,
                    AnalyticsEnums.PresentationType.page, AnalyticsEnums.DisplayType.plain);
        }
    }

    @Override
    public void onStop() {
        if (ServiceManager.isReady()) {
            // Sent before `super.onStop()`, as the closing pair of the shown event sent from
            // `onResume`.
            Analytics.holder.get().getSettingsReporter().sendViewClosed(AnalyticsEnums.CloseReason.userViewInteraction);
        }
        super.onStop();
    }
}
