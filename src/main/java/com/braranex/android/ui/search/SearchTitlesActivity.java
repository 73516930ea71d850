/*
 * Screen that searches titles for a query and lists the matches, with a header showing the query
 * and the number of matches. A query comes either from the "query" intent extra at creation or
 * from the search input through doSearch. doSearch starts a SearchTitlesTask, whose onResult fills
 * the adapter or shows an error, a no-results message or a cancelled message. Tapping a title
 * opens its product details when it has exactly one airing and an options dialog otherwise. The
 * filter popup calls applySortOption to narrow the list by genre. Analytics events are sent at
 * each of these steps.
 */
package com.braranex.android.ui.search;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.BHTV.R;
import com.braranex.android.service.ServiceManager;
import com.braranex.android.service.analytics.Analytics;
import com.braranex.android.service.analytics.AnalyticsEnums;
import com.braranex.android.service.channels.ChannelService;
import com.braranex.android.service.channels.TvChannel;
import com.braranex.android.service.search.SearchShow;
import com.braranex.android.service.search.SearchShowsResult;
import com.braranex.android.service.search.SearchShowsTask;
import com.braranex.android.service.search.SearchTitle;
import com.braranex.android.service.search.SearchTitlesResult;
import com.braranex.android.service.search.SearchTitlesTask;
import com.braranex.android.service.stb.StbManager;
import com.braranex.android.ui.base.LoggedInActivity;
import com.braranex.android.ui.dialogs.OkAlertDialog;
import com.braranex.android.ui.dialogs.TechnicalErrorDialog;
import com.braranex.android.ui.guide.GuideActivity;
import com.braranex.android.ui.navigation.NavigationBarHelper;
import com.braranex.android.ui.recording.ProductDetailsDialog;
import com.braranex.android.ui.utils.DeviceUtils;
import com.braranex.android.util.AppLog;
import com.braranex.android.util.async.TaskHandle;

