/*
 * Shows the airings of one search title in a list and lets the user open product details for any
 * airing. show() puts up a progress dialog and starts a SearchShowsTask with this dialog as its
 * callback. onResult then dismisses the progress dialog and either reports an error or fills
 * SearchShowsAdapter and the airing count. While the list scrolls, a pinned date header follows
 * the first visible row. Recording changes made from the details dialog come back through
 * onRecordingChanged, which redraws the rows and later forces a refresh of scheduled recordings.
 */
package com.braranex.android.ui.search;

import android.app.Dialog;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.BHTV.R;
import com.braranex.android.service.ServiceManager;
import com.braranex.android.service.analytics.Analytics;
import com.braranex.android.service.analytics.AnalyticsEnums;
import com.braranex.android.service.channels.ChannelService;
import com.braranex.android.service.channels.TvChannel;
import com.braranex.android.service.guide.GuideShow;
import com.braranex.android.service.rdvr2.RecordingListCache;
import com.braranex.android.service.rdvr2.model.RecordingListResponse;
import com.braranex.android.service.rdvr2.task.ScheduledRecordingsTask;
import com.braranex.android.service.search.SearchShow;
import com.braranex.android.service.search.SearchShowsResult;
import com.braranex.android.service.search.SearchShowsTask;
import com.braranex.android.service.search.SearchTitle;
import com.braranex.android.service.stb.StbManager;
import com.braranex.android.ui.dialogs.AlertDialogBuilder;
import com.braranex.android.ui.dialogs.TechnicalErrorDialog;
import com.braranex.android.ui.recording.ProductDetailsDialog;
import com.braranex.android.ui.recording.RecordingChangeListener;
import com.braranex.android.ui.utils.DeviceUtils;
import com.braranex.android.ui.utils.PinnedViewScrollListener;
import com.braranex.android.ui.utils.ProgressDialogHelper;
import com.braranex.android.ui.utils.TimeTextView;
import com.braranex.android.util.ActivityUtils;
import com.braranex.android.util.AppLog;

/**
 * Dialog which displays when a title is selected from the search results.  Shows the airings
 * available for the title.
 */
