package com.braranex.android.service.devprefs;

import android.content.Context;
import android.preference.EditTextPreference;
import android.util.AttributeSet;

/**
 * This EditTextPreference class replaces the standard summary-field with a summary-field that displays the current preference value.
 *
 * This class relies on the android:summary containing the conversion specifier for a string.
 */
public class EditTextPreferenceThatDisplaysValue extends EditTextPreference {

    public EditTextPreferenceThatDisplaysValue(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public EditTextPreferenceThatDisplaysValue(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public EditTextPreferenceThatDisplaysValue(Context context) {
        super(context);
        init();
    }

    private void init() {
    }

    @Override
    public CharSequence getSummary() {
        // The summary is used as a format string with the text as its argument; if either is null
        // the raw summary is shown.
        String summary = getText()
                == null ? null : super.getSummary() == null ? null : String
                .format(super.getSummary().toString(),
                        getText());
        return summary == null ? super.getSummary() : summary;
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        super.onDialogClosed(positiveResult);
        // Forces the summary to be rebuilt with the new value.
        notifyChanged();
    }
}
