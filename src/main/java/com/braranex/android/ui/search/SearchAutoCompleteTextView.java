/*
 * Provides a search input field that offers the saved search history as an autocomplete dropdown.
 * configure attaches the listeners only at runtime, and only if ServiceManager is ready when the
 * view is constructed. Pressing Enter or choosing a history row passes the trimmed text to the
 * SearchQueryListener, hides the keyboard, clears the field after a delay, and rebuilds the
 * history adapter. A static activeInstance records which field last showed its dropdown and is
 * cleared when that field's window is hidden, so that SearchClearHistoryButton can reach that
 * field.
 */
package com.braranex.android.ui.search;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import com.BHTV.R;
import com.braranex.android.service.ServiceManager;
import com.braranex.android.service.search.SearchManager;
import com.braranex.android.ui.dialogs.OkAlertDialog;
import com.braranex.android.util.AppLog;

public class SearchAutoCompleteTextView extends AutoCompleteTextView {
    private static final String TAG = SearchAutoCompleteTextView.class.getSimpleName();
    private Activity parentActivity;
    /**
     * String.matches requires the whole text to fit, and '.' does not match line terminators by
     * default, so only text that contains one fails this check.
     */
    public static final String searchQuerypattern = ".*";
    private SearchQueryListener searchInitiator;

    /**
     * Shared by all instances; it holds at most one field, the one that most recently opened its
     * dropdown.
     */
    private static SearchAutoCompleteTextView activeInstance;
    private SearchShowButtonsListener showButtonsListener;

    public SearchAutoCompleteTextView(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
        configure();
    }

