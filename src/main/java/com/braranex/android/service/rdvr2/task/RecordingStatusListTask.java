/*
 * Holds a recording list type and a conflicts flag, then starts the task from its constructor. The
 * request checks the shared RecordingManager's cache for that type and asks refreshRecordingList
 * to refresh when needed.
 */
package com.braranex.android.service.rdvr2.task;

import com.braranex.android.service.rdvr2.RecordingListType;
import com.braranex.android.service.rdvr2.RecordingManager;
import com.braranex.android.service.rdvr2.model.RecordingListResponse;
import com.braranex.android.util.async.BackgroundTask;

/**
 * Gets all recordings on the current STB that match the given state.
 * 
 */
public abstract class RecordingStatusListTask extends BackgroundTask<RecordingListResponse> {
	private RecordingListType state;
	/**
	 * Boxed, but always assigned from the primitive constructor argument, so it is never null.
	 */
	private Boolean includeConflicts;

    @Override
    protected RecordingListResponse work() {
		return performRequest();
	}

	/**
	 * @param state
	 * @param includeConflicts
	 *            - whether to include conflicting recordings
	 */
	public RecordingStatusListTask(RecordingListType state,
			boolean includeConflicts) {
		super();
		this.state = state;
		// Both fields are set before start(), because performRequest reads them.
		this.includeConflicts = includeConflicts;
		start();
	}

	protected RecordingListResponse performRequest() {
		// The call passes true when the cache is stale or missing, or when conflicts are wanted
		// and pending. A fresh cache with includeConflicts false passes false, and
		// short-circuiting skips hasPendingConflicts then.
		if (RecordingManager.sharedInstance.get().getCache(state).isStaleOrMissing()
				|| (includeConflicts && RecordingManager.sharedInstance
						.get().getCache(state).hasPendingConflicts())) {
			return RecordingManager.sharedInstance.get()
					.refreshRecordingList(state, true);
		}
		return RecordingManager.sharedInstance.get().refreshRecordingList(state, false);
	}
}
