package com.braranex.android.service.rdvr2.task;

import com.braranex.android.service.rdvr2.RecordingListType;

/**
 * Gets all recordings on the current STB that are series.
 * 
 */
public abstract class SeriesRecordingsTask extends RecordingStatusListTask {

	public SeriesRecordingsTask(boolean includeConflicts) {
		// The flag is passed on as includeConflicts for the series list.
		super(RecordingListType.SERIES, includeConflicts);
	}

}
