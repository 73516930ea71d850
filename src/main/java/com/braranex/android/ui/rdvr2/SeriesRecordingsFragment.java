/*
 * Shows the user's series recordings in two list views that share one adapter: a pull-to-refresh
 * list for viewing and a drag-sort list for reordering priority. onActivityCreated binds the views
 * and fills the adapter, either from the series cache or by starting a load. onSectionChanged
 * switches between view mode and edit mode by swapping which list is visible. Each drop reorders
 * the adapter's own list and reveals the done button, and that button's visibility serves as the
 * unsaved-changes flag. Tapping done sends the adapter's current order through SeriesPriorityTask
 * and then asks the presenter to return to view mode.
 */
package com.braranex.android.ui.rdvr2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.BHTV.R;
import com.braranex.android.service.analytics.Analytics;
import com.braranex.android.service.rdvr2.RecordingListCache;
import com.braranex.android.service.rdvr2.RecordingListType;
import com.braranex.android.service.rdvr2.RecordingManager;
import com.braranex.android.service.rdvr2.model.RdvrResponse;
import com.braranex.android.service.rdvr2.model.Recording;
import com.braranex.android.service.rdvr2.model.RecordingList;
import com.braranex.android.service.rdvr2.model.RecordingListResponse;
import com.braranex.android.service.rdvr2.task.SeriesPriorityTask;
import com.braranex.android.service.rdvr2.task.SeriesRecordingsTask;
import com.braranex.android.ui.dialogs.AlertDialogBuilder;
import com.braranex.android.ui.rdvr2.DvrSortHeader.Section;
import com.braranex.android.ui.recording.RecordingChangeListener;
import com.mobeta.android.dslv.DragSortListView;

import eu.erikw.PullToRefreshListView;

/**
 * Displays a list of series recordings.
 */
public class SeriesRecordingsFragment extends RecordingsBaseFragment {

    /**
     * Used only while editing priority; it starts hidden and with dragging disabled.
     */
    private DragSortListView dragSortList;
    /**
     * The view-mode list; its refreshing state also shows the progress of loadSeriesRecordings.
     */
    private RecordingListView pullToRefreshList;
    private View instructionsGroup;
    private TextView instructionsText;
    /**
     * A single adapter is attached to both lists, so any setRecordings call updates whichever list
     * is showing.
     */
    private SeriesRecAdapter seriesAdapter;
    private RecordingListCache recordingCache;

    private Button doneButton;
    private View doneButtonLayout;

    /**
     * Reloads the series list from the server when notified that a recording changed.
     */
    private final RecordingChangeListener refreshCallback = new RecordingChangeListener() {
        @Override
        public void onRecordingChanged() {
            loadSeriesRecordings();
        }
    };
   

