/*
 * An InputFilter that rejects a whole insertion if any inserted character is not a letter or
 * digit, so pasting "ab-1" inserts none of it.
 */
package com.braranex.android.ui.utils;

import android.text.InputFilter;
import android.text.Spanned;

public class AlphanumericInputFilter implements InputFilter {
    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        if(source != null) {
            for(int i = start; i < end; i++) {
                if(!Character.isLetterOrDigit(source.charAt(i))) {
                    return "";
                }
            }
        }
        // Returning null keeps the inserted text as typed; deletions arrive with an empty range
        // and always pass.
        return null;
    }
}
