package com.braranex.android.service.rdvr2.task;

import com.braranex.android.service.rdvr2.RecordingListType;

/**
 * Gets all recordings on the current STB that are complete.
 * 
 */
public abstract class CompletedRecordingsTask extends RecordingStatusListTask {
	/**
	 * The flag is passed on as includeConflicts, which decides whether pending conflicts force a
	 * refresh.
	 */
	public CompletedRecordingsTask(boolean includeConflicts) {
		super(RecordingListType.COMPLETED, includeConflicts);
	}
}
