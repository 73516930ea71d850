package com.braranex.android.service.rdvr2.task;

import com.braranex.android.service.rdvr2.RecordingManager;
import com.braranex.android.service.rdvr2.model.RdvrResponse;
import com.braranex.android.service.rdvr2.model.RecordingList;
import com.braranex.android.util.async.BackgroundTask;

import java.io.IOException;

/**
 * Delete all of the given recordings from the STB's database.
 * 
 * 
 */
public abstract class RecordingListDeleteTask extends
        BackgroundTask<RdvrResponse> {
    private RecordingList recordings;

    @Override
    protected RdvrResponse work() throws IOException {
        return performRequest();
    }

    /**
     * @param recordings
     *            the recordings to delete from the STB.
     */
    public RecordingListDeleteTask(RecordingList recordings) {
        super();
        this.recordings = recordings;
        start();
    }

    protected RdvrResponse performRequest() throws IOException {
        // Deletes every recording in the list in a single request.
        return RecordingManager.sharedInstance.get()
                .deleteRecordings(recordings);
    }
}
