package com.braranex.android.service.rdvr2.task;

import com.braranex.android.service.rdvr2.RecordingManager;
import com.braranex.android.service.rdvr2.model.ConflictResponse;
import com.braranex.android.service.rdvr2.model.Recording;
import com.braranex.android.util.async.BackgroundTask;

import java.io.IOException;

/**
 * Task to cancel a recording and schedule another in its place to resolve a
 * one-to-one conflict. Service call is asynchronous.
 * 
 */
public abstract class RecordingPairConflictTask extends BackgroundTask<ConflictResponse> {
    private Recording oldRecording;
    private Recording newRecording;

    @Override
    protected ConflictResponse work() throws IOException, IllegalAccessException, InstantiationException, InterruptedException {
        return performRequest();
    }

    /**
     * @param oldRecording
     *            recording to cancel
     * @param newRecording
     *            recording to schedule
     */
    public RecordingPairConflictTask(Recording oldRecording,
                                     Recording newRecording) {
        super();
        // Both recordings are assigned before start() so they are in place when the request
        // begins.
        this.oldRecording = oldRecording;
        this.newRecording = newRecording;
        start();
    }

    /**
     * Done in separate thread.
     *
     * @return
     * @throws java.io.IOException
     * @throws java.lang.InterruptedException
     */
    protected ConflictResponse performRequest() throws IOException, IllegalAccessException, InstantiationException, InterruptedException {
        // Cancels oldRecording and schedules newRecording in a single call to the STB selected at
        // run time.
        return RecordingManager.sharedInstance.get().rescheduleRecording(oldRecording, newRecording);
    }
}
