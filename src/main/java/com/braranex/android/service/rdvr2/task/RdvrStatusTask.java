package com.braranex.android.service.rdvr2.task;

import com.braranex.android.service.rdvr2.RecordingManager;
import com.braranex.android.service.rdvr2.model.RdvrResponse;
import com.braranex.android.util.async.BackgroundTask;

import java.io.IOException;

/**
 * Deletes the completed recordings marked for deletion on the currently selected STB. Service
 * call is asynchronous.
 * 
 */
public abstract class RdvrStatusTask extends BackgroundTask<RdvrResponse> {

	/**
	 * The constructor starts the task itself; creating an instance issues the delete request.
	 */
	public RdvrStatusTask() {
		super();
		start();
	}

    @Override
    protected RdvrResponse work() throws IOException {
		return performRequest();
	}

	protected RdvrResponse performRequest() throws IOException {
		// The STB is looked up when the request runs.
		return RecordingManager.sharedInstance.get().deleteCompletedMarked();
	}
}