public class SearchTitlesActivity extends LoggedInActivity implements SearchTitlesTask.SearchTitlesCallback, SearchAutoCompleteTextView.SearchShowButtonsListener,
        SearchQueryListener
{
    private static final String TAG = SearchTitlesActivity.class.getSimpleName();

    private SearchTitlesAdapter adapter;
    private ListView resultsList;
    private String queryString;

    private TextView headerText;
    private TextView noResultsText;

    private View sortFilterButton;

    private SearchTitlesPopup filterPopup;

    private View backgroundView;

    /**
     * Handle of the search in progress, kept so the progress dialog's cancel can stop it; onResult
     * clears it.
     */
    private TaskHandle searchRequest;

    private ImageView clearIcon;
    private View clearButton;
    private SearchAutoCompleteTextView searchInput;
    private String backTarget;

    private LinearLayout resultsHeader;

    /**
     * Becomes true once a search result reaches onResult with the activity created and services
     * ready; it selects which view event onResume sends.
     */
    private boolean searchCompleted = false;

    /**
     * Only the "back" extra is set here, so an activity started this way has no query and opens
     * with the search input focused.
     */
    public static void start(Activity activity, String back)
    {
        Intent intent = new Intent(activity, SearchTitlesActivity.class);
        intent.putExtra("back", back);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreateHook(Bundle savedInstanceState)
    {

        setContentView(R.layout.search_titles_activity);
        queryString = getIntent().getStringExtra("query");
        backTarget = getIntent().getStringExtra("back");

        headerText = (TextView) findViewById(R.id.searchTitlesHeaderText);
        clearIcon = (ImageView) findViewById(R.id.homeSearchDeleteIcon);

        adapter = new SearchTitlesAdapter(this);

        setUpSearchInput();
        setUpClearButton();
        setUpResultsList();
        setupBackButton(backTarget);

        sortFilterButton = findViewById(R.id.searchTitlesSortFilterButton);
        backgroundView = findViewById(R.id.searchTitlesBackground);

        noResultsText = (TextView) findViewById(R.id.noResultsText);
        resultsHeader = (LinearLayout) findViewById(R.id.searchResultsHeader);
        // Starts with the no-results text hidden and the background shown.
        showNoResultsState(false, false);

        sortFilterButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                showFilterPopup();
            }
        });

        new NavigationBarHelper(this).setBackQuery(backTarget);

        // With a query supplied, the search starts at once and the soft keyboard stays hidden.
        // Without one, the input gets focus and the search history is shown.
        if (queryString != null)
        {
            doSearch(queryString);
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        }
        else
        {
            focusSearchInput();

        }

        AppLog.info(TAG, "onCreate() return", this);
    }

    @Override protected void onResumeLoggedIn()
    {
        // The view event carries the adapter's row count only after a search has completed. Before
        // that, the plain event is sent.
        if(searchCompleted)
        {
            Analytics.holder.get().getSearchTracker().trackViewWithCount(AnalyticsEnums.ViewName.main, AnalyticsEnums.PresentationType.page, AnalyticsEnums.DisplayType.list, adapter.getCount());
        }
        else
        {
            Analytics.holder.get().getSearchTracker().trackView(AnalyticsEnums.ViewName.main, AnalyticsEnums.PresentationType.page, AnalyticsEnums.DisplayType.list);
        }
    }

    private void setUpResultsList()
    {
        resultsList = (ListView) findViewById(R.id.searchTitlesList);
        resultsList.setAdapter(adapter);

        resultsList.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                SearchTitle item = (SearchTitle) adapter.getItem(position);
                // Items whose category type is "EP", in any case, are tracked as episodes.
                // Everything else is tracked as a video asset, with the tapped position.
                if(item.getCategoryType().equalsIgnoreCase("EP"))
                {
                    Analytics.holder.get().getSearchTracker().trackSearchResultSelected(AnalyticsEnums.ContentKind.episode, AnalyticsEnums.SearchKind.title, position);
                }
                else
                {
                    Analytics.holder.get().getSearchTracker().trackSearchResultSelected(AnalyticsEnums.ContentKind.videoAsset, AnalyticsEnums.SearchKind.title, position);
                }
                // A title with exactly one airing goes straight to product details. Any other
                // count, including zero, opens the options dialog.
                if (item.getTitleCount() == 1)
                {
                    showProductDetails(item);
                }
                else
                {
                    showTitleOptions(item);
                }
            }
        });

        resultsList.setOnScrollListener(new AbsListView.OnScrollListener()
        {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState)
            {
                // The first visible position is logged only when scrolling stops, not on every
                // scroll step.
                if(scrollState == SCROLL_STATE_IDLE)
                {
                    //Log event
                    int itemPosition = view.getFirstVisiblePosition();
                    Analytics.holder.get().getSearchTracker().trackScrollPosition(itemPosition);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
            {

            }
        });

    }

    private void showFilterPopup()
    {
        // A new popup is built each time and kept in the field so a pause can dismiss the one last
        // shown.
        filterPopup = new SearchTitlesPopup(this);
        AnalyticsEnums.PresentationType presentationType = DeviceUtils.isTablet(this)? AnalyticsEnums.PresentationType.overlay: AnalyticsEnums.PresentationType.modalPopup;
        Analytics.holder.get().getSearchTracker().trackView(AnalyticsEnums.ViewName.filter, presentationType, AnalyticsEnums.DisplayType.list);

        // On tablets the popup drops down from the sort button. On phones it is placed at offset
        // 0,0 with no gravity flags, and the popup itself takes the full screen size.
        if(DeviceUtils.isTablet(this))
        {
            filterPopup.showAsDropDown(sortFilterButton);
        }
        else
        {
            filterPopup.showAtLocation(sortFilterButton, 0, 0, 0);

        }

        filterPopup.setOnDismissListener(new PopupWindow.OnDismissListener()
        {
            @Override public void onDismiss()
            {
                Analytics.holder.get().getSearchTracker().trackViewClosed(AnalyticsEnums.CloseReason.userViewInteraction);
            }
        });
    }

    private void dismissFilterPopup()
    {
        if (filterPopup != null)
        {
            filterPopup.dismiss();
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        AppLog.info(TAG, "onRestoreInstanceState()", this);
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        AppLog.info(TAG, "onSaveInstanceState()", this);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onPauseHook()
    {
        AppLog.info(TAG, "onPauseNotLoggedIn()", this);
        // Dismissing here means a filter popup never stays open once the activity pauses.
        dismissFilterPopup();
    }

    @Override
    protected void onPauseLoggedIn()
    {
        AppLog.info(TAG, "onPauseLoggedIn()", this);
        Analytics.holder.get().getSearchTracker().trackViewClosed(AnalyticsEnums.CloseReason.userViewInteraction);
    }

    @Override
    protected void onDestroyLoggedIn()
    {
        AppLog.info(TAG, "onDestroyLoggedIn()", this);
    }

    @Override
    public void onResult(String query, SearchTitlesResult result, Throwable exception, boolean isCanceled)
    {
        AppLog.info(TAG, "searchTitlesReady() exception=", exception, ", cancelled=", isCanceled, ", this=", this);
        // Cleared first, so a cancel from the progress dialog after this point has no task to
        // cancel.
        searchRequest = null;
        // A cancelled search shows the cancelled message and hides the sort button, whatever the
        // result holds.
        if (isCanceled)
        {
            showNoResultsState(true, true);
            sortFilterButton.setVisibility(View.INVISIBLE);
        }
        else if (isActivityCreated() && ServiceManager.isReady())
        {
           searchCompleted = true;
            dismissProgressDialogs();

            // A null result means the task failed, and the dialog shows its exception. A result
            // flagged as an error is shown through its string form instead.
            if (result == null)
            {
                showDialog(new TechnicalErrorDialog(this).setError(exception));
            }
            else if (result.getError())
            {
                showDialog(new TechnicalErrorDialog(this).setError(result.toString()));
            }
            else
            {
                if(resultsHeader != null) {
                    resultsHeader.setVisibility(View.VISIBLE);
                }
                // An empty title list shows the no-results text and hides the sort button.
                // Otherwise the adapter gets the results and the header shows the match count.
                if (result.getTitles().size() == 0)
                {
                    showNoResultsState(true, false);
                    sortFilterButton.setVisibility(View.INVISIBLE);
                }
                else
                {
                    sortFilterButton.setVisibility(View.VISIBLE);
                    adapter.setResults(result);
                    String headerStr = getResources().getString(R.string.SearchTitlesHeaderFormat, queryString, result != null ? result.getTitles().size() : 0);
                    headerText.setText(buildHeaderText(headerStr));
                }
            }
        }
    }

    private void showNoResultsState(boolean isNoResults, boolean isCanceled)
    {
        // When isNoResults is false the text is hidden, so the cancelled text it receives is never
        // seen. The background is shown exactly when the text is not.
        noResultsText.setVisibility(isNoResults ? View.VISIBLE : View.GONE);
        if (!isNoResults || isCanceled)
        {
            noResultsText.setText(R.string.SearchCancelled);
        }
        else
        {
            noResultsText.setText(R.string.SearchNoResults);
        }

        if (backgroundView != null)
        {
            backgroundView.setVisibility(isNoResults ? View.GONE : View.VISIBLE);
        }
    }

    public SearchTitlesAdapter getAdapter()
    {
        return adapter;
    }

    protected void showTitleOptions(SearchTitle item)
    {
        SearchTitleOptionsDialog dialog = new SearchTitleOptionsDialog(this, item, queryString);
        dialog.show();
    }

    private void showProductDetails(SearchTitle title)
    {
        AppLog.info(TAG, "showProductDetailsForSearchTitle() title=", title);
        showProgressDialog(getString(R.string.loading));

        // Only the first show in the result is opened in the details dialog. An empty list gives a
        // plain alert, and a null result gives the technical error dialog.
        SearchShowsTask task = new SearchShowsTask(title, new SearchShowsTask.SearchShowsCallback()
        {
            @Override
            public void onResult(SearchTitle title, SearchShowsResult result, Throwable exception, boolean isCanceled)
            {
                dismissProgressDialogs();
                if (result == null)
                {
                    showDialog(new TechnicalErrorDialog(SearchTitlesActivity.this).setError(exception));
                }
                else if (result.getShows().size() == 0)
                {

                    new OkAlertDialog(SearchTitlesActivity.this).setMessage("No matching programs found").show();
                }
                else
                {
                    SearchShow show = result.getShows().get(0);
                    TvChannel channel = ChannelService.SERVICE.get().getChannelById(show.getChannel());

                    ProductDetailsDialog dialog = new ProductDetailsDialog(SearchTitlesActivity.this, show,
                            channel, null, StbManager.holder.get().getDefaultStb(), "Results");
                    dialog.show2();
                }

            }
        });
        // The handle returned here is not kept, so this lookup is not reached by the search cancel
        // handler.
        task.ifActive();
    }

    @Override
    public String toString()
    {
        return "SearchTitlesActivity [queryString=" + queryString + "]";
    }

    /**
     * The span begins one character after the query where it stands in the formatted message.
     * Example: with query "news" and message "news (12 results)", the colour covers index 5 to the
     * end.
     */
    private Spannable buildHeaderText(String msg)
    {
        // If the query does not occur in the message, indexOf gives -1 and the span starts at
        // queryString.length(). For "news" it starts at index 4.
        Spannable word = new SpannableString(msg);

        // Colours the text that follows the query
        word.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.TWCSteel)),
                Math.min(msg.indexOf(queryString) + queryString.length() + 1, msg.length()), msg.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return word;
    }

    private void setUpClearButton()
    {
        clearButton = findViewById(R.id.homeSearchDelete);
        if (clearButton != null)
        {
            clearButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Clearing the text resets the icon to the magnifier and brings the search
                    // history back.
                    searchInput.setText("");
                    onTextCleared();
                    searchInput.showSearchHistoryDelayed();
                }
            });
        }
    }

    private void setUpSearchInput()
    {
        searchInput = (SearchAutoCompleteTextView) findViewById(R.id.homeSearchTextEdit);

        // The input may be absent from the layout. Each use of it elsewhere checks for null,
        // except the clear button handler.
        if (searchInput != null)
        {
            searchInput.setParentActivity(this);
            searchInput.setSearchInitiator(this);
            searchInput.setShowButtonsListener(this);
            // Focus is cleared here so the input does not grab it at creation. focusSearchInput
            // gives it focus later, only when no query was supplied.
            searchInput.clearFocus();
        }
    }

    private void focusSearchInput()
    {
        if (searchInput != null)
        {
            searchInput.requestFocus();
            searchInput.showSearchHistoryDelayed();
        }
    }

    @Override
    public void onTextEntered()
    {
        if (clearIcon != null)
        {
            // Once text is entered, the icon switches to a clear icon; onTextCleared switches it
            // back to the magnifier.
            clearIcon.setImageDrawable(getResources().getDrawable(R.drawable.x_circle_icon));
        }
    }

    @Override
    public void onTextCleared()
    {
        if (clearIcon != null)
        {
            clearIcon.setImageDrawable(getResources().getDrawable(R.drawable.search_mag_white_small));
        }
    }

    @Override
    public void doSearch(String queryString)
    {
        AppLog.info(TAG, "doSearch() queryString=", queryString);
        // The icon is reset before the blank check, so even an ignored blank query restores the
        // magnifier.
        onTextCleared();

        // A query that is empty or only whitespace starts no search and leaves the current list as
        // it is.
        if (queryString.trim().length() == 0)
        {
            return;
        }

        showNoResultsState(false, false);

        Analytics.holder.get().getSearchTracker().trackSearch(AnalyticsEnums.FilterKind.userDefined, queryString, AnalyticsEnums.ProductType.LiveTV);

        // The field must be set before buildHeaderText runs, since that method finds the query in
        // the message to place the colour span.
        this.queryString = queryString;
        // The old results are cleared, and the header shows a count of 0 until onResult fills in
        // the real number.
        adapter.clear();
        String headerStr = getResources().getString(R.string.SearchTitlesHeaderFormat, queryString, 0);
        headerText.setText(buildHeaderText(headerStr));
        // Cancelling the progress dialog cancels the running task. The task then reports back
        // through onResult with isCanceled set.
        showCancelableProgressDialog("Loading...", new DialogInterface.OnCancelListener()
        {
            @Override
            public void onCancel(DialogInterface dialog)
            {
                AppLog.info(TAG, "doSearch() search cancelled");
                if (searchRequest != null)
                {
                    searchRequest.cancel(true);
                }
            }
        });

        // The handle is kept in searchRequest so the cancel listener above can reach this task.
        searchRequest = new SearchTitlesTask(queryString, this).ifActive();
    }

    public void applySortOption(String genre)
    {
        // The header count is read after the genre is applied, so it is whatever the adapter
        // reports for that genre, not the total from the search.
        adapter.setGenre(genre);
        String headerStr = getResources().getString(R.string.SearchTitlesHeaderFormat, queryString, adapter.getCount());
        headerText.setText(buildHeaderText(headerStr));
    }

    @Override
    public void onBackPressed()
    {
        // On tablets, back leaves search for the guide screen and closes this activity. Phones use
        // the default back behaviour.
        if (DeviceUtils.isTablet(this))
        {
            startActivity(new Intent(this, GuideActivity.class));
            finish();
        }
        else
        {
            super.onBackPressed();
        }
    }

}