    /**
     * Sections not handled below leave the views as they are.
     */
    @Override
    public void onSectionChanged(Section section, boolean animate) {
        switch (section) {
            case SERIES_PRIORITY:
                hideInstructions();

                doneButtonLayout.setVisibility(View.GONE);

                seriesAdapter.setEditMode(false);
                dragSortList.setDragEnabled(false);

                // Replaces the adapter's list with the manager's series recordings, so a drag
                // order that was never saved no longer shows.
                seriesAdapter.setRecordings(RecordingManager.sharedInstance.get().getSeriesRecordings());
                updateRecordingsView(recordingCache.getResponse(),
                        getRdvr2Activity().getString(R.string.rdvr2NoSeriesRecordingsText),
                        getRdvr2Activity().getString(R.string.rdvr2ErrorRecordingsText));

                pullToRefreshList.setVisibility(View.VISIBLE);
                dragSortList.setVisibility(View.GONE);
                break;
            case SERIES_PRIORITY_EDIT:
                // don't allow edit priority with empty list
                if (seriesAdapter.getCount() == 0) {
                    break;
                }
                dragSortList.setDragEnabled(true);

                showInstructions("Drag a series up and down in this list to change the recording priority");
                // The done button stays hidden until the first drop that actually moves an item.
                doneButtonLayout.setVisibility(View.GONE);

                seriesAdapter.setEditMode(true);
                pullToRefreshList.setVisibility(View.GONE);
                dragSortList.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Marks the base fragment as handling series recordings before the layout is inflated.
        super.setScheduleType(RecordingListType.SERIES);
        return inflater.inflate(R.layout.rdvr2_series_fragment, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    	// init view references
        dragSortList = (DragSortListView) getView().findViewById(R.id.seriesRecordingList);
        pullToRefreshList = (RecordingListView) getView().findViewById(R.id.seriesRecordingListPullToRefresh);
        // Both this list and recordingCache below use the manager's series cache.
        pullToRefreshList.setRecordingCache(RecordingManager.sharedInstance.get().getSeriesCache());
        // The fragment starts in view mode, so only the pull-to-refresh list is visible.
        dragSortList.setVisibility(View.GONE);
        
        instructionsGroup = getView().findViewById(R.id.instructionsViewGroup);
        instructionsText = (TextView) getView().findViewById(R.id.instructions);

        // init adapter
        seriesAdapter = new SeriesRecAdapter(this);
        seriesAdapter.setEditMode(false);
        recordingCache = RecordingManager.sharedInstance.get().getSeriesCache();

        dragSortList.setAdapter(seriesAdapter);
        pullToRefreshList.setAdapter(seriesAdapter);

        // initialize drag list behavior
        dragSortList.setDragEnabled(false);
        dragSortList.setDropListener(new DragSortListView.DropListener() {

            @Override
            public void drop(int from, int to) {
                // A drop onto the same slot changes nothing, so the done button stays hidden.
                // Example: from=3, to=1 removes the item at 3 and reinserts it at 1, and the items
                // that were at 1 and 2 shift to 2 and 3.
                if (from != to)
                {
                	Recording rec = seriesAdapter.getRecordings().get(from);
                	// Sets a flag on the moved recording; the flagged list is what savePriorities
                	// later sends.
                	rec.setMovedInSeriesPriority(true);
                	seriesAdapter.getRecordings().remove(from);
                	seriesAdapter.getRecordings().add(to, rec);

                	// Showing this button is what makes hasUnsavedChanges return true.
                	doneButtonLayout.setVisibility(View.VISIBLE);

                	seriesAdapter.notifyDataSetChanged();
                }
            }
        });

        // configure pull to refresh behavior
        pullToRefreshList.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadSeriesRecordings();
            }
        });
        pullToRefreshList.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged (AbsListView  view, int  scrollState) {
                // remember the list position once scrolling stops
                if (scrollState == SCROLL_STATE_IDLE) {
                    // Reports the first visible row index to analytics only when scrolling
                    // settles, not on every scroll frame.
                    Analytics.holder.get().getDvrEventTracker().recordingListScrolled(view.getFirstVisiblePosition());
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {}
        });

        // The done button belongs to the activity's layout rather than this fragment's view, so it
        // is looked up through the activity.
        doneButtonLayout = getActivity().findViewById(R.id.doneButtonLayout);
        doneButtonLayout.setVisibility(View.GONE);

