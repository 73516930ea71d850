package com.braranex.android.service.rdvr2.task;

import rdvr.client.exception.RdvrConnectionException;
import rdvr.client.exception.RdvrServiceException;
import rdvr.client.exception.RdvrTimeoutException;
import com.braranex.android.service.rdvr2.RecordingManager;
import com.braranex.android.service.rdvr2.model.RdvrResponse;
import com.braranex.android.service.rdvr2.model.Recording;
import com.braranex.android.util.async.BackgroundTask;

import java.io.IOException;

/**
 * Plays a recording on the selected STB (the program dialog's Play button).
 * 
 */
public abstract class ScheduleSingleTask extends BackgroundTask<RdvrResponse> {
	private Recording recording;
	private boolean force;

    @Override
    protected RdvrResponse work() throws RdvrServiceException, RdvrConnectionException, RdvrTimeoutException, IOException, IllegalAccessException, InstantiationException {
		return performRequest();
	}

	/**
	 * 
	 * @param recording
	 *            - a RdvrRecording object the contains all the information rDVR
	 *            needs to play a recording.
	 */
	public ScheduleSingleTask(Recording recording, boolean force) {
		// The recording and force flag are assigned before start() so they are in place when the
		// task begins.
		super();
		this.recording = recording;
		this.force = force;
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
	protected RdvrResponse performRequest() throws RdvrServiceException,
			RdvrConnectionException, RdvrTimeoutException, IOException, IllegalAccessException, InstantiationException {
		// The STB is looked up when the request runs, so the recording goes to whichever STB is
		// selected then.
		return RecordingManager.sharedInstance.get().playRecording(recording, force);
	}
}
