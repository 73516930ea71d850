package com.braranex.android.service.rdvr2.task;

import rdvr.client.exception.RdvrConnectionException;
import rdvr.client.exception.RdvrServiceException;
import rdvr.client.exception.RdvrTimeoutException;
import com.braranex.android.service.rdvr2.RecordingManager;
import com.braranex.android.service.rdvr2.model.ConflictResponse;
import com.braranex.android.service.rdvr2.model.Recording;
import com.braranex.android.util.async.BackgroundTask;

import java.io.IOException;

/**
 * Check if a recording conflicts with any already scheduled.
 * 
 */
public abstract class ConflictCheckTask extends BackgroundTask<ConflictResponse> {

	private Recording recording;

    @Override
    protected ConflictResponse work() throws RdvrServiceException, RdvrConnectionException, RdvrTimeoutException, IOException, IllegalAccessException, InstantiationException {
		return performRequest();
	}

	/**
	 * @param recording
	 *            - the recording to check for conflicts.
	 */
	public ConflictCheckTask(Recording recording) {
		super();
		// The recording is assigned before start() so it is in place when the check begins.
		this.recording = recording;
		start();
	}

	/**
	 * Silently performs the service call. Use this if already in another
	 * thread.
	 * 
	 * @return - the same object that would be passed to the callback.
	 * @throws rdvr.client.exception.RdvrServiceException
	 * @throws rdvr.client.exception.RdvrConnectionException
	 * @throws rdvr.client.exception.RdvrTimeoutException
	 * @throws java.io.IOException
	 */
	protected ConflictResponse performRequest() throws RdvrServiceException,
			RdvrConnectionException, RdvrTimeoutException, IOException, IllegalAccessException, InstantiationException {
        // Returns the STB's ConflictResponse; its success flag is cleared when the conflict list
        // is non-empty.
        return RecordingManager.sharedInstance.get().getConflictsForRecording(recording);
	}
}
