package com.braranex.android.ui.search;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

/**
 * A custom "Clear History" button for use with the AutoCompleteTextView.
 */
public class SearchClearHistoryButton extends Button {

    // Lifecycle

    public SearchClearHistoryButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        configure();
    }

    public SearchClearHistoryButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        configure();
    }

    public SearchClearHistoryButton(Context context) {
        super(context);
        configure();
    }

    // Private

    private void configure() {
        setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
            	// Assumes some search field has opened its dropdown; if there is no active
            	// instance this call fails.
            	SearchAutoCompleteTextView.getActiveInstance().clearSearchHistory();
            }
        });
    }
}
