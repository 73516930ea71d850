/*
 * Extends the rDVR response with recordings that failed to delete; callers add each failure, then
 * check any recording against that list.
 */
package com.braranex.android.service.rdvr2.model;

public class CancelRecordingsResponse extends RdvrResponse {

	private RecordingList failedToDeleteRecordings = new RecordingList();

	public void addFailedToDeleteRecording(Recording recording) {
		failedToDeleteRecordings.add(recording);
	}

	public boolean didRecordingFailToDelete(Recording recording) {
		return failedToDeleteRecordings.contains(recording);
	}
}
