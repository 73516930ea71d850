package com.braranex.android.service.rdvr2.task;

import com.braranex.android.service.rdvr2.RecordingManager;
import com.braranex.android.service.rdvr2.model.ConflictResponse;
import com.braranex.android.service.rdvr2.model.Recording;
import com.braranex.android.util.async.BackgroundTask;

import java.io.IOException;

/**
 * Task to reschedule a non-conflicting recording to resolve a conflict.
 * Service call is asynchronous.
 * 
 */
public abstract class ConflictTask extends BackgroundTask<ConflictResponse> {
	private Recording recording;

    @Override
    protected ConflictResponse work() throws IOException {
		return performRequest();
	}

	/**
	 * @param recording
	 *            recording to reschedule
	 */
	public ConflictTask(Recording recording) {
		super();
		// The recording is assigned before start() so it is in place when the request begins.
		this.recording = recording;
		start();
	}

	/**
	 * Done in separate thread.
	 * 
	 * @return
     * @throws java.io.IOException
	 */
	protected ConflictResponse performRequest() throws IOException{
		// Reschedules the one recording on the STB selected at run time.
		return RecordingManager.sharedInstance.get()
				.scheduleRecording(recording);
	}
}
