/*
 * Wraps one recording in a new list, and the constructor starts the task at once. The task's work
 * passes that list to the shared RecordingManager's deleteRecordings, and the result goes back as
 * the task's response.
 */
package com.braranex.android.service.rdvr2.task;

import com.braranex.android.service.rdvr2.RecordingManager;
import com.braranex.android.service.rdvr2.model.RdvrResponse;
import com.braranex.android.service.rdvr2.model.Recording;
import com.braranex.android.service.rdvr2.model.RecordingList;
import com.braranex.android.util.async.BackgroundTask;

import java.io.IOException;

/**
 * Sends a batch holding a single recording to the current STB.
 *
 */
public abstract class RecordingBatchTask extends BackgroundTask<RdvrResponse> {

	private RecordingList recordings = new RecordingList();

    @Override
    protected RdvrResponse work() throws IOException {
		return performRequest();
	}

	public RecordingBatchTask(Recording recording) {
		super();
		// The recording is added before start(), so the list already holds it when work runs.
		recordings.add(recording);
		start();
	}

	protected RdvrResponse performRequest() throws IOException {
		return RecordingManager.sharedInstance.get().deleteRecordings(recordings);
	}
}
