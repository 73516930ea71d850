package com.braranex.android.service.rdvr2.task;

import com.braranex.android.service.rdvr2.RecordingManager;
import com.braranex.android.service.rdvr2.model.RdvrResponse;
import com.braranex.android.service.rdvr2.model.Recording;
import com.braranex.android.util.async.BackgroundTask;

import java.io.IOException;

/**
 * Cancels a recording, the single airing or its series, on the selected STB.
 * 
 */
public abstract class SingleRecordingTask extends BackgroundTask<RdvrResponse> {
	private Recording recording;
	private boolean force;

    @Override
    protected RdvrResponse work() throws IOException, IllegalAccessException, InstantiationException {
		return performRequest();
	}

	/**
	 * 
	 * @param recording
	 *            - the recording to send to the STB.
	 */
	public SingleRecordingTask(Recording recording, boolean force) {
		super();
		// Both fields are assigned before start() so that performRequest() sees them once the task
		// begins.
		this.recording = recording;
		this.force = force;
		start();
	}

	/**
	 * Silently performs the service call. Use this if already in another
	 * thread.
	 * 
	 * @return - the same object that would be passed to the callback.
	 * @throws java.io.IOException
	 */
	protected RdvrResponse performRequest() throws IOException, IllegalAccessException, InstantiationException {
        // Sends the stored recording and force flag to whichever STB the RecordingManager holds at
        // the time the request runs, not when the task was built.
        return RecordingManager.sharedInstance.get().cancelRecording(recording, force);
	}
}
