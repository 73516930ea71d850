/*
 * A list preference that calls notifyChanged after its dialog closes. The screen then redraws the
 * row, so a summary built from the current value, as in the subclass, shows the new choice.
 */
package com.braranex.android.service.devprefs;

import android.content.Context;
import android.preference.ListPreference;
import android.util.AttributeSet;

/**
 * This ListPreference class refreshes its displayed summary when its dialog is closed.
 */
public class ListPreferenceThatDisplaysValue extends ListPreference {

    public ListPreferenceThatDisplaysValue(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ListPreferenceThatDisplaysValue(Context context) {
        super(context);
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        super.onDialogClosed(positiveResult);
        notifyChanged();
    }
}
