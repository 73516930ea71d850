package com.braranex.android.service.rdvr2.task;

import com.braranex.android.service.rdvr2.RecordingManager;
import com.braranex.android.service.rdvr2.model.ConflictResolutionResponse;
import com.braranex.android.service.rdvr2.model.RecordingList;
import com.braranex.android.util.async.BackgroundTask;

import java.io.IOException;

/**
 * Task to delete some recordings and schedule others to resolve a conflict.
 * Service call is asynchronous.
 * 
 */
public abstract class ConflictResolutionTask extends BackgroundTask<ConflictResolutionResponse> {
	private RecordingList toDelete;
    private RecordingList toSchedule;

    @Override
    protected ConflictResolutionResponse work() throws IOException, IllegalAccessException, InstantiationException {
		return performRequest();
	}

	/**
	 * @param toDelete
	 *            recordings to delete
	 * @param toSchedule
	 *            recordings to schedule
	 */
	public ConflictResolutionTask(RecordingList toDelete,
			RecordingList toSchedule) {
		super();
		this.toDelete = toDelete;
		this.toSchedule = toSchedule;
		start();
	}

	/**
	 * Done in separate thread.
	 * 
	 * @return
     * @throws java.io.IOException
	 */
	protected ConflictResolutionResponse performRequest() throws IOException, IllegalAccessException, InstantiationException{
		// Both lists are passed unchanged: the first to delete, the second to schedule.
		return RecordingManager.sharedInstance.get()
				.resolveConflicts(toDelete, toSchedule);
	}
}
