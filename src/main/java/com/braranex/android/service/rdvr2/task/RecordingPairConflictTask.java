package com.braranex.android.service.rdvr2.task;

import com.braranex.android.service.rdvr2.RecordingManager;
import com.braranex.android.service.rdvr2.model.ConflictResponse;
import com.braranex.android.service.rdvr2.model.Recording;
import com.braranex.android.util.async.BackgroundTask;

import java.io.IOException;

/**
 * Task to add a recording and remove the one it displaced to resolve a
 * one-to-one conflict. Service call is asynchronous.
 * 
 */
public abstract class RecordingPairConflictTask extends BackgroundTask<ConflictResponse> {
    private Recording recording;
    private Recording otherRecording;

    @Override
    protected ConflictResponse work() throws IOException, IllegalAccessException, InstantiationException, InterruptedException {
        return performRequest();
    }

    /**
     * @param recording
     *            recording to add
     * @param otherRecording
     *            recording to delete
     */
    public RecordingPairConflictTask(Recording recording,
                                     Recording otherRecording) {
        super();
        // Both recordings are assigned before start() so they are in place when the request
        // begins.
        this.recording = recording;
        this.otherRecording = otherRecording;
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
        // Adds recording and removes otherRecording in a single call to the STB selected at run
        // time.
        return RecordingManager.sharedInstance.get().rescheduleRecording(recording, otherRecording);
    }
}
