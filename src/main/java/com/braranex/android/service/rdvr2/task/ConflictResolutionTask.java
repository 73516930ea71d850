package com.braranex.android.service.rdvr2.task;

import com.braranex.android.service.rdvr2.RecordingManager;
import com.braranex.android.service.rdvr2.model.ConflictResolutionResponse;
import com.braranex.android.service.rdvr2.model.RecordingList;
import com.braranex.android.util.async.BackgroundTask;

import java.io.IOException;

/**
 * Task to reschedule one recording and delete another to resolve a conflict.
 * Service call is asynchronous.
 * 
 */
public abstract class ConflictResolutionTask extends BackgroundTask<ConflictResolutionResponse> {
	private RecordingList recordings;
    private RecordingList otherRecordings;

    @Override
    protected ConflictResolutionResponse work() throws IOException, IllegalAccessException, InstantiationException {
		return performRequest();
	}

	/**
	 * @param recordings
	 *            list of recordings to reschedule
	 * @param otherRecordings
	 *            recordings to delete
	 */
	public ConflictResolutionTask(RecordingList recordings,
			RecordingList otherRecordings) {
		super();
		this.recordings = recordings;
		this.otherRecordings = otherRecordings;
		start();
	}

	/**
	 * Done in separate thread.
	 * 
	 * @return
     * @throws java.io.IOException
	 */
	protected ConflictResolutionResponse performRequest() throws IOException, IllegalAccessException, InstantiationException{
		// Both lists are passed unchanged: the first to reschedule, the second to delete.
		return RecordingManager.sharedInstance.get()
				.resolveConflicts(recordings, otherRecordings);
	}
}
