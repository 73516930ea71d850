package com.braranex.android.service.devprefs;

import android.content.Context;
import android.util.AttributeSet;

import com.BHTV.R;
import com.braranex.android.service.config.ActivityConfigHolder;

/**
 * This ListPreference class stores its value as a developer override and, when set to use the activity config,
 * shows the value currently taken from the activity config in its summary.
 */
public class ListPreferenceThatDisplaysActivityConfigValue extends ListPreferenceThatDisplaysValue {

    public ListPreferenceThatDisplaysActivityConfigValue(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ListPreferenceThatDisplaysActivityConfigValue(Context context) {
        super(context);
    }

    @Override
    public void setValue(String value) {
        // The store's tri-state override is updated before the saved value, so both agree when the
        // summary is redrawn.
        DeveloperPreferenceStore.getInstance().setOverride(super.getKey(), value);
        super.setValue(value);
    }

    @Override
    public CharSequence getSummary() {

        String summary = super.getSummary().toString();
        String boolString = getContext().getString(R.string.DevPrefBooleanUseActivityConfig);

        // Only in "use activity config" mode is the resolved config value shown, and only once a
        // config root is loaded.
        if (getValue().equalsIgnoreCase(boolString)) {
            ActivityConfigHolder configHolder = ActivityConfigHolder.CONFIG_HOLDER.get();
            if (configHolder.getConfigRoot() != null) {
                boolean value = DeveloperPreferenceStore.getInstance().resolveConfigFlag(super.getKey());
                summary = getValue() + ", currently: " + Boolean.toString(value).toUpperCase();
            }
        }

        return summary;
    }
}
