/*
 * Shows the completed DVR recordings list and lets the user mark recordings in an edit mode and
 * delete them. onActivityCreated finds the views, sets the listeners, creates the
 * RecordingAdapter, and then either fetches the list or loads the one cached in RecordingManager.
 * onSectionChanged switches between the plain date view and two edit views, one sorted by date and
 * one by name. Marks are stored on the Recording objects and counted through RecordingManager, so
 * updateDeleteButton, confirmDelete and deleteRecordings all read the same marked set. Results
 * from the asynchronous tasks are applied only while isActive() returns true.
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
import com.braranex.android.service.rdvr2.task.CompletedRecordingsTask;
import com.braranex.android.service.rdvr2.task.RdvrStatusTask;
import com.braranex.android.ui.dialogs.AlertDialogBuilder;
import com.braranex.android.ui.dialogs.ConfirmAlertDialog;
import com.braranex.android.ui.rdvr2.RecordingAdapter.SortOrder;

import eu.erikw.PullToRefreshListView;

public class CompletedRecordingsFragment extends RecordingsBaseFragment
{
	private RecordingAdapter adapter;
	private RecordingListView recordingList;
	private View deleteButtonLayout;
	private Button deleteButton;
	private TextView instructions;

    //============================================================================================
    @Override
    public void onSectionChanged(final DvrSortHeader.Section section, final boolean forceRefresh)
    {
		// COMPLETED leaves edit mode: it hides the delete bar and the instructions, turns
		// pull-to-refresh back on and drops the marks. Both edit sections turn pulling off, so the
		// list cannot be refreshed by a pull while recordings are being marked.
		switch (section)
		{
			case COMPLETED:
				applySortOrder(SortOrder.DATE, false);
				deleteButtonLayout.setVisibility(View.GONE);
				instructions.setVisibility(View.GONE);
				recordingList.setPullDisabled(false);
				// Clearing here throws away any selection made in edit mode, so entering edit mode
				// again starts with nothing marked.
				RecordingManager.sharedInstance.get().clearCompletedMarks();
				break;
			case COMPLETED_EDIT_BY_DATE:
				instructions.setVisibility(View.VISIBLE);
				applySortOrder(SortOrder.DATE, true);
				recordingList.setPullDisabled(true);
				break;
			case COMPLETED_EDIT_BY_A_TO_Z:
				instructions.setVisibility(View.VISIBLE);
				applySortOrder(SortOrder.NAME, true);
				recordingList.setPullDisabled(true);
				break;
			default:
				break;
		}
    }

	//============================================================================================
	private void applySortOrder(final SortOrder sortOrder, final boolean editMode)
	{
		// setEditMode already rebuilds the rows through sortAndRefresh, so a change of edit mode
		// alone is shown even when the sort order is unchanged.
		adapter.setEditMode(editMode);

		// A new sort order rebuilds the rows a second time under that order and scrolls back to
		// the top. Otherwise the rows are only redrawn.
		if (adapter.getSortOrder() != sortOrder)
		{
			adapter.setSortOrder(sortOrder);
			adapter.sortAndRefresh();
			recordingList.setSelection(0);
		}
		else
		{
			adapter.notifyDataSetChanged();
		}
	}

	//============================================================================================
	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, 
			final Bundle savedInstanceState)
	{
		setScheduleType(RecordingListType.SCHEDULED);

		return inflater.inflate(R.layout.rdvr2_completed_fragment, null);
	}

	//============================================================================================
	@Override
	public void onActivityCreated(final Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		// These views are looked up through the activity rather than this fragment's view, so each
		// ID must be unique within the activity's whole hierarchy.
		recordingList = (RecordingListView)getActivity().findViewById(R.id.completedRecordingList);

		recordingList.setRecordingCache(RecordingManager.sharedInstance.get().getCompletedCache());

		recordingList.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener()
		{
			@Override
			public void onRefresh()
			{
				refreshRecordings();
			}
		});

		deleteButtonLayout = getActivity().findViewById(R.id.deleteButtonLayout);
		deleteButtonLayout.setVisibility(View.GONE);
		deleteButton = (Button)getActivity().findViewById(R.id.deleteButton);
		deleteButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(final View view)
			{
				confirmDelete();
			}
		});

		// getView inflates rows with fragment.getActivity(), and rows reach updateDeleteButton
		// through the adapter. setFragment must therefore run before the list first lays out its
		// rows.
		adapter = new RecordingAdapter();
		recordingList.setAdapter(adapter);
		adapter.setFragment(this);

		recordingList.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			//==========================================================================================
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
			{
				// ListView positions count the pull-to-refresh header views, so the header count
				// is subtracted to get the adapter index. For example, with one header, a tap at
				// position 3 reads adapter item 2.
				if (recordingList.isValidClickPosition(position) && view instanceof CompletedRecRow)
				{
					final Recording recording = (Recording)adapter.getItem(position - recordingList.getHeaderViewsCount());

					// A series row only expands or collapses. sortAndRefresh then rebuilds the
					// flattened rows so that the episodes are added or removed.
					if (recording.hasEpisodes())
					{
						// series - toggle expand in list
						recording.setExpandInList(!recording.isExpandInList());
						adapter.sortAndRefresh();
					}
					else
					{
						// In edit mode a tap toggles the mark and recounts the delete button.
						// Otherwise it opens the details screen.
						if (adapter.isEditMode())
						{
							recording.setMarkedForDelete(!recording.isMarkedForDelete());
							adapter.notifyDataSetChanged();
							updateDeleteButton();
						}
						else
						{
							getRdvr2Activity().showRecordingDetails(recording, "My Recordings");
						}
					}
				}
			}
		});

		// register to listen for list scrolling events (required for analytics)
		recordingList.setOnScrollListener(new AbsListView.OnScrollListener()
		{
			// we only care about onScrollStateChanged. once we receive a SCROLL_STATE_IDLE
			// we store the current scroll position
			@Override
			public void onScrollStateChanged(final AbsListView view, final int scrollState)
			{
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
				{
					Analytics.holder.get().getDvrEventTracker()
							.recordingListScrolled(view.getFirstVisiblePosition());
				}
			}

			@Override
			public void onScroll(final AbsListView view, final int firstVisibleItem, 
					final int visibleItemCount, final int totalItemCount)
			{
				// ignored
			}
		});

		// The instructions view is taken from this fragment's own view, unlike the views above.
		instructions = (TextView)getView().findViewById(R.id.instructions);
		instructions.setVisibility(View.GONE);

		// Marks are cleared and every series is collapsed each time the view is created, so the
		// list never opens in a half-edited state.
		RecordingManager.sharedInstance.get().clearCompletedMarks();
		RecordingManager.sharedInstance.get().collapseCompletedList();

		// When a fetch is flagged, the network result fills the list. Otherwise the cached
		// recordings and the cached COMPLETED response decide between the list, the empty text and
		// the error text.
		if (RecordingManager.sharedInstance.get().getCompletedCache().needsFetch())
		{
			// Recording Cache flagged that completed needs to be refreshed
			refreshRecordings();
		}
		else
		{
			adapter.setRecordings(RecordingManager.sharedInstance.get().getCompletedRecordings());
			updateRecordingsView(RecordingManager.sharedInstance.get().getCachedResponse(
				RecordingListType.COMPLETED),
				getRdvr2Activity().getString(R.string.rdvr2NoCompletedRecordingsText), 
				getRdvr2Activity().getString(R.string.rdvr2ErrorRecordingsText));
		}
	}

	//============================================================================================
	public void updateDeleteButton()
	{
		// The text is built from the marked count. For example, 1 gives "Delete 1 Recording" and 3
		// gives "Delete 3 Recordings". A count of 0 hides the whole bar.
		final int selectedCount = RecordingManager.sharedInstance.get().countCompletedMarkedForDelete();
		final String buttonText = "Delete " + selectedCount + " Recording" 
				+ (selectedCount > 1 ? "s" : "");
		deleteButton.setText(buttonText);
		deleteButtonLayout.setVisibility(selectedCount > 0 ? View.VISIBLE : View.GONE);
	}

	@Override
	void refreshContent()
	{
		// The cached list is shown first, so it stays visible while a stale or missing cache
		// triggers a fetch.
		adapter.setRecordings(RecordingManager.sharedInstance.get().getCompletedRecordings());
		
		// Refresh if the cached recording data was invalidated
		if (RecordingManager.sharedInstance.get().getCompletedCache().isStaleOrMissing())
		{
			refreshRecordings();
		}
	}

	//============================================================================================
	private void refreshRecordings()
	{
		// Refreshes started from code rather than by a pull also show the refreshing header. The
		// header is set only if it is not already showing.
		if (recordingList.isRefreshing() == false)
		{
			recordingList.setRefreshing();
		}
		
		// The task is created here, and its result comes back through deliverResult.
		new CompletedRecordingsTask(true)
		{
			//====================================================================================
            @Override
            protected void deliverResult(final RecordingListResponse response, final Throwable t,
                    final boolean cached)
            {
                if(isActive())
                {
	                recordingList.onRefreshComplete();
	                
	                // updateRecordingsView receives the response even when it is null or failed,
	                // along with both the empty and the error strings.
	                updateRecordingsView(response, 
	                    getRdvr2Activity().getString(R.string.rdvr2NoCompletedRecordingsText),
	                    getRdvr2Activity().getString(R.string.rdvr2ErrorRecordingsText));
					
					updateDeleteButton();

	    			// On failure the adapter is given a new empty list, so no stale rows remain
	    			// under the error dialog.
	    			if (response != null && response.isSuccess())
	    			{
	    				adapter.setRecordings(response.getRecordings());
	    			}
	    			else
	    			{
	    				// show error and clear list
	    				
	    				adapter.setRecordings(new RecordingList());

	    				Rdvr2Activity activity = getRdvr2Activity();
	                    AlertDialogBuilder dialogBuilder = new AlertDialogBuilder(activity)
	                            .setTitle(R.string.completedUnavailableErrorDialogTitle);
	                    dialogBuilder.setMessage(R.string.error_message);
	    				activity.showDialog(dialogBuilder);
	    			}
    			}
            }
		};
	}

	//============================================================================================
	private void confirmDelete()
	{
		// Only two or more marked recordings need a confirmation dialog. A count of 0 or 1 deletes
		// at once. For example, 3 marked shows "Are you sure you want to delete 3 recordings?".
		final int selectedCount = RecordingManager.sharedInstance.get().countCompletedMarkedForDelete();

		if (selectedCount < 2)
		{
			// no need for additional warning
			deleteRecordings();
		}
		else
		{
			new ConfirmAlertDialog(getActivity())
			{
				@Override
				public void onPositive()
				{
					deleteRecordings();
				}
			}.setTitle("Delete Recordings").setMessage("Are you sure you want to delete " +
				selectedCount + " recordings?").show();
		}
	}

	//============================================================================================
	private void deleteRecordings()
	{
		// The count is read again here because this method is also reached from the dialog's
		// positive button. For example, 1 gives "Deleting 1 recording..." and 2 gives "Deleting 2
		// recordings...".
		final int selectedCount = RecordingManager.sharedInstance.get().countCompletedMarkedForDelete();

		getRdvr2Activity().showProgressDialog("Deleting " + selectedCount + 
			" recording" + (selectedCount > 1 ? "s..." : "..."));
		
		// The cancellation event is reported before the task runs, so it is sent whatever the
		// outcome.
		Analytics.holder.get().getDvrEventTracker().recordingsCancelled(
				RecordingManager.sharedInstance.get().getCompletedMarkedForDelete(), 
				AnalyticsEnums.CancelType.delete);

		new RdvrStatusTask()
		{
			//====================================================================================
			@Override
			protected void deliverResult(final RdvrResponse response, 
                final Throwable t, final boolean cached)
			{
                if (isActive())
                {
                    Rdvr2Activity activity = getRdvr2Activity();
                    // The progress dialog is dismissed on success and on failure alike.
                    activity.dismissProgressDialogs();

                    if (response != null && response.isSuccess())
                    {
                        deleteButtonLayout.setVisibility(View.GONE);
                        Toast.makeText(getRdvr2Activity(), "The selected recordings have been deleted",
                            Toast.LENGTH_LONG).show();
                        // On success the list is reloaded from RecordingManager, and then the
                        // section changes to COMPLETED with a forced refresh. That path also
                        // clears the marks and hides the instructions.
                        adapter.setRecordings(RecordingManager.sharedInstance.get().getCompletedRecordings());
                        // exit edit mode and show completed list.
                        getRdvr2Activity().getRecordingListPresenter().changeSection(
                            DvrSortHeader.Section.COMPLETED, true);

                    }
                    else
                    {
                        // deletes unsuccessful. leave edit mode intact and sort and refresh completed list.
                        adapter.sortAndRefresh();
                        String title = getRdvr2Activity().getString(R.string.deleteRecordingsErrorDialogTitle);
                        String message = getRdvr2Activity().getString(R.string.error_message);

                        // A null response and a failed response each show the same kind of dialog.
                        // Only response code 440 swaps in the deleteDuringPlaybackErrorDialogText
                        // message; every other failure keeps error_message.
                        if (response == null)
                        {
                            activity = getRdvr2Activity();
                            AlertDialogBuilder dialogBuilder = new AlertDialogBuilder(activity).setTitle(title);
                            dialogBuilder.setMessage(message);
                            activity.showDialog(dialogBuilder);
                        }
                        else if (!response.isSuccess())
                        {
                            if (response.getResponseCode() == 440)
                            {
                                message = getRdvr2Activity().getString(R.string.deleteDuringPlaybackErrorDialogText);
                            }

                            activity = getRdvr2Activity();
                            AlertDialogBuilder dialogBuilder = new AlertDialogBuilder(activity).setTitle(title);
                            dialogBuilder.setMessage(message);
                            activity.showDialog(dialogBuilder);
                        }
                    }
                }
			}
		};
	}

	//============================================================================================
}
