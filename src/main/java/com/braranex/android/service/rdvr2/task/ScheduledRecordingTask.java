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

	private BroadcastShowKey service;
	private boolean throwConflictException;

    @Override
	protected Recording work() {
		return performRequest();
	}

	/**
	 * @param service
	 *            - the show to look up
	 * @param throwConflictException
	 *            - whether pending conflicts are taken into account.
	 */
	public ScheduledRecordingTask(BroadcastShowKey service,
			boolean throwConflictException) {
		super();
		this.service = service;
		this.throwConflictException = throwConflictException;
		start();
	}

	protected Recording performRequest() {
		// Refreshes when pending conflicts matter and exist, or when the scheduled list is stale;
		// the conflict test is skipped when throwConflictException is false.
		if ((throwConflictException && RecordingManager.sharedInstance
				.get().getCache(RecordingListType.SCHEDULED).hasPendingConflicts())
				|| RecordingManager.sharedInstance.get()
						.getCache(RecordingListType.SCHEDULED).isStaleOrMissing()) {
			return RecordingManager.sharedInstance.get()
					.findRecordingAfterRefresh(service, true);
		}

		// Neither condition held, so the cached scheduled list is used.
		return RecordingManager.sharedInstance.get()
				.findRecordingAfterRefresh(service, false);
	}
}