public class SearchTitleOptionsDialog extends Dialog implements
		SearchShowsTask.SearchShowsCallback, RecordingChangeListener {
    private final static String TAG = SearchTitleOptionsDialog.class.getSimpleName();
    /**
     * The title whose airings are loaded; it also supplies the heading text.
     */
    private SearchTitle searchTitle;
    private TextView titleView;
    private ListView listView;
    private TextView airingCountView;
    /**
     * Non-null only between show() and the first onResult, which dismisses it and clears the
     * field.
     */
    private ProgressDialogHelper progressDialog;
    private SearchShowsAdapter adapter;
    private TimeTextView timeHeader;
    private SearchTitlesActivity activity;
    /**
     * Built from the pinned header and the per-row date view id, and fed every scroll event.
     */
    private PinnedViewScrollListener scrollListener;

    private String query;

    public SearchTitleOptionsDialog(SearchTitlesActivity context, final SearchTitle searchTitle, String query) {
        super(context, R.style.Theme_Dialog_Translucent);
        this.query = query;
        AppLog.info(TAG, "SearchShowsDialog()");
        activity = context;
        this.searchTitle = searchTitle;
        // The layout must be set before initViews, since every view lookup there reads from it,
        // and initListeners needs the list view that initViews finds.
        setContentView(R.layout.search_shows_dialog);
        initViews();
        initListeners();
        // On phones the dialog window is stretched to fill the screen; on tablets it keeps its
        // default size.
        if (!DeviceUtils.isTablet(context)) {
            getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        initBackButton();
        // The airing count stays blank until onResult fills it.
        airingCountView.setText("");
    }

    /**
     * Shows a progress dialog and starts loading the airings of the title.
     */
    @Override
    public void show() {
        super.show();
        // The progress dialog is created before the task starts, so that onResult has it to
        // dismiss.
        progressDialog = ProgressDialogHelper.createAndShow(activity, "",
                getContext().getResources().getString(R.string.SearchShowsLoading), true, -1);
        new SearchShowsTask(searchTitle, this).ifActive();
        // Scheduled recordings are refreshed without forcing, alongside the airing lookup.
        refreshRecordings(false);
    }

    private void initViews() {
        titleView = (TextView) findViewById(R.id.searchShowsTitle);
        titleView.setText(searchTitle.getTitle());
        timeHeader = (TimeTextView) findViewById(R.id.searchShowsListHeaderDate);
		listView = (ListView) findViewById(R.id.searchShowsList);
        scrollListener = new PinnedViewScrollListener(timeHeader, R.id.searchShowsRowHeaderDate);
        airingCountView = (TextView)findViewById(R.id.searchShowsNumberOfAirings);
    }

    private void initBackButton() {
        // The lookup may return null, in which case no back handling is wired up.
        Button button = (Button)findViewById(R.id.phoneHeaderBackButton);
        if (button != null) {
            button.setText("Results");
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }
    }

    private void initListeners() {
        adapter = new SearchShowsAdapter(getContext());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View row, int position, long i) {
                // The clicked row becomes a GuideShow and is paired with its channel, found by the
                // show's channel id. This dialog is passed to ProductDetailsDialog, and as a
                // RecordingChangeListener it can receive onRecordingChanged.
                SearchShow show = adapter.getShow(position);
                Analytics.holder.get().getSearchTracker().trackShowSelected(show);
                GuideShow guideShow = new GuideShow(show);
                TvChannel channel = ChannelService.SERVICE.get().getChannelById(show.getChannel());
                ProductDetailsDialog dialog = new ProductDetailsDialog(activity, guideShow, channel, SearchTitleOptionsDialog.this, StbManager.holder.get().getDefaultStb(), show.getTitle());
                dialog.show2();
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int idleScrollState) {
                // The scroll position is reported only once scrolling settles, not on every scroll
                // event.
                if (idleScrollState == SCROLL_STATE_IDLE) {
                    Analytics.holder.get().getSearchTracker().trackScrollPosition(absListView.getFirstVisiblePosition());
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i2, int i3) {
                // Runs on every scroll event so the pinned header tracks the date of the topmost
                // visible airing.
                updateHeaderDate();
                scrollListener.onScroll(absListView, i, i2, i3);
            }
        });
    }

    /**
     * Shows the air time of the first visible row in the pinned header, or hides the header when
     * the list is empty. For example, with row 4 at the top, the header takes row 4's getGmTimeSec
     * value.
     */
    void updateHeaderDate() {
        int pos = listView.getFirstVisiblePosition();
        if (pos >= 0 && adapter.getCount() > 0) {
            timeHeader.setVisibility(View.VISIBLE);
            timeHeader.setUtcSec(((SearchShow)adapter.getItem(pos)).getGmTimeSec());
        } else {
            timeHeader.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResult(SearchTitle title, SearchShowsResult result, Throwable e, boolean cached) {
        AppLog.info(TAG, "searchShowsReady()");
        // Results that arrive after the activity is no longer active are dropped, so no dialogs
        // are shown over an inactive screen.
        if (ActivityUtils.isActive(activity)) {
            if (progressDialog != null) {
                // Dismissal failures are logged and swallowed so the result is still handled; the
                // field is cleared either way.
                try {
                    progressDialog.dismiss();
                } catch (Throwable ex) {
                    Log.e(TAG, "searchShowsReady()", ex);
                }
                progressDialog = null;
            }

            //if we failed helplessly to get a listof shows,
            // pop up an alert to let the user know.
            if (result == null && ServiceManager.isReady()) {
                // Branches are checked in order: missing result, error flag, empty list, then
                // data. The two error branches fire only when ServiceManager is ready, so a null
                // result while it is not ready shows nothing and leaves the list empty.
                activity.showDialog(new TechnicalErrorDialog(activity).setError(e));
            }

            //the service reported an error, or returned no shows;
            // tell the user.
            else if (result != null && (result.getError()) && ServiceManager.isReady()) {
                // Here the error dialog gets the result's toString() text instead of a Throwable.
                activity.showDialog(new TechnicalErrorDialog(activity).setError(result.toString()));
            }
            else if (result != null && result.getShows().size() == 0) {
                // A result without an error flag but with no shows gets a plain alert rather than
                // the technical error dialog.
                activity.showDialog(new AlertDialogBuilder(activity)
                    .setTitle(R.string.error_header)
                    .setMessage(R.string.SearchShowsNoShows));
            }

            //if we have shows to display, populate the list.
            else if (result != null) {
                Analytics.holder.get().getSearchTracker().trackViewWithCount(AnalyticsEnums.ViewName.airings,
                        AnalyticsEnums.PresentationType.modalPopup, AnalyticsEnums.DisplayType.list, result.getShows().size());
                // Exactly one airing uses the singular format and any other count uses the plural
                // one; for 7 airings the plural string is formatted with 7.
                if (result.getShows().size() == 1) {
                  airingCountView.setText(getContext().getResources().getString(
                			  R.string.SearchShowsAiringSingleCountFormat,
                			  result.getShows().size()));
                }
                else {
                  airingCountView.setText(getContext().getResources().getString(
                	              R.string.SearchShowsAiringCountFormat, result.getShows().size()));
                }
                // The header date is set right after the data arrives, since no scroll event has
                // yet run for the first fill.
                adapter.setResult(result);
                updateHeaderDate();
            }
        }
    }

    /**
     * Creates a ScheduledRecordingsTask, forced when force is true. deliverResult does not read
     * the delivered response; it only asks the adapter to rebind its rows, and only while the
     * dialog is still showing.
     */
    private void refreshRecordings(boolean force) {
        new ScheduledRecordingsTask(force) {
            @Override
            protected void deliverResult(RecordingListResponse cached, Throwable throwable, boolean willHaveUpdate) {
                if (isShowing()) {
                    adapter.notifyDataSetChanged();
                }
            }
        };
    }

    @Override
    public void onRecordingChanged() {
        // Rows are redrawn at once. The forced refresh waits for the recording cache's dirty
        // interval and is skipped if the dialog has closed by then.
        adapter.notifyDataSetChanged();
        listView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isShowing()) {
                    refreshRecordings(true);
                }
            }
        }, RecordingListCache.getDirtyIntervalMsec());
    }

    @Override
    public void onDetachedFromWindow() {
        // Each detach of the dialog window is reported as a view closed by user interaction.
        Analytics.holder.get().getSearchTracker().trackViewClosed(AnalyticsEnums.CloseReason.userViewInteraction);
        super.onDetachedFromWindow();
    }
}
