package com.braranex.android.ui.search;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.braranex.android.service.search.SearchManager;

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
            	// Acts on the search field that last opened its dropdown; with none, the history is
            	// cleared directly.
            	if (SearchAutoCompleteTextView.getActiveInstance() != null)
            		SearchAutoCompleteTextView.getActiveInstance().clearSearchHistory();
            	else
            		SearchManager.manager.get().clearSearchHistory();
            }
        });
    }
}
