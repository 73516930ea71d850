package com.braranex.android.service.rdvr2.task;

import com.braranex.android.service.BroadcastShowKey;
import com.braranex.android.service.rdvr2.RecordingListType;
import com.braranex.android.service.rdvr2.RecordingManager;
import com.braranex.android.service.rdvr2.model.Recording;
import com.braranex.android.util.async.BackgroundTask;

/**
 * Task to get scheduled recording. Service call is asynchronous.
 * 
 */
public abstract class ScheduledRecordingTask extends BackgroundTask<Recording> {

	private BroadcastShowKey showKey;
	private boolean includeConflicts;

    @Override
	protected Recording work() {
		return performRequest();
	}

	/**
	 * @param showKey
	 *            - the show to look up
	 * @param includeConflicts
	 *            - whether pending conflicts are taken into account.
	 */
	public ScheduledRecordingTask(BroadcastShowKey showKey,
			boolean includeConflicts) {
		super();
		this.showKey = showKey;
		this.includeConflicts = includeConflicts;
		start();
	}

	protected Recording performRequest() {
		// Refreshes when pending conflicts matter and exist, or when the scheduled list is stale;
		// the conflict test is skipped when includeConflicts is false.
		if ((includeConflicts && RecordingManager.sharedInstance
				.get().getCache(RecordingListType.SCHEDULED).hasPendingConflicts())
				|| RecordingManager.sharedInstance.get()
						.getCache(RecordingListType.SCHEDULED).isStaleOrMissing()) {
			return RecordingManager.sharedInstance.get()
					.findRecordingAfterRefresh(showKey, true);
		}

		// Neither condition held, so the cached scheduled list is used.
		return RecordingManager.sharedInstance.get()
				.findRecordingAfterRefresh(showKey, false);
	}
}