    public SearchAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        configure();
    }

    public SearchAutoCompleteTextView(Context context) {
        super(context);
        configure();
    }

    public void setParentActivity(Activity parentActivity) {
        this.parentActivity = parentActivity;
    }

    public void setSearchInitiator(SearchQueryListener searchInitiator) {
        this.searchInitiator = searchInitiator;
    }
    
    public static SearchAutoCompleteTextView getActiveInstance()
    {
    	return activeInstance;
    }

    // Helpers

    private void configure() {
    	// In the layout editor, or when services are not ready, the field gets no listeners and no
    	// history adapter.
    	if (!isInEditMode() && ServiceManager.isReady()) {
        
	        updateSearchHistory();
	
	        // handle the focus gained event directly
	        setOnFocusChangeListener(new OnFocusChangeListener() {
	            public void onFocusChange(View view, boolean hasFocus) {
	                AppLog.info(TAG, "onFocusChange() hasFocus=", hasFocus);
	                // The history adapter is rebuilt on every focus change, whether focus is
	                // gained or lost.
	                updateSearchHistory();
	
	                if (hasFocus) {
	                    showSoftInput();
	                } else {
	                    hideSoftInput();
	                }
	            }
	        });
	
	        // handle the click event directly
	        setOnClickListener(new OnClickListener() {
	            public void onClick(View view) {
	            	showSearchHistory();
	            }
	        });
	
	        // handle the key click event directly
	        setOnKeyListener(new OnKeyListener() {
	            public boolean onKey(View view, int keyCode, KeyEvent event) {
	                AppLog.info(TAG, "onKey() keyCode=", keyCode);
	
	                // Only the key-up of Enter is handled, so one press triggers one search.
	                // Example: "  ab " trims to "ab", which has 2 characters, so the dialog is
	                // shown and no search runs.
	                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
	                	if (getText().toString().trim().length() < 3)
	                	{
	                		// Falls back to the view's own context when setParentActivity was
	                		// never called.
	                		new OkAlertDialog(parentActivity != null ? parentActivity : getContext())
	                				.setTitle("Too few characters")
	                				.setMessage("Please enter at least 3 characters to search.")
	                				.show();
	                	}
	                	else
	                	{
		                    hideSoftInput();
		                    // setSearchInitiator must have been called before this point.
		                    searchInitiator.doSearch(getText().toString().trim());
		
		                    clearTextDelayed();
		
		                    updateSearchHistory();
	                	}
	                }
	
	                // Returning false lets the key event continue to the default handling.
	                return false;
	            }
	        });
	
	        
	        // handle the select event directly
	        setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Works because ArrayAdapter with a layout resource and no field ID
						// requires each row to be a TextView.
						String sel=((TextView)view).getText().toString().trim();
						AppLog.info(TAG, "onItemClick() position=", position, ", searchTerm=", sel);
						
						hideSoftInput();
						searchInitiator.doSearch(sel);
						
						clearTextDelayed();
						
						updateSearchHistory();
					}
				});
	
	
	        // handle text changes directly
	        addTextChangedListener(new TextWatcher() {
					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
						// The buttons listener is optional; it is told whether the field has gone
						// from empty to non-empty or the reverse.
						if (s.length() > 0)
						{
							if (showButtonsListener != null)
								showButtonsListener.onTextEntered();
						}
						else
						{				
							if (showButtonsListener != null)
								showButtonsListener.onTextCleared();
						}
					}
					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					}
					@Override
					public void afterTextChanged(Editable s) {
						String newstr=s.toString();
						int n = newstr.length();
						// With ".*", any text without a line terminator passes. Otherwise one
						// character is removed from the end, and the edit triggers this check
						// again on the shorter text.
						boolean matched = !((n > 0) && !newstr.matches(searchQuerypattern)); 
						if (!matched)
							s.delete(n - 1, n);
					}
				});
    	}
    }

    private void clearTextDelayed() {
        // The 2000 ms delay leaves the submitted text visible briefly. Any exception from setText
        // is swallowed.
        postDelayed(new Runnable() {
            public void run() {
                try {
                    setText("");
                } catch (Throwable exception) {
                }
            }
        }, 2000);
    }

    public void showSearchHistory() {
    	// The dropdown opens only when it is not already showing, the history is non-empty, and
    	// the field is empty.
    	if (!isPopupShowing() && SearchManager.manager.get().getSearchHistory().size() > 0)
    	{
            if (getText() != null && getText().length() != 0)
            {
            	// ignore
            }
            else
            {
        		showDropDown();
            }
    	}
    }
    
    public void showSearchHistoryDelayed() {
        postDelayed(new Runnable() {
            public void run() {
                // A null window token means the view is no longer attached, so nothing is shown.
                if (getWindowToken() != null) {
                	showSearchHistory();
                }
            }
        }, 200);
    }

    public void updateSearchHistory() {
        AppLog.info(TAG, "updateSearchHistory()");
        if (!isInEditMode())
        {
	        // A new adapter is built over the current history list on each call.
	        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(), R.layout.navigation_bar_search_history_row, SearchManager.manager.get().getSearchHistory());
	        setAdapter(adapter);
	        adapter.notifyDataSetChanged();
        }
    }
    
    @Override
    public void performCompletion() {
        AppLog.info(TAG, "performCompletion()");
        super.performCompletion();
    }

    public void clearSearchHistory() {
    	// The dropdown is closed before the history is cleared and the adapter is rebuilt over the
    	// empty history.
    	dismissDropDown();
        SearchManager.manager.get().clearSearchHistory();
        updateSearchHistory();
    }

    public void showSoftInput() {
        ((InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(this, 0);
    }

    public void hideSoftInput() {
        ((InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getWindowToken(), 0);
    }
    
    @Override
    public void showDropDown() {
    	// Records this field before the dropdown opens, so a clear-history tap acts on this field.
    	activeInstance = this;
    	super.showDropDown();
    }
    
    public interface SearchShowButtonsListener
    {
    	public void onTextEntered();
    	public void onTextCleared();
    }
    
    public void setShowButtonsListener(SearchShowButtonsListener userdata)
    {
    	this.showButtonsListener = userdata;
    }
    
    @Override
    protected void onWindowVisibilityChanged (int visibility)
    {
    	super.onWindowVisibilityChanged(visibility);
    	// Releases the static reference only if it still points to this field.
    	if (visibility != View.VISIBLE) {
    		if (activeInstance == this)
    			activeInstance = null;
    	}
    } 	

}