        doneButton = (Button) getActivity().findViewById(R.id.doneButton);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                savePriorities();
            }
        });

        // load data
        if (RecordingManager.sharedInstance.get().getSeriesCache().isLoadPending()) {
            // data is loading already from earlier task
            hideInstructions();
            // Shares the pending load's result through the series task rather than showing data
            // that may be stale.
            loadSeriesRecordings();
        } else {
            // using pre-existing data
        	hideInstructions();
            // This branch requires the cache to already hold a response.
            seriesAdapter.setRecordings(recordingCache.getResponse().getRecordings());
	        updateRecordingsView(recordingCache.getResponse(),
	                             getRdvr2Activity().getString(R.string.rdvr2NoSeriesRecordingsText),
	                             getRdvr2Activity().getString(R.string.rdvr2ErrorRecordingsText));
        }
    }


    /**
     * Load the recording list from the server in the background and update views when done.
     */
    private void loadSeriesRecordings() {
        // A pull gesture has already put the list into the refreshing state, so this only sets it
        // for calls made from code.
        if (!pullToRefreshList.isRefreshing()) {
            pullToRefreshList.setRefreshing();
        }

        // tell our cached data getter to go get fresh data
        new SeriesRecordingsTask(true) {
            @Override
            protected void deliverResult(RecordingListResponse response, Throwable throwable, boolean fromCache) {
                // No UI is touched unless isActive() is true, because the result can arrive after
                // the user has left the screen.
                if (isActive()) {
                    pullToRefreshList.onRefreshComplete();

                    // show any needed messages
                    updateRecordingsView(response,
                            getRdvr2Activity().getString(R.string.rdvr2NoSeriesRecordingsText),
                            getRdvr2Activity().getString(R.string.rdvr2ErrorRecordingsText));

                    // A null response or a failed response both clear the list and show an error
                    // dialog; updateRecordingsView above has already received that same response.
                    if (response != null && response.isSuccess()) {
                        // have a list
                        seriesAdapter.setRecordings(response.getRecordings());
                    } else {
                        // we have no data to show. server call failed. show error message dialog
                        seriesAdapter.setRecordings(new RecordingList());

                        Rdvr2Activity activity = getRdvr2Activity();
                        activity.showDialog(new AlertDialogBuilder(activity).setTitle(R.string.seriesUnavailableErrorDialogTitle).setMessage(R.string.error_message));
                    }
                }
            }
        };
    }

    /**
     * Sends the adapter's list in its current order, including any moved flags set by drops.
     */
    private void savePriorities() {
        // show a progress dialog
        getRdvr2Activity().showProgressDialog("Updating series priorities...");
        new SeriesPriorityTask(seriesAdapter.getRecordings()) {
            @Override
            protected void deliverResult(RdvrResponse response, Throwable throwable, boolean fromCache) {
                // When inactive, the method returns before dismissing the progress dialog or
                // changing the section.
                if (!isActive()) {
                    return;
                }
                // remove the progress dialog
                getRdvr2Activity().dismissProgressDialogs();

                if (response != null && response.isSuccess()) {
                    // On success the local order is kept; the server finishes the update in the
                    // background.
                    Toast.makeText(getRdvr2Activity(), "Series priority is updating. It may take a few minutes for the operation to complete.", Toast.LENGTH_LONG).show();

                } else {
                    Rdvr2Activity activity = getRdvr2Activity();
                    activity.showDialog(new AlertDialogBuilder(activity).setTitle(R.string.reprioritizeErrorDialogTitle).setMessage(R.string.reprioritizeErrorDialogText));
                    // On failure the list is reset to the manager's series recordings, which drops
                    // the order the user just dragged.
                    seriesAdapter.setRecordings(RecordingManager.sharedInstance.get().getSeriesRecordings());
                    updateRecordingsView(recordingCache.getResponse(),
                            getRdvr2Activity().getString(R.string.rdvr2NoSeriesRecordingsText),
                            getRdvr2Activity().getString(R.string.rdvr2ErrorRecordingsText));
                }
                // leave series priority edit mode and go back to view mode
                getRdvr2Activity().getRecordingListPresenter().changeSection(Section.SERIES_PRIORITY, true);
            }
        };
    }


    /**
     * Also hides the done button, which clears the unsaved-changes state.
     */
    private void hideInstructions()
    {
    	instructionsGroup.setVisibility(View.GONE);
    	doneButtonLayout.setVisibility(View.GONE);
    }

    /**
     * The done button is not affected here; only a drop shows it.
     */
    private void showInstructions(String text)
    {
    	instructionsGroup.setVisibility(View.VISIBLE);
    	instructionsText.setVisibility(View.VISIBLE);
    	instructionsText.setText(text);
    }

    @Override
    public boolean hasUnsavedChanges() {
        // Reports unsaved changes exactly while the done button layout is visible.
        return (doneButtonLayout.getVisibility() == View.VISIBLE);
    }

    /**
     * Intentionally a no-op; this fragment reloads only through pull-to-refresh, refreshCallback,
     * and onActivityCreated.
     */
    @Override
    void refreshContent() {
        // ignore
    }
}
