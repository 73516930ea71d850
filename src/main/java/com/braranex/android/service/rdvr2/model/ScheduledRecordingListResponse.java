/*
 * Response whose JSON carries in-progress and scheduled recordings in separate lists. After
 * reading, each list's entries are stamped with their state, and both are joined into the base
 * list with in-progress entries first.
 */
package com.braranex.android.service.rdvr2.model;

import com.braranex.android.util.GsonMappedWithPostProcessing;

public class ScheduledRecordingListResponse extends RecordingListResponse implements GsonMappedWithPostProcessing {

	private RecordingList inProgress = null;
	
	private RecordingList scheduled = null;

	public ScheduledRecordingListResponse() {
		super();
	}

	@Override
	public void finishedReading() {
		// Runs the base step first, so any series list it installs is then replaced by the
		// combined list.
		super.finishedReading();
		inProgress.setStateForAll(RecordingState.IN_PROGRESS);
		scheduled.setStateForAll(RecordingState.SCHEDULED);
		
		// Combine InProgress and Scheduled into the base recordings list.
		RecordingList recordingList = new RecordingList(this.inProgress);
		recordingList.addAll(scheduled);
		setRecordings(recordingList);
	}
}
