package com.braranex.android.service.rdvr2.task;

import com.braranex.android.service.rdvr2.RecordingManager;
import com.braranex.android.service.rdvr2.model.RdvrResponse;
import com.braranex.android.util.async.BackgroundTask;

import java.io.IOException;

/**
 * Task to cancel the scheduled recordings marked on the currently selected STB. Service call is
 * asynchronous.
 * 
 * 
 */
public abstract class RdvrQueryTask extends BackgroundTask<RdvrResponse> {

	/**
	 * The constructor starts the task itself, so creating an instance is enough to issue the
	 * cancellations.
	 */
	public RdvrQueryTask() {
		super();
		start();
	}

    @Override
    protected RdvrResponse work() throws IOException, IllegalAccessException, InstantiationException {
		return performRequest();
	}

	/**
	 * Silently performs the service call. Use this if already in another
	 * thread.
	 * 
	 * @return - the same object that would be passed to the callback.
	 * @throws IOException
	 */
	protected RdvrResponse performRequest() throws IOException, IllegalAccessException, InstantiationException {
		// The STB is looked up when the request runs, so a change of selected STB before then is
		// picked up.
		return RecordingManager.sharedInstance.get().cancelScheduledMarked();
	}
}
