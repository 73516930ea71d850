/*
 * Shows the scheduled recordings held by the shared RecordingManager. They come straight from its
 * cache or from a ScheduledRecordingsTask fetch started by pull-to-refresh or a cache that needs
 * one. Sort header sections go through applySortOrder to set the adapter's order and edit mode. In
 * edit mode a tap toggles a recording's delete mark, and the cancel button sends an RdvrQueryTask
 * for the marks counted by RecordingManager. Task callbacks check isActive first, then reload the
 * adapter, refresh the messages and pass the conflict count to the presenter.
 */
package com.braranex.android.ui.rdvr2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.BHTV.R;
import com.braranex.android.service.analytics.Analytics;
import com.braranex.android.service.analytics.AnalyticsEnums;
import com.braranex.android.service.rdvr2.RecordingListType;
import com.braranex.android.service.rdvr2.RecordingManager;
import com.braranex.android.service.rdvr2.model.RdvrResponse;
import com.braranex.android.service.rdvr2.model.Recording;
import com.braranex.android.service.rdvr2.model.RecordingList;
import com.braranex.android.service.rdvr2.model.RecordingListResponse;
import com.braranex.android.service.rdvr2.task.RdvrQueryTask;
import com.braranex.android.service.rdvr2.task.ScheduledRecordingsTask;
import com.braranex.android.service.stb.StbManager;
import com.braranex.android.ui.dialogs.AlertDialogBuilder;
import com.braranex.android.ui.dialogs.ConfirmAlertDialog;
import com.braranex.android.ui.utils.PinnedViewScrollListener;
import com.braranex.android.ui.utils.TimeTextView;
import com.braranex.android.util.AppLog;

import eu.erikw.PullToRefreshListView;

public class ScheduledRecFragment extends RecordingsBaseFragment {
    private RecordingListView recordingListView;
	/**
	 * False until the first onResume, which only sets it because onActivityCreated has already
	 * filled the list.
	 */
	private boolean resumed = false;

	private TimeTextView headerView;
    private PinnedViewScrollListener sectionHeaderScroller;

	// shown depending on edit mode
	private TextView instructionsText;
    private Button cancelButton;
    /**
     * Created in onActivityCreated; section changes, scroll handling and task callbacks all need
     * it to exist.
     */
    RecordingListAdapter adapter;

    /**
     * Container of the cancel button, looked up in the activity's layout rather than this
     * fragment's view.
     */
    View deleteButtonLayout;

	public ScheduledRecFragment() {

	}



    // eval the cancel button
	public void updateCancelButton() {
        // Label follows the mark count: 1 gives "Cancel 1 show", 3 gives "Cancel 3 shows"; at 0
        // the whole layout is hidden.
        int markedItems = RecordingManager.sharedInstance.get().countScheduledMarkedForDelete()   ;
        cancelButton.setText("Cancel " + markedItems + " show" + (markedItems > 1 ? "s" : ""));
        // set visible based on number of items for cancellation
        deleteButtonLayout.setVisibility(
            markedItems > 0 ? View.VISIBLE:  View.GONE);
	}

	@Override
	public void onSectionChanged(DvrSortHeader.Section section, boolean delayedRefresh) {
        // Viewing sections clear every scheduled delete mark, hide the cancel area and allow
        // pull-to-refresh; edit sections keep the marks, show the instructions and block
        // pull-to-refresh.
        switch (section) {
			case SCHEDULED:
                deleteButtonLayout.setVisibility(View.GONE);
				instructionsText.setVisibility(View.GONE);
				headerView.setVisibility(View.VISIBLE);
				applySortOrder(RecordingListAdapter.SortOrder.DATE, false);
                recordingListView.setPullDisabled(false);

                RecordingManager.sharedInstance.get().clearScheduledMarks();
				break;
			case SCHEDULED_BY_DATE:
				deleteButtonLayout.setVisibility(View.GONE);
				instructionsText.setVisibility(View.GONE);
				headerView.setVisibility(View.VISIBLE);
				applySortOrder(RecordingListAdapter.SortOrder.DATE, false);
                recordingListView.setPullDisabled(false);
                RecordingManager.sharedInstance.get().clearScheduledMarks();
				break;
			case SCHEDULED_BY_A_TO_Z:
				deleteButtonLayout.setVisibility(View.GONE);
				instructionsText.setVisibility(View.GONE);
				headerView.setVisibility(View.VISIBLE);
				applySortOrder(RecordingListAdapter.SortOrder.NAME, false);
                recordingListView.setPullDisabled(false);
                RecordingManager.sharedInstance.get().clearScheduledMarks();
				break;
			case SCHEDULED_EDIT_BY_DATE:
                headerView.setVisibility(View.VISIBLE);
				instructionsText.setVisibility(View.VISIBLE);
                applySortOrder(RecordingListAdapter.SortOrder.DATE, true);
                recordingListView.setPullDisabled(true);
				break;
			case SCHEDULED_EDIT_BY_A_TO_Z:
				instructionsText.setVisibility(View.VISIBLE);
				// A-to-Z editing hides the time header, as onScroll also does in NAME order.
				headerView.setVisibility(View.GONE);
                applySortOrder(RecordingListAdapter.SortOrder.NAME, true);
                recordingListView.setPullDisabled(true);
				break;
			default:
		}
	}

