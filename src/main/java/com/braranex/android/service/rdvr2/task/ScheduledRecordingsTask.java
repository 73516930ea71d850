package com.braranex.android.service.rdvr2.task;

import com.braranex.android.service.rdvr2.RecordingListType;

/**
 * Gets all recordings on the current STB that are scheduled.
 * 
 */
public abstract class ScheduledRecordingsTask extends RecordingStatusListTask {

	public ScheduledRecordingsTask(boolean includeConflicts) {
		// The flag is passed on as includeConflicts for the scheduled list.
		super(RecordingListType.SCHEDULED, includeConflicts);
	}

}
