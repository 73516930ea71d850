package com.braranex.android.ui.utils;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentTransaction;

import com.BHTV.R;
import com.braranex.android.util.AppLog;

/**
 * Generic dialog fragment using the translucent dialog theme.
 */
public class TranslucentDialogFragment extends DialogFragment {
    private final String logTag = getClass().getSimpleName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style must be set in onCreate, before the dialog is built, for the theme to apply.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.Theme_Dialog_Translucent);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Builds a new dialog using the theme set in onCreate.
        return super.onCreateDialog(savedInstanceState);
    }

    
    //Same as the parent, except that a failure is logged instead of thrown.
    @Override
    public int show(FragmentTransaction transaction, String tag) {
        int response = 0;
        try {
            response = super.show(transaction, tag);
        } catch (Throwable t) {
            AppLog.error(logTag, "Exception " + t);
        }
        return response;
    }

}