	/**
	 * setEditMode already re-sorts with the old order, so a new order needs its own applySort and
	 * a jump to the top; an unchanged order just redraws rows for the new mode.
	 */
	private void applySortOrder(RecordingListAdapter.SortOrder sortOrder, boolean editMode) {
		RecordingListAdapter adapter = this.adapter;
		adapter.setEditMode(editMode);
		
		if ( adapter.getSortOrder() != sortOrder ) {
			adapter.setSortOrder(sortOrder);
			adapter.applySort();
            recordingListView.setSelection(0);
		}
		else
			adapter.notifyDataSetChanged();
	}

    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Set before the view exists so later updateRecordingsView calls treat this list as
		// SCHEDULED.
		setScheduleType(RecordingListType.SCHEDULED);

        View v;
        v = inflater.inflate(R.layout.rdvr2_scheduled_fragment, null);
		return v;
	}

    @Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

        recordingListView = (RecordingListView)getView().findViewById(R.id.recordingList);

        recordingListView.setRecordingCache(RecordingManager.sharedInstance.get().getScheduledCache());

		recordingListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Positions count the list's header views, which are subtracted to index the
				// adapter: with one header, a tap at position 3 reads adapter item 2.
				if ( recordingListView.isValidClickPosition(position) ) {
                    if (view instanceof ScheduledRecRow) {
                        Recording recording = (Recording) adapter.getItem(position - recordingListView.getHeaderViewsCount());
                        // Edit mode toggles the mark and recounts the cancel label; otherwise a
                        // conflicting recording opens the conflict screen and any other opens its
                        // details.
                        if (adapter.isEditMode()) {
                            recording.setMarkedForDelete(!recording.isMarkedForDelete());
                            adapter.notifyDataSetChanged();
                            updateCancelButton();
                        } else {
                            Analytics.holder.get().getDvrEventTracker().recordingSelected(recording, position);
                            if (recording.isInConflict())
                                ConflictActivity.start(getRdvr2Activity(), recording, null, "Scheduled");
                            else
                                getRdvr2Activity().showRecordingDetails(recording, "Scheduled");
                        }
                    }
                }
			}
		});

        // Both views are looked up in the activity, not in this fragment's layout.
        deleteButtonLayout = getActivity().findViewById(R.id.deleteButtonLayout);
        deleteButtonLayout.setVisibility(View.GONE);

        cancelButton = (Button) getActivity().findViewById(R.id.deleteButton);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirmCancel();
            }
        });

        adapter = new RecordingListAdapter(this);
        recordingListView.setAdapter(adapter);
        headerView = (TimeTextView)getView().findViewById(R.id.recordingListHeader);
        // Keeps the time header pinned as rows with the sectionHeader id scroll past.
        sectionHeaderScroller = new PinnedViewScrollListener(headerView, R.id.sectionHeader);

		recordingListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			// Only used to log when the first visible row changes.
			private int lastFirstVisible = 0;

            @Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					Analytics.holder.get().getDvrEventTracker().recordingListScrolled(view.getFirstVisiblePosition());
				}
			}

            @Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
                if ( firstVisibleItem != lastFirstVisible)
                {
                    AppLog.info("ScheduledRecListFragment", "onScroll() firstVisibleItem=", firstVisibleItem);
                    lastFirstVisible = firstVisibleItem;
                }

                // List position 0 is a header view, so one is subtracted: first visible 0 becomes
                // -1 and hides the time header, 3 shows the start time of adapter item 2.
                firstVisibleItem--; // for pinned header
                if ( adapter != null ) {
                    if (adapter.getCount() > 0 && firstVisibleItem >= 0) {
                        Recording r = (Recording)adapter.getItem(firstVisibleItem);
                        headerView.setUtcSec(r.getGmTimeSec());
                        headerView.setVisibility(View.VISIBLE);
                    }
                }

                headerView.setVisibility(firstVisibleItem < 0 ? View.GONE : View.VISIBLE);
                if ( adapter.getSortOrder() == RecordingListAdapter.SortOrder.NAME)
                    headerView.setVisibility(View.GONE);

                sectionHeaderScroller.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
			}
		});

		// refresh control
        recordingListView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				refreshRecordings();
			}
		});


        // Clearing the marks starts the cancel count at zero for this visit.
        RecordingManager.sharedInstance.get().clearScheduledMarks();

        // A cache that needs no fetch fills the list at once and scrolls to a conflict without
        // delay; otherwise a fetch fills it on delivery.
        if ( !RecordingManager.sharedInstance.get().getScheduledCache().needsFetch()) {
            adapter.setRecordings(RecordingManager.sharedInstance.get().getScheduledRecordings());
            updateRecordingsView(RecordingManager.sharedInstance.get().getCachedResponse(RecordingListType.SCHEDULED),
                                          getRdvr2Activity().getString(R.string.rdvr2NoScheduledRecordingsText),
                                          getRdvr2Activity().getString(R.string.rdvr2ErrorRecordingsText));
            getRdvr2Activity().getRecordingListPresenter().setConflictCount(RecordingManager.sharedInstance.get().countInConflict());

            scrollToConflict(0);
        }
        else
            refreshRecordings();


        // Found last, so onSectionChanged, which uses it, must not run before this method has
        // finished.
        instructionsText = (TextView)getView().findViewById(R.id.instructions);
		instructionsText.setVisibility(View.GONE);
	}


	@Override
	public void onResume() {
		super.onResume();

		// reload from the cache on every resume after the first
		if (resumed) {
            if ( adapter.getRecordings() != null )
            {
                // Later resumes reload from the manager's cache and refresh the messages and
                // conflict count without a fetch.
                adapter.setRecordings(RecordingManager.sharedInstance.get().getScheduledRecordings());
                updateRecordingsView(RecordingManager.sharedInstance.get().getCachedResponse(RecordingListType.SCHEDULED),
                                              getRdvr2Activity().getString(R.string.rdvr2NoScheduledRecordingsText),
                                              getRdvr2Activity().getString(R.string.rdvr2ErrorRecordingsText));
                getRdvr2Activity().getRecordingListPresenter().setConflictCount(RecordingManager.sharedInstance.get().countInConflict());
            }
		} else {
			resumed = true;
		}
	}


	private void refreshRecordings() {
        // Shows the spinner for fetches not started by a pull gesture.
        if ( !recordingListView.isRefreshing() )
            recordingListView.setRefreshing();

		new ScheduledRecordingsTask(true) {
			@Override
			protected void deliverResult(RecordingListResponse response,
					Throwable error, boolean wasCached) {

                // Results that arrive after the fragment has left its activity are dropped.
                if ( !ScheduledRecFragment.this.isActive() )
                    return;

				// Messages are set from the response before the list changes; on failure the error
				// text sits over the emptied list.
				updateRecordingsView(response,
						getRdvr2Activity().getString(R.string.rdvr2NoScheduledRecordingsText),
						getRdvr2Activity().getString(R.string.rdvr2ErrorRecordingsText));

				if (response != null && response.isSuccess()) {
					adapter.setRecordings( response.getRecordings());
                    getRdvr2Activity().getRecordingListPresenter().setConflictCount(RecordingManager.sharedInstance.get().countInConflict());
					recordingListView.onRefreshComplete();
                    // Waits 2000 ms before scrolling to the first conflict.
                    scrollToConflict(2000);
				} else {
					Rdvr2Activity activity = getRdvr2Activity();
					AlertDialogBuilder dialog = new AlertDialogBuilder(activity)
							.setTitle(R.string.sceduledRecordingsErrorDialogTitle)
							.setMessage(R.string.error_message);
					activity.showDialog(dialog);

					// A failed fetch empties the list rather than keeping the old rows.
					adapter.setRecordings( new RecordingList());
					recordingListView.onRefreshComplete();
				}
			}
		};
	}

	/**
	 * After delay ms, jumps to within five rows of the first conflict, then 100 ms later
	 * smooth-scrolls to two past it. With first visible 0 and a conflict at 20 it jumps to 15 and
	 * glides to 22; with first visible 18 it skips the jump. It does nothing when no conflict
	 * exists or the fragment is inactive.
	 */
	public void scrollToConflict(final int delay) {
        recordingListView.postDelayed(new Runnable() {
            public void run()
            {
                if ( !isActive())
                    return;

                final int scrollToPosition = findConflictPosition();

                // scroll quickly
                if ( scrollToPosition != - 1) {

                    if (recordingListView.getFirstVisiblePosition() < scrollToPosition - 5)
                        recordingListView.setSelection(scrollToPosition - 5);
                    else if (recordingListView.getFirstVisiblePosition() > scrollToPosition + 5)
                        recordingListView.setSelection(scrollToPosition + 5);

                    // do real scroll here
                    recordingListView.postDelayed(new Runnable() {
                        public void run() {
                            if (ScheduledRecFragment.this.isActive())
                                recordingListView.smoothScrollToPosition(scrollToPosition + 2);
                        }
                    }, 100);
                }
            }
        }
        , delay);

	}

    /**
     * Index of the first conflicting recording in display order, or -1 if none.
     */
    private int findConflictPosition()
    {
        int ret = -1;
        for (int i = 0; i < adapter.getCount(); i++) {
            Recording recording = (Recording)adapter.getItem(i);
            if (recording.isInConflict()) {
                ret = i;
                break;
            }
        }
        return ret;
    }


	/**
	 * Redraws from the cache at once and fetches only when the cache is stale or missing.
	 */
	void refreshContent() {
		updateRecordingsView(RecordingManager.sharedInstance.get().getCachedResponse(RecordingListType.SCHEDULED),
				getRdvr2Activity().getString(R.string.rdvr2NoScheduledRecordingsText),
				getRdvr2Activity().getString(R.string.rdvr2ErrorRecordingsText));
		adapter.setRecordings(RecordingManager.sharedInstance.get().getScheduledRecordings());

		if ( RecordingManager.sharedInstance.get().getScheduledCache().isStaleOrMissing())
			refreshRecordings();
	}

	private void confirmCancel() {

        int deleteCount = RecordingManager.sharedInstance.get().countScheduledMarkedForDelete();

		// Fewer than two marks, zero included, cancel without asking; two or more ask first.
		if (deleteCount < 2)
		{
			// no confirm dialog
			cancelRecordings();
		}
		else {
			// prompt user to confirm cancel
			new ConfirmAlertDialog(getActivity()) {
				@Override
				public void onPositive() {
					cancelRecordings();
				}
			}.setTitle("Cancel Recordings").setMessage(
                    "Are you sure you want to cancel " + deleteCount
                            + " recordings?").show();

		}
	}

	/**
	 * The progress dialog and analytics event, which gets the marked recordings, come before the
	 * request.
	 */
	private void cancelRecordings() {
		getRdvr2Activity().showProgressDialog("Canceling recordings...");

        Analytics.holder.get().getDvrEventTracker().recordingsCancelled(RecordingManager.sharedInstance.get().getScheduledMarkedForDelete(), AnalyticsEnums.CancelType.cancel);

		new RdvrQueryTask() {
			@Override
            protected void deliverResult(RdvrResponse response, Throwable error,
                                         boolean wasCached) {
                // Dropped if the fragment has left; otherwise the progress dialog is dismissed
                // before either outcome.
                if ( !ScheduledRecFragment.this.isActive() )
                    return;

                getRdvr2Activity().dismissProgressDialogs();
				if (response != null && response.isSuccess()) {
					// re-read recordings and resort
					Toast.makeText(getRdvr2Activity(),
							"The selected recordings have been canceled",
							Toast.LENGTH_LONG).show();
                    adapter.setRecordings(RecordingManager.sharedInstance.get().getScheduledRecordings());

                    // A device with a DVR returns to SCHEDULED; otherwise the section matching the
                    // adapter's current order is chosen.
                    DvrSortHeader.Section curSection = DvrSortHeader.Section.SCHEDULED;
					// pick the section matching the current sort order

                    if (!StbManager.holder.get().hasDvr()) {
                    	switch ( adapter.getSortOrder() ) {
						case NAME:
							curSection = DvrSortHeader.Section.SCHEDULED_BY_A_TO_Z;
							break;
						case DATE:
							curSection = DvrSortHeader.Section.SCHEDULED_BY_DATE;
							break;
                    		default:
                    			break;
						}
					}

                    getRdvr2Activity().getRecordingListPresenter().changeSection(curSection, true);
					deleteButtonLayout.setVisibility(View.GONE);
				} else {
					Rdvr2Activity activity = getRdvr2Activity();
					AlertDialogBuilder dialog = new AlertDialogBuilder(activity)
							.setTitle(R.string.cancelSelectedRecordingsErrorDialogTitle)
							.setMessage(R.string.cancelSelectedRecordingsErrorDialogText);
					activity.showDialog(dialog);

                    // On failure the list is reloaded from the cache, the cancel label is
                    // recounted from the manager and the rows are re-sorted.
                    adapter.setRecordings(RecordingManager.sharedInstance.get().getScheduledRecordings());
					updateCancelButton();
                    adapter.applySort();
                }
			}
		};
	}

}
